package com.norsalin.ipcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts turned by dragging up or down; the middle text is the chosen one. The wheel
 * goes round (after the last text comes the first). When the finger lifts, the wheel settles on
 * the text nearest the middle and the listener gets it.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	/** How far the wheel is dragged from the chosen text, in pixels. */
	private float offset;
	private float lastY;
	private float itemHeight;
	private float textSize;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = 40 * density;
		textSize = 22 * density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = 0;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	private int index(int i) {
		int n = data.size();
		return ((i % n) + n) % n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : (int) (itemHeight * 5);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data.isEmpty()) {
			return;
		}
		float cy = getHeight() / 2f;
		for (int k = -2; k <= 2; k++) {
			float y = cy + k * itemHeight + offset;
			// the nearer the middle, the bigger and stronger the text
			float near = Math.max(0f, 1f - Math.abs(y - cy) / (2.5f * itemHeight));
			paint.setTextSize(textSize * (0.6f + 0.4f * near));
			paint.setAlpha((int) (60 + 195 * near));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(index(selected + k)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// dragging down brings the texts above into the middle
			while (offset > itemHeight / 2) {
				selected = index(selected - 1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2) {
				selected = index(selected + 1);
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (listener != null) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		return true;
	}
}
