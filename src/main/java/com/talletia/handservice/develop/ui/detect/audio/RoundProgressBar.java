/*
 * Colours, sizes, max and style come from XML attributes once in the constructor, and after that
 * progress changes only through setProgress. Each onDraw works out the geometry from the current
 * size and progress. One Paint is reused for the ring, the text and the progress, so each step
 * must set its own colour, style and width before drawing.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.handservice.R;

/**
 * A round progress indicator: a ring, the progress drawn over it from the top clockwise (an arc,
 * or a filled sector in FILL style), and the percentage in the middle.
 */
public class RoundProgressBar extends View {

	/**
	 * Compared with the integer read from the style attribute.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// The radius is inset by half the stroke width so the ring stays inside the view; for
		// example, 200x200 with roundWidth 10 gives centre 100 and radius 95, with the outer edge
		// at 100.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		// A view too small for the stroke draws nothing.
		if (radius <= 0) {
			return;
		}

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		// Integer truncation: progress 2 of max 3 shows 66, not 67.
		int percent = (int) (((float) progress / max) * 100);
		// The text is drawn only in STROKE style; in FILL style the sector covers the centre.
		if (textIsDisplayable && style == STROKE) {
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// Adding half the text size to the baseline roughly centres the digits vertically.
			canvas.drawText(text, centreX - textWidth / 2, centreY + textSize / 2, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise; for example,
		// progress 25 of 100 gives 90 degrees, reaching 3 o'clock.
		float sweep = 360f * progress / max;
		if (style == STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else if (progress != 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		}
	}

	/**
	 * Sets the progress (0 to max; larger values are held at max) and redraws; callable from any
	 * thread.
	 */
	public synchronized void setProgress(int progress) {
		// Example: with max 100, setProgress(130) stores 100, which draws a full circle and shows
		// 100%.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
