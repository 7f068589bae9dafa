/*
 * Draws the scanner overlay in a redraw loop. onDraw reads the framing rectangle from the
 * CameraManager given to setInit and draws nothing until that rectangle exists. Without a result
 * bitmap it draws the mask, border, laser and the points gathered since the last draw, then
 * schedules its own redraw 100 ms later. drawResultBitmap stops that loop and drawViewfinder
 * restarts it. Candidate points come from the decode thread through addPossibleResultPoint and
 * reach onDraw by a list swap under the view's lock.
 */
package com.demo.selfqrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.demo.selfqrcode.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens all but the framing rectangle, draws its border, a
 * blinking laser line and the points where the decoder thinks a code may be. After a scan it shows
 * the decoded frame inside the rectangle.
 */
public final class ViewfinderView extends View {
    /**
     * One laser brightness per draw; the index wraps after eight steps, so at one draw per 100 ms
     * a full pulse takes 800 ms.
     */
    private static final int[] LASER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 100L;
    /**
     * Cap on points kept between two draws; further points are dropped until onDraw takes the
     * list.
     */
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    private final int resultPointColor;
    private CameraManager cameraManager;
    private Bitmap resultBitmap;
    private int scannerAlpha;
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = context.getResources().getColor(R.color.viewfinder_mask);
        resultColor = context.getResources().getColor(R.color.result_view);
        frameColor = context.getResources().getColor(R.color.viewfinder_frame);
        laserColor = context.getResources().getColor(R.color.viewfinder_laser);
        resultPointColor = context.getResources().getColor(R.color.possible_result_points);
    }

    /** The camera whose framing rectangle is drawn, and the rectangle's shift from the centre. */
    public void setInit(CameraManager cameraManager, int offset) {
        this.cameraManager = cameraManager;
        // The offset only shifts the rectangle computed by the camera manager, which clamps it so
        // the square stays on screen.
        cameraManager.setFramingOffset(offset);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Outside the frame the result colour is used while a result is shown, the mask colour
        // otherwise.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four strips cover all but the frame: above, left, right and below; the right and bottom
        // strips start one pixel past frame.right and frame.bottom, so that column and row stay
        // uncovered.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            paint.setAlpha(255);
            // The bitmap is scaled to fill the frame; returning here skips the laser and the
            // redraw request, so the result stays still until drawViewfinder.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }
        paint.setColor(frameColor);
        // A border two pixels wide along each side of the frame.
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        paint.setColor(laserColor);
        paint.setAlpha(LASER_ALPHA[scannerAlpha]);
        scannerAlpha = (scannerAlpha + 1) % LASER_ALPHA.length;
        // Example: a frame with top 100 and height 300 gives middle 250, and the laser covers rows
        // 249 to 251.
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

        Rect previewFrame = cameraManager.getFramingRectInPreview();
        List<ResultPoint> points;
        // Taking the list and putting a fresh one in its place draws each point once, while the
        // decode thread keeps adding to the new list.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        // Points taken while previewFrame is null are not drawn.
        if (previewFrame != null && !points.isEmpty()) {
            // Points are in the coordinates of the cropped preview frame: a 540-pixel frame over a
            // 360-pixel crop gives scaleX 1.5, so a point at x 100 lands at frame.left + 150.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            paint.setColor(resultPointColor);
            for (ResultPoint point : points) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6.0f, paint);
            }
        }
        // Only the frame's area is redrawn after ANIMATION_DELAY, which keeps the laser and points
        // moving.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** Back to the live viewfinder, without the last result. */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /** Shows the frame a code was decoded from, inside the framing rectangle. */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    /** Called by the decode thread for each point where a code may be. */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        // Called on the decode thread, so it takes the same lock onDraw uses to swap the list.
        if (possibleResultPoints.size() < MAX_RESULT_POINTS) {
            possibleResultPoints.add(point);
        }
    }
}
