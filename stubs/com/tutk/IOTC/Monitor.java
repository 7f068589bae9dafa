// Stands in for the camera SDK's video view: draws the attached camera's newest frame, pinch zoom,
// a swipe that moves the camera (PTZ), and the editor of three motion-detection areas drawn over
// the video.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/** Area coordinates are per mille of the picture's width and height (0..1000). */
public class Monitor extends View implements IRegisterIOTCListener {
	public boolean isPortrait = true;
	public boolean isSameDirections = true;

	private Camera camera;
	private int channel;
	private volatile Bitmap frame;
	private float maxZoom = 1, zoom = 1;
	private boolean recording, selecting;
	/** startX, startY, stopX, stopY of areas 1..3. */
	private final int[][] areas = new int[3][4];
	private int current, downX, downY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaler;
	private final GestureDetector swiper;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom = Math.max(1, Math.min(maxZoom, zoom * d.getScaleFactor()));
				invalidate();
				return true;
			}
		});
		swiper = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			/** Sends the arrow buttons' PTZ step (1 up, 2 down, 3 left, 6 right), the opposite way unless isSameDirections. */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				Camera c = camera;
				if (c == null) return false;
				boolean across = Math.abs(vx) > Math.abs(vy);
				boolean forward = (across ? vx > 0 : vy < 0) == isSameDirections;
				int cmd = across ? (forward ? 6 : 3) : (forward ? 1 : 2);
				c.sendIOCtrl(channel, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) cmd, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
				return true;
			}
		});
	}

	public void attachCamera(Camera cam, int avChannel) {
		detachCamera();
		camera = cam;
		channel = avChannel;
		cam.registerIOTCListener(this);
	}

	public void detachCamera() {
		if (camera != null) camera.unregisterIOTCListener(this);
		camera = null;
	}

	/** The attached camera's UID, "" when none. */
	public String exportCamUID() {
		Camera c = camera;
		return c == null || c.mDevUID == null ? "" : c.mDevUID;
	}

	public void setMaxZoom(float z) {
		maxZoom = Math.max(1, z);
	}

	/** Marks the view as recording (a red dot); the camera records. */
	public void startRecord() {
		recording = true;
		postInvalidate();
	}

	public void stopRecord() {
		recording = false;
		postInvalidate();
	}

	public void startSelectMotionArea() {
		selecting = true;
		invalidate();
	}

	/** The current area covers the whole picture. */
	public void allDetectArea() {
		areas[current] = new int[] { 0, 0, 1000, 1000 };
		invalidate();
	}

	public void clearDetectArea() {
		areas[current] = new int[4];
		invalidate();
	}

	/** Selects area 1..3 for editing. */
	public void setCurrentPosition(int position) {
		current = Math.max(1, Math.min(3, position)) - 1;
		invalidate();
	}

	private int get(int area, int i) {
		return areas[area][i];
	}

	private void set(int area, int i, int v) {
		areas[area][i] = v;
		postInvalidate();
	}

	public int getStartX1() { return get(0, 0); }
	public int getStartY1() { return get(0, 1); }
	public int getStopX1() { return get(0, 2); }
	public int getStopY1() { return get(0, 3); }
	public int getStartX2() { return get(1, 0); }
	public int getStartY2() { return get(1, 1); }
	public int getStopX2() { return get(1, 2); }
	public int getStopY2() { return get(1, 3); }
	public int getStartX3() { return get(2, 0); }
	public int getStartY3() { return get(2, 1); }
	public int getStopX3() { return get(2, 2); }
	public int getStopY3() { return get(2, 3); }
	public void setStartX1(int v) { set(0, 0, v); }
	public void setStartY1(int v) { set(0, 1, v); }
	public void setStopX1(int v) { set(0, 2, v); }
	public void setStopY1(int v) { set(0, 3, v); }
	public void setStartX2(int v) { set(1, 0, v); }
	public void setStartY2(int v) { set(1, 1, v); }
	public void setStopX2(int v) { set(1, 2, v); }
	public void setStopY2(int v) { set(1, 3, v); }
	public void setStartX3(int v) { set(2, 0, v); }
	public void setStartY3(int v) { set(2, 1, v); }
	public void setStopX3(int v) { set(2, 2, v); }
	public void setStopY3(int v) { set(2, 3, v); }

	/** Where the picture goes: fitted into the view, keeping its shape, scaled by zoom about the centre. */
	private RectF picture() {
		Bitmap b = frame;
		float w = getWidth(), h = getHeight();
		float pw = w, ph = h;
		if (b != null && b.getWidth() > 0 && b.getHeight() > 0) {
			float s = Math.min(w / b.getWidth(), h / b.getHeight());
			pw = b.getWidth() * s;
			ph = b.getHeight() * s;
		}
		pw *= zoom;
		ph *= zoom;
		return new RectF((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF r = picture();
		Bitmap b = frame;
		if (b != null) canvas.drawBitmap(b, null, r, paint);
		if (selecting) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			for (int i = 0; i < 3; i++) {
				int[] a = areas[i];
				paint.setColor(i == current ? Color.RED : Color.YELLOW);
				canvas.drawRect(r.left + a[0] * r.width() / 1000, r.top + a[1] * r.height() / 1000,
						r.left + a[2] * r.width() / 1000, r.top + a[3] * r.height() / 1000, paint);
			}
			paint.setStyle(Paint.Style.FILL);
		}
		if (recording) {
			paint.setColor(Color.RED);
			canvas.drawCircle(20, 20, 8, paint);
		}
	}

	/** Pinch zooms, a swipe moves the camera; while selecting, a drag draws the current area from where it started. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!selecting) {
			scaler.onTouchEvent(e);
			if (!scaler.isInProgress()) swiper.onTouchEvent(e);
			return true;
		}
		RectF r = picture();
		int x = (int) Math.max(0, Math.min(1000, (e.getX() - r.left) * 1000 / Math.max(1, r.width())));
		int y = (int) Math.max(0, Math.min(1000, (e.getY() - r.top) * 1000 / Math.max(1, r.height())));
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
		}
		areas[current] = new int[] { Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y) };
		invalidate();
		return true;
	}

	@Override
	public void receiveFrameData(Camera cam, int avChannel, Bitmap bmp) {
		if (cam == camera && avChannel == channel) {
			frame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera cam, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera cam, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera cam, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera cam, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
