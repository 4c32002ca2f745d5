/*
 * A ListView that lays out the full height of its rows instead of scrolling inside a fixed height,
 * which suits it to sit inside another scrolling container.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AutoHeightListView extends ListView {
	public AutoHeightListView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Replaces the parent's height spec with a very large AT_MOST limit, so ListView measures
	 * every row and reports their summed height; the width spec is passed through unchanged.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
				536870911, View.MeasureSpec.AT_MOST));
	}

	public AutoHeightListView(Context context,
			AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public AutoHeightListView(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AutoHeightListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
}
