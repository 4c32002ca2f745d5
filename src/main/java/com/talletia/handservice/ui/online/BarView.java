/*
 * Custom view that paints a red bar 160dp wide over its full height, shifted right by an offset
 * supplied from outside. The offset is read only in onDraw, so a new value shows up the next time
 * the view is drawn.
 */
package com.talletia.handservice.ui.online;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.handservice.R;

public class BarView extends View{
	private Paint paint;
	private Context context;
	private int offsetX = 0;
	
	public BarView(Context context,AttributeSet attr){
		super(context, attr);
		this.context=context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
	}
	
	/**
	 * Adds 0.5 before the int cast so positive values round to the nearest pixel: 160dp at density
	 * 1.5 gives 240.5, then 240.
	 */
	public int dpToPx(float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		paint.setColor(context.getResources().getColor(R.color.red));
		canvas.drawRect(offsetX, 0, dpToPx(160)+offsetX, getHeight(), paint);
	}
	
	/**
	 * Stores half the given value, so passing 300 puts the bar's left edge at x=150.
	 */
	public void setOffsetX(int offset){
		this.offsetX = offset/2;
	}

}
