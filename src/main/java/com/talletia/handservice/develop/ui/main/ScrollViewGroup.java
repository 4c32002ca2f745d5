/*
 * Moves a horizontal strip of screens through one scroll position that both touch and code drive.
 * onTouchEvent drags that scroll directly; on release it picks a target from the fling speed or
 * the nearest screen and calls snapToScreen. snapToScreen starts the Scroller and posts scrollStep
 * once per frame until the Scroller ends. Every scroll change passes through onScrollChanged,
 * which moves the cursor and reports onScrolling. curScreen changes, and onWhichScreen fires, only
 * when a snap settles or snapQuickToScreen jumps.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of full-size screens, one per child, moved by a swipe or by snapToScreen.
 * When more than one child is added, the last one is the tab cursor, not a screen: a strip at
 * the top, one screen-count-th of the width, that follows the scroll.
 */
public class ScrollViewGroup extends ViewGroup {
	private static final int DEFAULT_SCREEN = 0;
	/**
	 * Pixels per second, because the velocity is computed with units of 1000 ms; a faster release
	 * moves one screen whatever the drag distance.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private float lastMotionX;
	private boolean dragging;

	private int curScreen = DEFAULT_SCREEN;
	/**
	 * Target of the animated snap in flight, or -1 when none is running; snapToScreen sets it,
	 * scrollStep commits it, and snapQuickToScreen clears it.
	 */
	private int pendingScreen = -1;
	private ScrollViewGroupListener listener;

	public ScrollViewGroup(Context context) {
		this(context, null);
	}

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollViewGroupListener(ScrollViewGroupListener listener) {
		this.listener = listener;
	}

	public int getDefaultScreen() {
		return DEFAULT_SCREEN;
	}

	public int getCurScreen() {
		return curScreen;
	}

	private int screenCount() {
		// With 4 children this gives 3 screens and a cursor; a single child is a screen, and no
		// children gives 0.
		return getChildCount() > 1 ? getChildCount() - 1 : getChildCount();
	}

	private View cursor() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private int clamp(int screen) {
		// With 3 screens, clamp(5) is 2 and clamp(-1) is 0; with 0 screens, min gives -1 and max
		// lifts it to 0.
		return Math.max(0, Math.min(screen, screenCount() - 1));
	}

	/** Scrolls to the screen, animated; the listener hears of it when it settles. */
	public void snapToScreen(int whichScreen) {
		whichScreen = clamp(whichScreen);
		int delta = whichScreen * getWidth() - getScrollX();
		// Before layout the width is 0 and there is nothing to animate, so it jumps instead, and
		// the listener still hears of the screen.
		if (getWidth() == 0 || delta == 0) {
			snapQuickToScreen(whichScreen);
			return;
		}
		pendingScreen = whichScreen;
		// The duration in milliseconds equals the distance in pixels, capped at 600: a delta of
		// 200 takes 200 ms and a delta of -1080 takes 600 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 600));
		postOnAnimation(scrollStep);
	}

	/** Jumps to the screen at once. */
	public void snapQuickToScreen(int whichScreen) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		pendingScreen = -1;
		curScreen = clamp(whichScreen);
		scrollTo(curScreen * getWidth(), 0);
		if (listener != null) {
			listener.onWhichScreen(curScreen);
		}
	}

	/** One frame of an animated snap; the listener hears of the screen once it settles. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// While the Scroller runs, each frame applies its position and reposts. The first call
			// after it ends commits pendingScreen, so the listener hears once. After an abort it
			// hears nothing, since snapQuickToScreen has cleared pendingScreen.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postOnAnimation(this);
			} else if (pendingScreen != -1) {
				curScreen = pendingScreen;
				pendingScreen = -1;
				if (listener != null) {
					listener.onWhichScreen(curScreen);
				}
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		placeCursor();
		// Reported only once the group has a width.
		if (listener != null && getWidth() > 0) {
			listener.onScrolling(l, getWidth());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int screens = screenCount();
		for (int i = 0; i < screens; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		View cursor = cursor();
		if (cursor != null) {
			// The cursor is one tab wide, for example 1080 / 3 = 360 pixels; max(1, …) keeps the
			// divisor above 0 when there are no screens.
			cursor.measure(MeasureSpec.makeMeasureSpec(width / Math.max(1, screens), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < screenCount(); i++) {
			View child = getChildAt(i);
			// Screens sit side by side in content coordinates: at width 1080, screen 2 spans 2160
			// to 3240.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Realigns to curScreen after a size change, but not while a snap animates, so layout does
		// not cut the animation short.
		if (scroller.isFinished() && getScrollX() != curScreen * width) {
			scrollTo(curScreen * width, 0);
		}
		placeCursor();
	}

	private void placeCursor() {
		View cursor = cursor();
		if (cursor != null) {
			// scrollX keeps the cursor in view, and scrollX / screens slides it along the tabs:
			// with 3 screens 1080 wide, scrollX 1080 gives left 1440, which is 360 pixels into the
			// visible area.
			int left = getScrollX() + getScrollX() / Math.max(1, screenCount());
			cursor.layout(left, 0, left + cursor.getMeasuredWidth(), cursor.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A press during a snap is taken at once, so the finger catches the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel beyond the touch slop claims the gesture, so taps and small
			// moves still reach the children.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// dx is positive when the finger moves left, which scrolls toward the next screen.
			int dx = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			int max = (screenCount() - 1) * getWidth();
			// The drag stops at the first and last screen: scrollX stays between 0 and (screens -
			// 1) × width.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			// Rounds to the closest screen: at width 1080, scrollX 1700 gives (1700 + 540) / 1080
			// = 2, and scrollX 1500 gives 1.
			int nearest = getWidth() == 0 ? curScreen : (getScrollX() + getWidth() / 2) / getWidth();
			// Positive velocity means the finger moved right, so a fling goes back one screen from
			// curScreen.
			if (velocity > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && curScreen < screenCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToScreen(nearest);
			}
			// Released at each gesture's end; the next event obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		// Consumes every event so the rest of the gesture keeps coming here.
		return true;
	}
}
