package com.norsalin.ipcam.view;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Tells whether a touch falls on the drawn part of an image: the bitmap is stretched over the
 * view, and only a pixel that is not transparent counts.
 */
public class BitmapTouchCheck {
	private Bitmap mBitmap;

	public BitmapTouchCheck(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public boolean isInTouchArea(int x, int y, int width, int height) {
		if (mBitmap == null || width <= 0 || height <= 0) {
			return true;
		}
		int bx = x * mBitmap.getWidth() / width;
		int by = y * mBitmap.getHeight() / height;
		if (bx < 0 || by < 0 || bx >= mBitmap.getWidth() || by >= mBitmap.getHeight()) {
			return false;
		}
		return Color.alpha(mBitmap.getPixel(bx, by)) != 0;
	}
}
