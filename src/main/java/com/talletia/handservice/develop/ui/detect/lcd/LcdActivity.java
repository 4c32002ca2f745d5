/*
 * Runs a full-screen color test. onCreate hands the layout to an LcdTester and waits on the
 * handler for its LCD_FINISH message. That message opens LcdEndActivity, passing on the one-key
 * flag, and closes this screen, while the back key steps to the earlier color.
 */
package com.talletia.handservice.develop.ui.detect.lcd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talletia.handservice.R;

public class LcdActivity extends Activity {
	private LinearLayout screen;
	private LcdTester lcdTester;
	private boolean onKeyDetect = false;
	/**
	 * Guards against a second LCD_FINISH, which the tester sends again if a tap reruns its
	 * runnable after the last color, so the end screen opens once.
	 */
	private boolean bFinished = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LcdTester.LCD_FINISH: {
				if (!bFinished) {
					bFinished = true;
					LcdActivity.this.toNext();
					LcdActivity.this.finish();
				}
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_lcd_layout);
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("onekey_detect")) {
				onKeyDetect = intent.getBooleanExtra("onekey_detect", false);
			}
		}
		screen = (LinearLayout) findViewById(R.id.hd_lcd_layout);
		lcdTester = new LcdTester(handler, screen);
		lcdTester.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps to the previous color until the first one is shown
			if (lcdTester.getCurrentColor() != 1) {
				lcdTester.snapPreviousColor();
				break;
			}
		// When the first color is showing, back falls through here and the default handling closes
		// the screen.
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	void toNext() {
		Intent intent = new Intent(LcdActivity.this, LcdEndActivity.class);
		if (onKeyDetect) {
			intent.putExtra("onekey_detect", true);
		}
		startActivity(intent);
	}
}
