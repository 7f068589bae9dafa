package com.norsalin.ipcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An image button whose shape is its image: a press on a transparent pixel of the checker's
 * bitmap is not taken, so buttons of odd shapes can lie close together (the PTZ arrows).
 */
public class IrregularButton extends ImageButton {
	private BitmapTouchCheck mTouchChecker;

	public IrregularButton(Context context) {
		super(context);
	}

	public IrregularButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IrregularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTouchChecker(BitmapTouchCheck checker) {
		mTouchChecker = checker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mTouchChecker != null
				&& !mTouchChecker.isInTouchArea((int) event.getX(), (int) event.getY(), getWidth(), getHeight())) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
