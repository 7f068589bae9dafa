/*
 * Drives one scan loop between the main thread and a private decode thread. The constructor builds
 * the zxing hints, starts the decode thread, starts the camera preview and asks for the first
 * frame. The camera posts that frame to the decode thread, which answers this handler with
 * decode_succeeded or decode_failed. A failure asks for the next frame, so frames are decoded one
 * at a time. A success stops the loop until restart_preview arrives, and quitSynchronously ends it
 * by stopping the preview and the decode thread.
 */
package com.demo.selfqrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.demo.selfqrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan on the main thread: starts the preview, passes frames to the decode thread until
 * one holds a code, then hands the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    private static final String TAG = "CaptureActivityHandler";

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    /**
     * True from a frame request until a decode succeeds or quitSynchronously runs; while it is
     * true restartPreviewAndDecode does nothing, so a second restart cannot start a second chain
     * of frame requests.
     */
    private boolean scanning;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // With no formats given, the decoder looks only for QR codes; an empty collection counts
        // as none.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        final ViewfinderView viewfinder = activity.getViewfinderView();
        // The decoder calls this on the decode thread for each candidate point it finds;
        // addPossibleResultPoint is synchronized against onDraw, which reads the same list on the
        // main thread.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                viewfinder.addPossibleResultPoint(point);
            }
        });
        // getHandler waits on the thread's latch until run has created its Handler, so the frame
        // request below waits rather than reading the handler too early.
        decodeThread = new DecodeThread(hints);
        decodeThread.start();
        // The preview has to be running first, as requestPreviewFrame does nothing while the
        // camera is not previewing.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // Ignored while a scan is still running, because restartPreviewAndDecode checks scanning.
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Clearing scanning lets a later restart_preview start a new scan.
            scanning = false;
            Bundle bundle = message.getData();
            // The thumbnail travels in the message's data Bundle under barcode_bitmap; the Result
            // itself is message.obj.
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            // no code in that frame: try the next one
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /** Stops the preview and the decode thread, and drops the messages still waiting. */
    public void quitSynchronously() {
        scanning = false;
        // stopPreview clears the camera's pending frame target, so no further frame reaches the
        // decode thread after this.
        cameraManager.stopPreview();
        // quit ends the decode thread's Looper, so run returns and the thread ends.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most half a second; if the wait is interrupted or runs out, the method goes
            // on anyway.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // leave it
        }
        // A result or failure the decode thread posted before it ended is dropped here, so the
        // activity gets no handleDecode and no new frame is requested after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Starts a scan: the next preview frame goes to the decode thread, and the activity is asked
     * to redraw the viewfinder.
     */
    private void restartPreviewAndDecode() {
        if (!scanning) {
            scanning = true;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }

    /** The thread that decodes preview frames with zxing, one at a time. */
    private final class DecodeThread extends Thread {
        private final Hashtable<DecodeHintType, Object> hints;
        /**
         * Counted down once in run, after handler is set, releasing every getHandler call.
         */
        private final CountDownLatch ready = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Hashtable<DecodeHintType, Object> hints) {
            super("QR decode");
            this.hints = hints;
        }

        Handler getHandler() {
            try {
                // Blocks until run has created the handler; once the latch is open the call
                // returns at once.
                ready.await();
            } catch (InterruptedException e) {
                // handler stays as it is
            }
            return handler;
        }

        @Override
        public void run() {
            // The Handler below binds to this thread's Looper, so prepare must come before it is
            // created.
            Looper.prepare();
            // One reader for the thread, with the hints set once and the state reset after each
            // frame.
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        // arg1 and arg2 carry the frame's width and height, as set by the camera
                        // manager's preview callback.
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == R.id.quit) {
                        Looper.myLooper().quit();
                    }
                }
            };
            ready.countDown();
            Looper.loop();
        }

        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            Result result = null;
            // Crops the framing rectangle out of the frame; null while the camera's sizes are not
            // known, and that frame then counts as a failure.
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
            if (source != null) {
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    // Runs whether the decode succeeded or threw, so each frame starts from a
                    // clean reader.
                    reader.reset();
                }
            }
            Handler main = CaptureActivityHandler.this;
            if (result == null) {
                // A failure makes the main handler ask for the next frame.
                Message.obtain(main, R.id.decode_failed).sendToTarget();
                return;
            }
            Log.d(TAG, "decoded: " + result.getText());
            Message message = Message.obtain(main, R.id.decode_succeeded, result);
            Bundle bundle = new Bundle();
            // Rendered from the same cropped source, so the thumbnail shows only the framing
            // rectangle.
            int[] pixels = source.renderThumbnail();
            bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
