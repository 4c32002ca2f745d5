/*
 * Moves the refresh header through four states. Touch moves that start at the top set PULL or
 * RELEASE by the pull distance. Releasing in RELEASE switches to REFRESHING and calls onRefresh,
 * and only onRefreshComplete returns to DONE. onTouchEvent makes every other state change, and
 * updateHeader draws each one from state and the pull in pixels.
 */
package com.talletia.handservice.develop.ui.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.handservice.R;

/**
 * Pull-to-refresh ScrollView of the chat panes. It holds one vertical LinearLayout whose child 0 is
 * the refresh header; addChild places content below it. Pulling down from the top by more than
 * REFRESH_DISTANCE and releasing calls the listener's onRefresh, and the header shows until
 * onRefreshComplete.
 */
public class ElasticScrollView extends ScrollView {
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** Pull (in pixels) that triggers a refresh; the header moves at half the finger's speed. */
	private static final int REFRESH_DISTANCE = 120;

	private LinearLayout innerLayout;
	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headText;
	private OnRefreshListener refreshListener;
	private int state = STATE_DONE;
	/**
	 * Finger Y where the current pull began, or -1 when the view was not scrolled to its top.
	 */
	private float startY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public ElasticScrollView(Context context) {
		this(context, null);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headText = new TextView(context);
		headText.setPadding(10, 10, 10, 10);
		headView.addView(headProgress);
		headView.addView(headText);
		headView.setVisibility(View.GONE);
		innerLayout.addView(headView);
		addView(innerLayout);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Adds a view to the content at index (1 = the top, just below the header). */
	public void addChild(View child, int index) {
		innerLayout.addView(child, index);
	}

	public void onRefreshComplete() {
		state = STATE_DONE;
		updateHeader(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only from the top; otherwise the press is an ordinary scroll.
			startY = getScrollY() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves scroll as usual and pulls are ignored until
			// onRefreshComplete.
			if (state == STATE_REFRESHING) {
				break;
			}
			// A drag that scrolls back up to the top starts its pull from that point.
			if (startY < 0 && getScrollY() == 0) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// The header moves at half the finger's speed: a 300-pixel move gives a pull of
				// 150, past 120 (RELEASE), while 200 pixels gives 100 (PULL).
				int pull = (int) ((event.getY() - startY) / 2);
				if (pull > 0) {
					state = pull >= REFRESH_DISTANCE ? STATE_RELEASE : STATE_PULL;
					updateHeader(pull);
					// Consumes the move so the ScrollView does not scroll underneath the pull.
					return true;
				}
				// Moving back above the start point hides the header and lets the move scroll
				// normally.
				state = STATE_DONE;
				updateHeader(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release past the distance refreshes, and it calls the listener once; a
			// shorter pull just collapses the header.
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				updateHeader(0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				return true;
			} else if (state == STATE_PULL) {
				state = STATE_DONE;
				updateHeader(0);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void updateHeader(int pull) {
		switch (state) {
		case STATE_PULL:
		case STATE_RELEASE:
			headView.setVisibility(View.VISIBLE);
			// The top padding equals the pull, so the header grows with the finger.
			headView.setPadding(0, pull, 0, 0);
			headProgress.setVisibility(View.GONE);
			headText.setText(state == STATE_PULL ? R.string.elastic_pull_to_refresh
					: R.string.elastic_release_to_refresh);
			break;
		case STATE_REFRESHING:
			headView.setVisibility(View.VISIBLE);
			// The header shrinks back to its natural height while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			headText.setText(R.string.elastic_refreshing);
			break;
		default:
			// In DONE the header is hidden.
			headView.setVisibility(View.GONE);
			break;
		}
	}
}
