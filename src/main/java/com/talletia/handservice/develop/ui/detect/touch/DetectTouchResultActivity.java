/*
 * Shows the outcome of the touch test. A false DETECT_TOUCH_RESULT extra switches the screen to
 * the failure tip and image, and an absent extra counts as a pass. In one-key mode the Next button
 * records a pass with DetectController and hands over to the next step, and the step indicator
 * marks step 4 as current. Otherwise Next and the back image simply close the screen.
 */
package com.talletia.handservice.develop.ui.detect.touch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class DetectTouchResultActivity extends SuperActivity {

	private ImageView imageview;

	private TextView textview_next;

	public boolean isOneKeyDetect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detect_touch_result);
		Intent intent = getIntent();
		imageview = (ImageView) findViewById(R.id.image_view);
		if (intent != null) {
			if (intent.hasExtra("onekey_detect")) {
				isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect",
						false);
			}
		}
		if (intent != null) {
			// Defaults to true, so the poller's intent, which omits this extra, shows the success
			// screen.
			if (!intent.getBooleanExtra(
					DetectTouchActivity.DETECT_TOUCH_RESULT, true)) {
				TextView tips = (TextView) findViewById(R.id.detect_result_tip);
				tips.setText(R.string.touch_test_fail);
				TextView congratulation = (TextView) findViewById(R.id.congratulation);
				congratulation.setVisibility(View.GONE);
				imageview.setImageResource(R.drawable.detect_information);
			}
		}

		// 设置标题
		String title = this.getString(R.string.touch_test_name);
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(title);

		textview_next = (TextView) findViewById(R.id.next);
		textview_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shown touch screen opens this activity in one-key mode only from its poller
				// after 76 cells, so a pass is recorded here without a further check.
				if (isOneKeyDetect) {
					setDetectResult(true);
					DetectController.getInstance()
							.setDetectIndex(DetectTouchResultActivity.this,
									263);
					finish();
				} else {
					finish();
				}
			}
		});
		ImageView imageBack = (ImageView) findViewById(R.id.back_image);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initsetpImg();
	}

	/**
	 * Records a normal entry made of the touch test name and the hd_vibrator_ok string.
	 */
	void setDetectResult(boolean flg) {
		String[] result = { getString(R.string.touch_test_name),
				getString(R.string.hd_vibrator_ok), };
		DetectController.getInstance().addNormalDetectData(result);
	}

	/**
	 * Like the touch screen's step setup, but it also reveals the step text and sets it to step4.
	 */
	private void initsetpImg() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("onekey_detect")) {
				isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect",
						false);
			}
		}
		if (isOneKeyDetect) {
			TextView textStep = (TextView) findViewById(R.id.touch_detect_result_step);
			textStep.setVisibility(View.VISIBLE);
			LinearLayout imgLayout = (LinearLayout) findViewById(R.id.touch_step_layout_stepImg);
			imgLayout.setVisibility(View.VISIBLE);
			ImageView step1 = (ImageView) findViewById(R.id.hd_step_1);
			ImageView step2 = (ImageView) findViewById(R.id.hd_step_2);
			ImageView step3 = (ImageView) findViewById(R.id.hd_step_3);
			ImageView step4 = (ImageView) findViewById(R.id.hd_step_4);
			step1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dot_history));
			step2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dot_history));
			step3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dot_history));
			step4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dot_present));
			textStep.setText(getString(R.string.step4));
		}
	}

}
