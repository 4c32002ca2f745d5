/*
 * A ScrollView that shows or hides a floating view as the content scrolls, and that declines touch
 * gestures that are mostly horizontal. After inflation it finds the placeholder view by id. On
 * each computeScroll it compares the scroll offset with the placeholder's top.
 * onInterceptTouchEvent adds up the movement on each axis from ACTION_DOWN and stops intercepting
 * once the horizontal total leads.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talletia.handservice.R;

public class ElevatedScrollView extends ScrollView {

	private View fixedView;// 指定要悬浮的view
	private View substituteView;// 占位View，用于填充位置

	public ElevatedScrollView(Context context) {
		this(context, null);
	}

	public ElevatedScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ElevatedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Runs after the children are inflated, so tab_view can be found here; the cast requires
		// that view to be a LinearLayout.
		substituteView = (LinearLayout) findViewById(R.id.tab_view);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		

	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Does nothing until both the placeholder and the floating view are set.
		if (substituteView == null || fixedView == null)
			return;
		int scrollY = getScrollY();
		// For example, with the placeholder top at 300, scrollY 299 hides the floating view and
		// scrollY 300 shows it.
		int tabScrollY = substituteView.getTop();
		// show the floating view once the placeholder has scrolled past the top
		if (scrollY >= tabScrollY) {
			fixedView.setVisibility(View.VISIBLE);
		} else {
			fixedView.setVisibility(View.GONE);
		}
	}
	private float xDistance, yDistance, xLast, yLast;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reset on each new gesture so that distances from an earlier gesture do not carry
			// over.
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			// These totals are path lengths, not net displacement: moving right 10 and then left
			// 10 adds 20 to xDistance.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
Log.d("test", "xDistance-->"+xDistance);
Log.d("test", "yDistance-->"+yDistance);
			// leave mostly horizontal gestures to the children
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
