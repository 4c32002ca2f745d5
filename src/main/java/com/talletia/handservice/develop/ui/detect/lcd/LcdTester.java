/*
 * Cycles a view through five solid colors (red, white, green, blue, black), each held 15 seconds
 * or until the view is tapped, then sends LCD_FINISH to the handler. Every step runs through one
 * runnable posted on that handler, and colorIndex holds the index of the next color to show.
 */
package com.talletia.handservice.develop.ui.detect.lcd;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

public class LcdTester implements OnClickListener {
	public static final int LCD_FINISH = 0;
	private View screen;
	private Handler handler;
	private NextColorRunnable nextColorRunnable;
	int[] colorArray = new int[5];
	int colorIndex;
	private final int DELAY_TIME = 15000;

	public LcdTester(Handler h, View screen) {
		super();
		this.handler = h;
		this.screen = screen;
	}

	public void start() {
		screen.setOnClickListener(this);

		colorArray[0] = 0xFFFF0000;// R
		colorArray[1] = 0xFFFFFFFF;// W
		colorArray[2] = 0xFF00FF00;// G
		colorArray[3] = 0xFF0000FF;// B
		colorArray[4] = 0xFF000000;// BLACK
		nextColorRunnable = new NextColorRunnable();
		handler.post(nextColorRunnable);
	}

	@Override
	public void onClick(View view) {
		snapNextColor();
	}

	public void snapPreviousColor() {
		if (colorIndex == 1) {
			return;
		}

		// colorIndex already points past the shown color, so step back two
		colorIndex = colorIndex + ((colorIndex > 1) ? -1 - 1 : 4);
		// Example: with white shown, colorIndex is 2; it drops to 0, and the runnable shows red
		// and leaves 1.
		snapNextColor();
	}

	public int getCurrentColor() {
		return colorIndex;
	}

	private void snapNextColor() {
		// Removing the pending callback first keeps a single timer running, so a tap restarts the
		// 15 second wait.
		handler.removeCallbacks(nextColorRunnable);
		handler.post(nextColorRunnable);
	}

	class NextColorRunnable implements Runnable {

		@Override
		public void run() {
			if (colorIndex >= colorArray.length) {
				handler.sendEmptyMessage(LCD_FINISH);
				return;
			}

			screen.setBackgroundColor(colorArray[colorIndex++]);
			handler.postDelayed(nextColorRunnable, DELAY_TIME);
		}
	}
}
