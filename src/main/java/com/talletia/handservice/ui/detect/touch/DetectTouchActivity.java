/*
 * Runs the touchscreen check. A full-screen grid of cells is sized from the screen height, and
 * TouchGridView marks cells as the finger moves. A background ProgressWatcher polls the adapter's
 * touched count every 500 ms and opens the result screen once it reaches passThreshold. The back
 * key ends the test early. The running flag and the synchronized claimFinish let only the first of
 * the watcher or the back key finish the test, and once finished the watcher's loop exits.
 */
package com.talletia.handservice.ui.detect.touch;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.util.SystemInfo;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class DetectTouchActivity extends BaseActivity2 {

	public static String RESULT_EXTRA = "DetectTouchResult";
	private TouchGridView gridView;

	/**
	 * Static, so the adapter stays reachable from outside this instance; onCreate replaces it on
	 * each launch.
	 */
	public static TouchAdapter touchAdapter;
	private LinearLayout resultPanel;
	private TextView confirmButton;

	private int cellSize = 0;
	private int screenWidth;
	private int screenHeight;

	public boolean onekeyDetect = false;
	private LinearLayout containerLayout;
	/**
	 * Volatile so that the watcher thread sees the flag cleared on the UI thread. It is changed
	 * only through claimFinish or the standalone back path.
	 */
	volatile boolean running = true;
	/**
	 * The touched-cell count needed to pass. The back-key path compares against the literal 76
	 * instead of this field.
	 */
	protected int passThreshold = 76;

	/**
	 * 根据一键检测标志初始化步骤栏
	 */
	private void initContainer() {
		Intent intent = getIntent();
		// The extra is read only when present, so a launch without it keeps the default false.
		if (intent != null && intent.hasExtra("onekey_detect")) {
			onekeyDetect = this.getIntent().getBooleanExtra("onekey_detect",
					false);
		}
		containerLayout = (LinearLayout) findViewById(R.id.touch_containerId);
		if (onekeyDetect) {
			containerLayout.setVisibility(View.VISIBLE);
			containerLayout.removeAllViews();
			DetectManager.getInstance().addStepViews(this, containerLayout);
		} else {
			containerLayout.setVisibility(View.INVISIBLE);
		}
	}

	// 记录触屏检测结果
	final void setDetectResult(boolean passed) {
		// A pass records the touch check label as a success. A failure records that label plus the
		// no_responsive label with DetectManager.
		if (passed) {
			String[] successRes2 = new String[] { getResources().getString(R.string.touch_screen_check) };
			DetectManager.getInstance().addSuccessResult(successRes2);
		} else {
			Log.d("touch", "error.............");

			String[] failedRes2 = new String[] {
					getString(R.string.touch_screen_check),
					getString(R.string.no_responsive) };
			DetectManager.getInstance().addFailedResult(failedRes2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_touchscreen);

		gridView = (TouchGridView) findViewById(R.id.gridview);
		confirmButton = (Button) findViewById(R.id.button);
		resultPanel = (LinearLayout) findViewById(R.id.linearLayout1);

		measureScreen();
		// The cell size is one thirtieth of the usable height; for example, a height of 1920 gives
		// 64-pixel cells.
		cellSize = screenHeight / 30;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) resultPanel
				.getLayoutParams();
		// The panel takes the middle half of the width and spans 22 cell rows plus 21 one-pixel
		// gaps, offset by 4 rows and 4 gaps. With 64-pixel cells that is a height of 21 + 1408 =
		// 1429 and a top margin of 4 + 256 = 260.
		lp.width = screenWidth / 2 - toPixels(1);
		lp.height = (toPixels(1)) * (22 - 1) + 22 * cellSize;
		lp.leftMargin = 1 * screenWidth / 4;
		lp.topMargin = (toPixels(1)) * 4 + 4 * cellSize;
		resultPanel.setLayoutParams(lp);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("onekey_detect")) {
			onekeyDetect = this.getIntent().getBooleanExtra("onekey_detect",
					false);
		}

		// The padding is a quarter of the height left after 26 cells and 29 one-pixel gaps; at a
		// height of 1920 it is (1920 − 1664 − 29) / 4 = 56.
		int hPadding = (screenHeight - cellSize * 26 - toPixels(1) * 29) / 4;
		touchAdapter = new TouchAdapter(getApplicationContext(), cellSize,
				hPadding);
		gridView.setAdapter(touchAdapter);

		this.confirmButton.setOnClickListener(new TouchBackListener(this));

		this.initContainer();

		// The watcher is started last, after touchAdapter is assigned, because its loop reads the
		// adapter every cycle.
		new Thread(new ProgressWatcher()).start();
	}

	class ProgressWatcher implements Runnable {

		@Override
		public void run() {
			while (running) {

				try {
					Thread.sleep(500);
					// claimFinish is checked only after the count test, so a back press that
					// already claimed the finish makes this return false and stops the loop
					// without a second launch.
					if (touchAdapter.getTouchedCount() >= passThreshold && claimFinish()) {
						Intent intent = new Intent(DetectTouchActivity.this,
								DetectTouchResultActivity.class);
						intent.putExtra("onekey_detect", onekeyDetect);
						DetectTouchActivity.this.startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In one-key mode the press must win claimFinish; if the watcher already finished, the
			// press does nothing. It then records pass or fail from the current count and moves on
			// with 263. In standalone mode it stops the watcher and closes the screen.
			if (onekeyDetect) {
				if (!claimFinish()) {
					break;
				}
				int progress = touchAdapter.getTouchedCount();
				if (progress >= 76) {
					setDetectResult(true);
				} else {
					setDetectResult(false);
				}
				DetectManager.getInstance().startNextDetect(this, 263);
			} else {
				running = false;
				finish();
			}
			break;
		}
		return false;
	}

	/**
	 * 测量屏幕大小
	 */
	private void measureScreen() {
		WindowManager wm = (WindowManager) getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		Log.d("DetectTouchActivity", screenWidth + "....");
		Log.d("DetectTouchActivity", screenHeight + "....");

		// P845A01 机型在 Android 9 以下从高度中扣除 25dp
		if (!isP845Model() || Build.VERSION.SDK_INT >= 28) {
			return;
		}

		double offset = 25 * getResources().getDisplayMetrics().density;
		screenHeight -= Math.ceil(offset);
	}

	private boolean isP845Model() {
		// 按 ro.product.name 判断是否为 P845A01 机型
		String defModel = SystemInfo.getProperty("ro.product.name", "UNKNOWN");
		if (defModel.contains("P845A01")) {
			return true;
		}
		return false;
	}

	// 直接取整，不做密度换算
	private int toPixels(float dips) {
		return (int) dips;
	}

	/**
	 * Synchronized so that the watcher thread and the UI thread cannot both see running as true;
	 * the first caller clears it and gets true, and every later caller gets false.
	 */
	private synchronized boolean claimFinish() {
		if (!running) {
			return false;
		}
		running = false;
		return true;
	}
}
