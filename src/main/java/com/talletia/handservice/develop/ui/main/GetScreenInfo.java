/*
 * Reports the screen's width and height in pixels, reading the context's display metrics afresh on
 * each call.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class GetScreenInfo {
	public int getWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public int getHeight(Context context) {
		return metrics(context).heightPixels;
	}

	private DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
