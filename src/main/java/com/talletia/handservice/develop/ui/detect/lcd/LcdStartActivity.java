/*
 * Intro screen for the color test. Next opens LcdActivity, passing on the one-key flag, and closes
 * this screen, while back and last just close it. In one-key mode a step bar is shown under the
 * same title.
 */
package com.talletia.handservice.develop.ui.detect.lcd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class LcdStartActivity extends SuperActivity implements OnClickListener {
	/**
	 * False unless the launching intent carries onekey_detect as true; toNext copies it forward
	 * only when set.
	 */
	private boolean onKeyDetect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lcd_start_layout);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.button_next:
			toNext();
			// finish runs after startActivity, so this screen is not left under the test, and
			// backing out of the test does not return here.
			finish();
			break;
		case R.id.button_last:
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
				onKeyDetect = intent.getBooleanExtra("onekey_detect", false);
			}
		}

		if (onKeyDetect) {
			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText(getString(R.string.hd_lcd_title));
			LinearLayout steplLayout = (LinearLayout) findViewById(R.id.step_layout);
			steplLayout.setVisibility(View.VISIBLE);
		} else {
			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText(getString(R.string.hd_lcd_title));
		}
		ImageView backImageView = (ImageView) findViewById(R.id.back_image);
		backImageView.setOnClickListener(this);

		TextView nextBtn = (TextView) findViewById(R.id.button_next);
		nextBtn.setOnClickListener(this);

		TextView lastBtn = (TextView) findViewById(R.id.button_last);
		lastBtn.setOnClickListener(this);
	}

	void toNext() {
		Intent intent = new Intent(LcdStartActivity.this, LcdActivity.class);
		// The extra is only added when true, and LcdActivity reads its absence as false, so both
		// cases agree.
		if (onKeyDetect) {
			intent.putExtra("onekey_detect", true);
		}
		startActivity(intent);
	}
}
