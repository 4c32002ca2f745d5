/*
 * Runs the vibrator check screen: onResume starts vibration through a handler message and listens
 * for call-state broadcasts, and onPause undoes both. The user judges the test with pass or fail
 * buttons. In one-key mode the verdict goes to DetectManager, which moves on to the next item.
 * Otherwise vibration is stopped and ResultActivity opens with the verdict.
 */
package com.talletia.handservice.ui.detect.vibrator;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.detect.audio.ResultActivity;
import com.talletia.handservice.ui.main.BaseActivity2;

public class VibratorActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * The image and shake animation are set up in initViews; the animation is only configured in
	 * this class and is not started here.
	 */
	ImageView vibratorImage;
	Vibrator vibrator;
	Animation shakeAnimation;
	private CycleInterpolator shakeInterpolator;
	private boolean onekeyMode = false;
	/**
	 * Checked in onPause; while false, pausing stops the vibration.
	 */
	private boolean resultReported = false;
	private int retryCount = 0;

	/**
	 * What codes 1 and 2 do is up to VibrateHandler; this class only sends them.
	 */
	private final int msgStart;
	private final int msgStop;
	private Handler handler;
	private BroadcastReceiver callReceiver;
	private Button failButton;
	private Button passButton;

	public VibratorActivity() {
		this.msgStart = 1;
		this.msgStop = 2;
		// Handler and receiver are built in the constructor with a reference to this activity, so
		// they exist before onCreate runs.
		this.handler = new VibrateHandler(this);
		this.callReceiver = new CallStateReceiver(this);
	}

	private void registerCallReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);// 电话状态变化
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);// 拨打电话
		registerReceiver(this.callReceiver, filter);
	}

	private void unregisterCallReceiver() {
		// Any exception, such as when the receiver was never registered, is ignored so onPause
		// always finishes.
		try {
			unregisterReceiver(this.callReceiver);
		} catch (Exception localException) {
		}
	}

	void stopVibrate() {
		this.handler.sendEmptyMessage(msgStop);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		default:
			return;
		case R.id.common_bar_back:
			finish();
			break;
		case R.id.button_detect_fail:
			// One-key mode records the verdict and lets DetectManager advance; the vibration is
			// left for onPause to stop.
			if (onekeyMode)
				// 一键测量，设置结果。
				setDetectResult(false);
			else {
				// 单项测量，停止震动，跳转到结果页面（falied）。
				stopVibrate();
				toResult(false);
				finish();
			}
			break;
		case R.id.button_detect_pass:
			if (onekeyMode)
				setDetectResult(true);
			else {
				stopVibrate();
				toResult(true);
				finish();
			}
			break;
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as window features cannot be requested after content is
		// set.
		requestWindowFeature(1);
		setContentView(R.layout.activity_vibrator_test);
		initViews();
		initVibrator();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterCallReceiver();
		if (!resultReported) {
			stopVibrate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startVibrate();
		registerCallReceiver();
	}

	void setDetectResult(boolean success) {
		if (success) {
			// Both outcomes share the first string and differ only in the second, which marks pass
			// or fail.
			String[] paramContainer = { getString(0x7f0d01b0),
					getString(0x7f0d01b5) };
			DetectManager.getInstance().addPassedItem(paramContainer);
		} else {
			String[] paramContainer = { getString(0x7f0d01b0),
					getString(0x7f0d01b3) };
			DetectManager.getInstance().addFailedItem(paramContainer);
		}
		// Ends this item in the one-key sequence; 265 is passed as given.
		DetectManager.getInstance().finishItem(this, 265);
	}

	void toResult(boolean success) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("DETECT_RESULT", success);
		// Module number 5 tells ResultActivity which test the verdict belongs to.
		intent.putExtra("MODULE_NAME", 5);
		startActivity(intent);
	}

	void initVibrator() {
		this.vibrator = (Vibrator) getApplication().getSystemService(
				"vibrator");
	}

	void initViews() {
		Intent intent = getIntent();
		// With no "onekey_detect" extra, one-key mode stays false and the screen acts as a single
		// test.
		if (intent != null && intent.hasExtra("onekey_detect")) {
			onekeyMode = intent.getBooleanExtra("onekey_detect", false);
		}

		LinearLayout barContainer = (LinearLayout) findViewById(R.id.onekey_state_bar);
		if (onekeyMode) {
			barContainer.setVisibility(View.VISIBLE);
			barContainer.removeAllViews();

			DetectManager.getInstance().initStateBar(this, barContainer);
		} else
			barContainer.setVisibility(View.INVISIBLE);
		
		TextView titleWidget = ((TextView) findViewById(R.id.common_bar_title));
		titleWidget.setText(getString(R.string.vibrator_test));
		this.failButton = ((Button) findViewById(R.id.button_detect_fail));
		this.passButton = ((Button) findViewById(R.id.button_detect_pass));
		this.failButton.setOnClickListener(this);
		this.passButton.setOnClickListener(this);

		((ImageView) findViewById(R.id.common_bar_back))
				.setOnClickListener(this);
		this.vibratorImage = ((ImageView) findViewById(R.id.vibrator_image));
		// Moves 10 px sideways; CycleInterpolator(7) makes it swing back and forth 7 times in 300
		// ms, about 43 ms per swing.
		this.shakeAnimation = new TranslateAnimation(0.0F, 10.0F, 0.0F, 0.0F);
		this.shakeAnimation.setDuration(300L);
		this.shakeInterpolator = new CycleInterpolator(7.0F);
		this.shakeAnimation.setInterpolator(this.shakeInterpolator);
	}

	void startVibrate() {
		// The 100 ms delay lets the screen finish resuming before vibration starts.
		this.handler.sendEmptyMessageDelayed(msgStart, 100L);
	}
}
