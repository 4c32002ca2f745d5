/*
 * A GridView that marks cells as touched while a finger slides over them. On ACTION_MOVE it maps
 * coordinates to a cell with pointToPosition and tells DetectTouchAdapater the cell was touched.
 * Taps reach the same call through onItemClick, so drags and single touches both count.
 */
package com.talletia.handservice.develop.ui.detect.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class TouchGridView extends GridView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private int x,y;

	private int selectNum = 0;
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

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			onDrag(x, y);
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Passing the event on keeps GridView's own click detection, which drives onItemClick.
		return super.onTouchEvent(ev);
	}

	private void onDrag(int x, int y) {
		DetectTouchAdapater adapter = (DetectTouchAdapater) getAdapter();
		int movingPosition = pointToPosition(x, y);
		// Points in gaps or outside the grid give INVALID_POSITION and are ignored.
		if (movingPosition != INVALID_POSITION && adapter!= null) {
			adapter.setColorPosition(movingPosition, true);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		((DetectTouchAdapater) getAdapter()).setColorPosition(position, true);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			int position, long id) {
		return false;
	}

}
