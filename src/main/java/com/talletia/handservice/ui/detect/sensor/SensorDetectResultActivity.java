/*
 * Shows the outcome of the sensor check. onCreate reads the "onekey_detect" and "sensor_result"
 * extras before initViews, which uses them to choose the success or failure title, text and icon
 * and whether to show the step bar. The Next button either records the outcome with DetectManager
 * and moves on to the next check, or just closes the screen.
 */
package com.talletia.handservice.ui.detect.sensor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class SensorDetectResultActivity extends BaseActivity2 implements
		View.OnClickListener {
	private ImageView backButton;
	private TextView titleView, nextButton;
	LinearLayout containerLayout;

	private ImageView resultIcon;
	private TextView resultTitle, resultDesc;
	public boolean onekeyDetect = false;
	/**
	 * Replaced in onCreate by the "sensor_result" extra, which defaults to false, so a launch
	 * without the extra shows failure, not this initial true.
	 */
	public boolean sensorResult = true;

	public void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(getString(R.string.detect_sensor));
		resultTitle = (TextView) findViewById(R.id.sensor_result_title);
		resultDesc = (TextView) findViewById(R.id.sensor_result_desc);
		containerLayout = (LinearLayout) findViewById(R.id.containerId);
		resultIcon = (ImageView) findViewById(R.id.sensor_pass);
		nextButton = (TextView) findViewById(R.id.btn_next);
		nextButton.setText(R.string.end_detce);
		nextButton.setOnClickListener(this);
		// Standalone runs hide the step bar. One-key runs clear it before DetectManager refills
		// it, so repeated setup does not duplicate the step views.
		if (!onekeyDetect) {
			containerLayout.setVisibility(View.INVISIBLE);
		} else {
			containerLayout.setVisibility(View.VISIBLE);
			containerLayout.removeAllViews();
			DetectManager.getInstance().addStepViews(this, containerLayout);
		}

		if (sensorResult) {
			resultTitle.setText(getResources().getString(R.string.detect_success));
			resultDesc.setText(getResources().getString(R.string.sensor_detect_success_desc));
			resultIcon.setImageResource(R.drawable.success);
		} else {
			resultTitle.setText(getResources().getString(R.string.detect_failed));
			resultDesc.setText(getResources().getString(R.string.sensor_detect_failed_desc));
			resultIcon.setImageResource(R.drawable.failed);
		}

		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// In one-key mode a pass records only the skip label as a success, and a failure
			// records the skip and fail labels. Both paths then call startNextDetect with 272, so
			// the sequence continues either way. In standalone mode the screen only closes.
			if (onekeyDetect) {
				if (sensorResult) {
					String[] successRes2 = new String[] { getString(R.string.skip) };
					DetectManager.getInstance().addSuccessResult(successRes2);
					DetectManager.getInstance().startNextDetect(SensorDetectResultActivity.this, 272);
				} else {
					String[] failedRes = new String[] { getString(R.string.skip),
							getString(R.string.fail) };
					DetectManager.getInstance().addFailedResult(failedRes);
					DetectManager.getInstance().startNextDetect(SensorDetectResultActivity.this, 272);
				}
			} else {
				finish();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_approach_detect_result);
		onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
		sensorResult = getIntent().getBooleanExtra("sensor_result", false);
		this.initViews();

	}
}
