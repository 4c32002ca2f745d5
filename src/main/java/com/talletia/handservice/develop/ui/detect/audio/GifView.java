/*
 * The view is measured to the GIF's size, shrunk uniformly to fit the offered bounds, and the
 * movie is centred in layout. Each draw sets the Movie's time from the uptime clock and, while it
 * is running and visible, schedules the next frame. mMovieStart anchors that clock and
 * mCurrentAnimationTime holds the frame position; pausing freezes the position, and resuming moves
 * the anchor back so playback continues from the frozen frame.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.handservice.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from res/raw with android.graphics.Movie, centred in the view. The GIF
 * comes from the "gif" attribute or setMovieResource; "paused" (or setPaused) holds the current
 * frame.
 */
public class GifView extends View {

	/**
	 * Used as the loop length when the GIF reports a duration of zero, so the modulo in
	 * updateAnimationTime never divides by zero.
	 */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	/**
	 * Zero means not started; the next draw sets it to the current uptime.
	 */
	private long mMovieStart;
	private int mCurrentAnimationTime;
	private float mLeft;
	private float mTop;
	private float mScale = 1f;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	/**
	 * Volatile, so a write from another thread is seen by the drawing code.
	 */
	private volatile boolean mPaused = false;
	private boolean mVisible = true;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie draws only on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, 0);
		int movieResourceId = array.getResourceId(R.styleable.GifView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		// -1 means the attribute is absent, and nothing is shown until setMovieResource is called.
		if (movieResourceId != -1) {
			setMovieResource(movieResourceId);
		}
	}

	public void setMovieResource(int movieResId) {
		InputStream stream = getResources().openRawResource(movieResId);
		try {
			mMovie = Movie.decodeStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException ignored) {
			}
		}
		// Clearing the start restarts playback from the first frame; requestLayout is needed
		// because the new GIF may have another size.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		// Resuming goes on from the frame shown when paused.
		if (!paused) {
			// Example: paused at frame time 400 and resumed at uptime 10000 gives a start of 9600,
			// so the next draw is at frame 400 again.
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
			return;
		}
		int movieWidth = mMovie.width();
		int movieHeight = mMovie.height();
		float scaleW = 1f;
		float scaleH = 1f;
		// The movie is shrunk only when the spec sets a limit and the movie is larger; it is never
		// enlarged. Example: a 400x200 GIF with a width limit of 200 gives scaleW 2, mScale 0.5
		// and a measured size of 200x100.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& movieWidth > MeasureSpec.getSize(widthMeasureSpec)) {
			scaleW = (float) movieWidth / MeasureSpec.getSize(widthMeasureSpec);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& movieHeight > MeasureSpec.getSize(heightMeasureSpec)) {
			scaleH = (float) movieHeight / MeasureSpec.getSize(heightMeasureSpec);
		}
		// The larger ratio wins, so both dimensions fit.
		mScale = 1f / Math.max(scaleW, scaleH);
		mMeasuredMovieWidth = (int) (movieWidth * mScale);
		mMeasuredMovieHeight = (int) (movieHeight * mScale);
		setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// When the parent gives more room than was measured, these offsets centre the movie; they
		// are zero when the sizes match.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
		mVisible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			updateAnimationTime();
		}
		mMovie.setTime(mCurrentAnimationTime);
		canvas.save();
		canvas.scale(mScale, mScale);
		// The canvas is scaled, so the offsets are divided by mScale to land at mLeft and mTop in
		// view pixels.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
		// The loop stops while paused or hidden; setPaused and onVisibilityChanged call invalidate
		// to start it again.
		if (!mPaused && mVisible) {
			postInvalidateOnAnimation();
		}
	}

	private void updateAnimationTime() {
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		if (duration == 0) {
			duration = DEFAULT_MOVIE_DURATION;
		}
		// Example: with a duration of 1000 and 2500 ms elapsed, the frame time is 500.
		mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == View.VISIBLE;
		invalidate();
	}
}
