package com.demo.selfqrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The phone's camera for the scanner: opens it on a surface, runs the preview, hands single
 * preview frames to a handler and cuts the framing rectangle out of a frame for decoding.
 */
public final class CameraManager {
    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point screenResolution;
    private Point cameraResolution;
    /** Vertical shift of the framing rectangle from the screen's centre, in pixels. */
    private int framingOffset;
    private Handler previewHandler;
    private int previewMessage;

    /** One frame at a time: each request gets the next frame, with its size, as message obj/arg1/arg2. */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (handler != null && cameraResolution != null) {
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera (if not yet open) and shows its preview on the surface.
     *
     * @throws IOException when there is no camera or it cannot be opened
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        Camera.Size size = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (obj: NV21 bytes, arg1/arg2: size). */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void setFramingOffset(int offset) {
        framingOffset = offset;
    }

    /** The square the user holds the code in, in screen pixels; null while the camera is closed. */
    public Rect getFramingRect() {
        if (screenResolution == null) {
            return null;
        }
        int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
        int left = (screenResolution.x - side) / 2;
        int top = (screenResolution.y - side) / 2 + framingOffset;
        top = Math.max(0, Math.min(top, screenResolution.y - side));
        return new Rect(left, top, left + side, top + side);
    }

    /** The framing rectangle in the coordinates of a preview frame. */
    public Rect getFramingRectInPreview() {
        Rect rect = getFramingRect();
        if (rect == null || cameraResolution == null) {
            return null;
        }
        return new Rect(rect.left * cameraResolution.x / screenResolution.x,
                rect.top * cameraResolution.y / screenResolution.y,
                rect.right * cameraResolution.x / screenResolution.x,
                rect.bottom * cameraResolution.y / screenResolution.y);
    }

    /** The luminance of the framing rectangle of an NV21 preview frame. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
