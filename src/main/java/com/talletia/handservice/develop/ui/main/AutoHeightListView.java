package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that is measured tall enough to show every row instead of scrolling inside a limited
 * height.
 */
public class AutoHeightListView extends ListView {
	public AutoHeightListView(Context paramContext) {
		super(paramContext);
	}

	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
	}

	protected void onMeasure(int paramInt1, int paramInt2) {
		// 536870911 is Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold. With
		// AT_MOST, the list measures all rows and takes their total height.
		super.onMeasure(paramInt1, View.MeasureSpec.makeMeasureSpec(
				536870911, View.MeasureSpec.AT_MOST));
	}

	public AutoHeightListView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
		super(paramContext, paramAttributeSet, paramInt1, paramInt2);
	}

	public AutoHeightListView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	public AutoHeightListView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}
}
