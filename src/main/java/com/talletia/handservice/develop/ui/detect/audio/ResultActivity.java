/*
 * Shows the outcome of one audio check, chosen by the MODULE_NAME extra: ringtone (0), receiver
 * (1), microphone (2) or headset (4). The headset case adds a second line for the earphone
 * microphone. Missing extras fall back to a failed result, module -1 and skip 0. Both the done
 * button and the back image only close the screen.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class ResultActivity extends SuperActivity implements OnClickListener {
	private TextView resultView;
	private TextView resultViewForEarphoneMic;
	private TextView congratulationView;
	private ImageView imageView;
	private TextView title;
	private boolean result;
	private boolean earephoneResult;
	private int modlueName;
	private int skipValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_result_layout);
		Intent intent = getIntent();
		if (intent != null) {
			result = intent.getBooleanExtra("DETECT_RESULT",
					false);
			// Any value other than 0, 1, 2 or 4 reaches the default branch, and the title and text
			// stay as the layout has them.
			modlueName = intent.getIntExtra("MODULE_NAME", -1);
			earephoneResult = intent.getBooleanExtra(
					"HEADSET_RECEIVER_STATE", false);
			skipValue = intent
					.getIntExtra("HEADSET_MIC_DETECT_SIKP", 0);
		}
		findViewById(R.id.hd_result_done).setOnClickListener(this);
		resultView = (TextView) findViewById(R.id.hd_result_tip);
		resultViewForEarphoneMic = (TextView) findViewById(R.id.hd_result_tip_for_earphone_mic);
		congratulationView = (TextView) findViewById(R.id.hd_congratulation);
		imageView = (ImageView) findViewById(R.id.image_view);
		title = (TextView) findViewById(R.id.title_text);

		ImageView imBack = (ImageView) findViewById(R.id.back_image);
		imBack.setOnClickListener(this);

		switch (modlueName) {
		case 0:
			title.setText(getString(R.string.hd_ringtone_title));
			updateResultText(result, R.string.hd_reslut_function_ringstone,
					resultView, skipValue);
			break;
		case 1:
			title.setText(getString(R.string.hd_receiver_title));
			updateResultText(result, R.string.hd_reslut_function_receiver,
					resultView, skipValue);
			break;
		case 2:
			title.setText(getString(R.string.hd_audio_title));
			updateResultText(result, R.string.hd_reslut_function_mic,
					resultView, skipValue);
			break;
		case 4:
			title.setText(getString(R.string.hd_headset_title));
			resultViewForEarphoneMic.setVisibility(View.VISIBLE);
			// The headset-state line always passes skip 0, so it shows pass or problem and never
			// undetected. Only the microphone line uses the skip extra.
			updateResultText(earephoneResult,
					R.string.hd_reslut_function_headset_state, resultView,
					0);
			updateResultText(result, R.string.hd_reslut_function_headset_mic,
					resultViewForEarphoneMic, skipValue);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills resultView with the resId format string, whose one argument is the pass, problem or
	 * undetected text. A skip of -1 gives undetected and leaves the header alone; any other value
	 * tests result. A failure also switches the shared congratulation text and image to the error
	 * state, and nothing switches them back. In the headset case, one failing line therefore marks
	 * the whole screen.
	 */
	public void updateResultText(boolean result, int resId,
			TextView resultView, int skip) {
		String resultString = null;
		// -1: not detected
		if (skip != -1) {
			if (result) {
				resultString = getString(resId,
						getString(R.string.hd_reslut_pass));
			} else {
				resultString = getString(resId,
						getString(R.string.hd_reslut_problem));
				congratulationView.setText(getString(R.string.hd_lcd_status_err));
				imageView.setImageResource(R.drawable.detect_information);
			}

		} else {
			resultString = getString(resId,
					getString(R.string.hd_result_undetect));
		}
		resultView.setText(resultString);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.hd_result_done: {
				finish();
				break;
			}
			case R.id.back_image: {
				finish();
				break;
			}
			default:
				break;
		}

	}
}
