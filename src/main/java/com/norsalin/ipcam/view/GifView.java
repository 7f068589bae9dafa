package com.norsalin.ipcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource with Movie, stretched to the view. Paused, it keeps showing the frame of
 * its current time; setMovieTime moves to a time in the GIF.
 */
public class GifView extends View {
	private static final int DEFAULT_DURATION = 1000;
	private Movie mMovie;
	private long mMovieStart;
	private int mCurrentAnimationTime;
	private boolean mPaused;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		// where no GIF decoder is at hand, the first frame shows still
		setBackgroundResource(mMovie == null ? movieResId : 0);
		mMovieStart = SystemClock.uptimeMillis();
		mCurrentAnimationTime = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		if (!paused) {
			// go on from the time shown
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	public void setMovieTime(int time) {
		mCurrentAnimationTime = time;
		mMovieStart = SystemClock.uptimeMillis() - time;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION;
		if (!mPaused) {
			mCurrentAnimationTime = (int) ((SystemClock.uptimeMillis() - mMovieStart) % duration);
		}
		mMovie.setTime(mCurrentAnimationTime);
		if (mMovie.width() > 0 && mMovie.height() > 0) {
			canvas.save();
			canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
			mMovie.draw(canvas, 0, 0);
			canvas.restore();
		}
		if (!mPaused) {
			postInvalidateOnAnimation();
		}
	}
}
