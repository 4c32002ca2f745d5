/*
 * Shows the verdict step after the color test, where the user taps normal, exception or again. In
 * one-key mode the choice is stored in DetectController and the flow moves on through
 * setDetectIndex. Otherwise the first result layout is hidden and a second one shows the status
 * text and image. Again starts LcdActivity anew with the same flag and closes this screen.
 */
package com.talletia.handservice.develop.ui.detect.lcd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class LcdEndActivity extends SuperActivity implements OnClickListener {
	private boolean onKeyDetect = false;
	/**
	 * Last verdict chosen; stays false until ok is tapped, and button_next in one-key mode passes
	 * whatever it holds.
	 */
	private boolean result = false;
	LinearLayout againLayoutButton;
	LinearLayout okLayoutButton;
	LinearLayout errLayoutButton;
	RelativeLayout result1RelativeLayout;
	RelativeLayout result2RelativeLayout;
	TextView lcdDetectStatus;
	TextView lcdDetectStatusInfo;
	ImageView lcdDetectStatusImg;
	TextView buttonNext;
	TextView buttonLast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lcd_result_layout);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.lcd_button_layout_exception:
			result = false;
			if (onKeyDetect) {
				// In one-key mode setDetectResult records the answer and closes the screen; in
				// standalone mode the result is shown in place and the screen stays open.
				setDetectResult(result);
			} else {
				toResult(result);
			}
			break;
		case R.id.lcd_button_layout_ok:
			result = true;
			if (onKeyDetect) {
				setDetectResult(result);
			} else {
				toResult(result);
			}
			break;
		case R.id.lcd_button_layout_again:
			// Starts a fresh LcdActivity carrying the one-key flag, then closes this screen; that
			// test opens a new end screen when its colors run out.
			againTest();
			finish();
			break;
		case R.id.button_next:
			if (onKeyDetect) {
				setDetectResult(result);
			} else {
				finish();
			}
			break;
		case R.id.button_last:
			againTest();
			finish();
			break;
		default:
			break;
		}
	}

	void initView() {
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("onekey_detect")) {
				// Only set when the extra exists; without it the screen runs in standalone mode.
				onKeyDetect = intent.getBooleanExtra("onekey_detect", false);
			}
		}

		if (onKeyDetect) {
			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText(getString(R.string.hd_lcd_title));
			LinearLayout stepLinearLayout = (LinearLayout) findViewById(R.id.step_layout);
			// Both modes set the same title; only one-key mode shows the step bar.
			stepLinearLayout.setVisibility(View.VISIBLE);
		} else {
			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText(getString(R.string.hd_lcd_title));
		}

		againLayoutButton = (LinearLayout) findViewById(R.id.lcd_button_layout_again);
		okLayoutButton = (LinearLayout) findViewById(R.id.lcd_button_layout_ok);
		errLayoutButton = (LinearLayout) findViewById(R.id.lcd_button_layout_exception);

		ImageView backImageView = (ImageView) findViewById(R.id.back_image);
		backImageView.setOnClickListener(this);
		againLayoutButton.setOnClickListener(this);
		okLayoutButton.setOnClickListener(this);
		errLayoutButton.setOnClickListener(this);

		// These views must be found here because toResult uses them on the standalone path.
		result2RelativeLayout = (RelativeLayout) findViewById(R.id.result_2_layout);
		result1RelativeLayout = (RelativeLayout) findViewById(R.id.result_1_layout);
		lcdDetectStatus = (TextView) findViewById(R.id.lcd_detect_status);
		lcdDetectStatusInfo = (TextView) findViewById(R.id.lcd_detect_status_info);
		lcdDetectStatusImg = (ImageView) findViewById(R.id.img_result);
		buttonNext = (TextView) findViewById(R.id.button_next);
		buttonNext.setOnClickListener(this);
	}

	void againTest() {
		Intent intent = new Intent(LcdEndActivity.this, LcdActivity.class);
		if (onKeyDetect) {
			intent.putExtra("onekey_detect", true);
		}
		startActivity(intent);
	}

	void setDetectResult(boolean result) {
		String[] itemResult;

		// A passing item records just the item name; a failing one adds the exception text as a
		// second entry.
		if (result) {
			itemResult = new String[] { getString(R.string.hd_lcd) };
			DetectController.getInstance().addNormalDetectData(itemResult);
		} else {
			itemResult = new String[] { getString(R.string.hd_lcd),
					getString(R.string.hd_lcd_exception) };
			DetectController.getInstance().addProblemDetectData(itemResult);
		}
		// Hands control to DetectController with the fixed value 257, then closes.
		DetectController.getInstance().setDetectIndex(this, 257);
		finish();
	}

	void toResult(boolean result) {
		// Swaps the first result layout for the second; repeated taps just rewrite its texts and
		// image.
		result1RelativeLayout.setVisibility(View.GONE);
		result2RelativeLayout.setVisibility(View.VISIBLE);
		if (result) {
			lcdDetectStatus.setText(getString(R.string.hd_lcd_status_ok));
			lcdDetectStatusInfo
					.setText(getString(R.string.hd_lcd_status_ok_info));
			lcdDetectStatusImg.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.detect_success));
		} else {
			lcdDetectStatus.setText(getString(R.string.hd_lcd_status_err));
			lcdDetectStatusInfo
					.setText(getString(R.string.hd_lcd_status_err_info));
			lcdDetectStatusImg.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.detect_information));
		}
	}
}
