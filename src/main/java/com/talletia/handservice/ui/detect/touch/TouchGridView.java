/*
 * Turns a GridView into a touch test surface. Every cell the finger drags across, and every cell
 * tapped, is passed to the TouchAdapter's setTouched as touched. Each constructor registers the
 * view as its own click and long-click listener, so taps are routed to the adapter however the
 * view is created. onTouchEvent watches move events and still passes every event to GridView, so
 * scrolling and item clicks keep working.
 */
package com.talletia.handservice.ui.detect.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class TouchGridView extends GridView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private int lastIndex = 0;
	Context context;

	public TouchGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	public TouchGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	public TouchGridView(Context context) {
		super(context);
		this.context = context;
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	/**
	 * 根据坐标标记所在的块
	 */
	private void selectAt(int x, int y) {

		// pointToPosition maps view-relative coordinates to an adapter position. Points over a gap
		// or outside the cells return INVALID_POSITION and are skipped, as is the case with no
		// adapter set.
		TouchAdapter adapter = (TouchAdapter) getAdapter();
		int index = pointToPosition(x, y);
		if (index != INVALID_POSITION && adapter != null) {
			adapter.setTouched(index, true);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A tap marks its cell; this covers a touch that lands without any move event.
		TouchAdapter adapter = (TouchAdapter) this.getAdapter();
		adapter.setTouched(position, true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returns false, so the long press is left unconsumed.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Only ACTION_MOVE marks cells here; the down and up events are left to GridView, which
		// turns them into item clicks.
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			selectAt(x, y);
			break;
		}
		}

		return super.onTouchEvent(event);
	}

}
