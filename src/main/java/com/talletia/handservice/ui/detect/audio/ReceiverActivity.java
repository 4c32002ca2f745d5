/*
 * Earpiece check. onCreate shows the hint and builds a RingTester in receiver mode on the shared
 * handler. onResume and onPause resume and pause the ringer together with a phone-state and
 * outgoing-call receiver. The yes and no views report the verdict: in one-key mode it is stored in
 * DetectManager and the next step started; otherwise ResultActivity opens with module 1. The
 * activity finishes after reporting in both cases.
 */
package com.talletia.handservice.ui.detect.audio;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class ReceiverActivity extends BaseActivity2 implements View.OnClickListener {
	int percent;
	private LinearLayout stepLayout;
	/**
	 * Set in every onPause; nothing in this class clears it.
	 */
	public boolean paused = false;
	private ImageView hdImg;
	RoundProgressBar progressBar;
	public boolean oneKeyDetect = false;
	RingTester ringer;

	Handler handler = new ReceiverHandler(this);

	private BroadcastReceiver callReceiver = new ReceiverCallReceiver(this);

	private void registerCallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		registerReceiver(this.callReceiver, intentFilter);
	}

	/**
	 * Like the other audio screens, a failed unregister is caught, but here its stack trace is
	 * printed.
	 */
	private void unregisterCallReceiver() {
		try {
			unregisterReceiver(this.callReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each verdict is reported first and the activity finishes afterwards, so ResultActivity or
	 * the next step is already started when this screen closes.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close_btn:
				finish();
				return;
			case R.id.error_view:
				setDetectResult(false);
				finish();
				return;
			case R.id.ok_view:
				setDetectResult(true);
				finish();
				return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.activity_receiver);
		Intent intent = getIntent();
		if (!(intent == null || !intent.hasExtra("onekey_detect"))) {
			this.oneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
		}
		this.stepLayout = findViewById(R.id.step_layout);
		String title = getString(R.string.recevier_test_name);
		if (!this.oneKeyDetect) {
			this.stepLayout.setVisibility(4);
		} else {
			this.stepLayout.setVisibility(View.VISIBLE);
			this.stepLayout.removeAllViews();
			DetectManager.getInstance().showSteps(this, this.stepLayout);
		}
		((TextView) findViewById(R.id.bar_title_textview)).setText(title);
		((ImageView) findViewById(R.id.close_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.test_name)).setText(getString(R.string.recevier_test_name));
		((TextView) findViewById(R.id.test_desc)).setText(getString(R.string.receiver_test_hint));
		TextView sbt = (TextView) findViewById(R.id.ok_view);
		TextView fbt = (TextView) findViewById(R.id.error_view);
		sbt.setOnClickListener(this);
		fbt.setOnClickListener(this);
		sbt.setText(getString(R.string.yes));
		fbt.setText(getString(R.string.no));
		this.hdImg = findViewById(R.id.hd_img);
		this.hdImg.setImageResource(R.drawable.hd_receiver_1);
		this.progressBar = findViewById(R.id.record_progressBar);
		this.progressBar.setVisibility(View.VISIBLE);
		this.ringer = new RingTester(getApplicationContext(), this.handler);
		// The ringer is only set up here. onResume, which runs right after onCreate, resumes it.
		this.ringer.initForReceiver();
	}

	protected void onDestroy() {
		this.ringer.stopReceiver();
		super.onDestroy();
	}

	/**
	 * Runs on first start as well, so the receiver is registered on every resume and unregistered
	 * on every pause.
	 */
	protected void onResume() {
		this.ringer.resume();
		registerCallReceiver();
		super.onResume();
	}

	protected void onPause() {
		this.ringer.pause();
		unregisterCallReceiver();
		this.paused = true;
		super.onPause();
	}

	/**
	 * Outside one-key mode, ResultActivity gets module 1, which its case 1 shows as
	 * receiver_result. In one-key mode the success or failed word is built into
	 * one_key_receiver_result, stored under receiver_test_name, and startNext(this, 259) moves on.
	 */
	void setDetectResult(boolean detectSuccess) {
		if (!this.oneKeyDetect) {
			toResult(detectSuccess);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("DETECT_RESULT", detectSuccess);
			intent.putExtra("MODULE_NAME", 1);
			startActivity(intent);
			return;
		}
		int descId;
		if (detectSuccess) {
			descId = R.string.success;
		} else {
			descId = R.string.failed;
		}
		String desc = getString(R.string.one_key_receiver_result, new Object[]{getResources().getString(descId)});
		String[] detectResult = {getString(R.string.receiver_test_name), desc};
		if (detectSuccess) {
			DetectManager.getInstance().addSuccessResult(detectResult);
		} else {
			DetectManager.getInstance().addFailResult(detectResult);
		}
		DetectManager.getInstance().startNext(this, 259);
	}

	void toResult(boolean result) {
	}
}
