/*
 * Shows the touchscreen result screen. By default it keeps the layout's own result content. Only
 * when the intent carries DetectTouchActivity.RESULT_EXTRA set to false does onCreate swap in the
 * failure title, description and icon. The header is set to the touch check label, the Next and
 * back buttons get their listeners, and initsetpImg then reads the one-key flag and shows or hides
 * the step bar.
 */
package com.talletia.handservice.ui.detect.touch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class DetectTouchResultActivity extends BaseActivity2 {

	private TextView titleView;

	private ImageView resultIcon;

	public boolean onekeyDetect = false;

	private void initsetpImg() {

		// Reads the flag again on its own, so this method gives the same result whether or not
		// onCreate set the field first.
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("onekey_detect")) {
			onekeyDetect = this.getIntent().getBooleanExtra("onekey_detect",
					false);
		}
		LinearLayout containerLayout = (LinearLayout) findViewById(R.id.touch_result_containerId);
		
		// One-key runs empty the container before DetectManager adds the step views; standalone
		// runs leave it INVISIBLE.
		if (onekeyDetect) {
			containerLayout.setVisibility(View.VISIBLE);
			containerLayout.removeAllViews();
			DetectManager.getInstance().addStepViews(this, containerLayout);
		} else {
			containerLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_touchscreen_result);

		Intent intent = getIntent();
		resultIcon = (ImageView) findViewById(R.id.touch_result_icon);

		if (intent != null && intent.hasExtra("onekey_detect")) {
			onekeyDetect = this.getIntent().getBooleanExtra("onekey_detect",
					false);
		}
		// The default of true means a missing extra leaves the success content in place; only an
		// explicit false shows the failure text and icon.
		if (intent != null && !(intent.getBooleanExtra(
				DetectTouchActivity.RESULT_EXTRA, true))) {
			TextView resultTitle = (TextView) findViewById(R.id.touch_result_title);
			resultTitle.setText(R.string.touch_detect_failed);
			TextView resultDesc = (TextView) findViewById(R.id.touch_result_desc);
			resultDesc.setText(R.string.detect_failed);
			resultIcon.setImageResource(R.drawable.failed);
		}


		String xf1 = getString(R.string.touch_screen_check);
		TextView resultHeader = (TextView) findViewById(R.id.header_title);
		resultHeader.setText(xf1);

		// Despite the field name, this is the Next button; it is relabelled and given a
		// ResultNextListener.
		titleView = findViewById(R.id.btn_next);
		titleView.setText(R.string.touch_end_detect);
		titleView.setOnClickListener(new ResultNextListener(this));


		ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new ResultBackListener(this));
		
		this.initsetpImg();

	}

	/**
	 * Whatever the value of passed, this records the touch check label with the disable label as a
	 * success entry in DetectManager.
	 */
	void setDetectResult(boolean passed) {
		String[] disableRes = new String[] { getString(R.string.touch_screen_check),
											getString(R.string.disable) };
		 DetectManager.getInstance().addSuccessResult(disableRes);
	}

}
