/*
 * Displays the outcome of the sensor check, reading sensor_result and the one-key flag from the
 * launching intent. Success and failure pick different status texts, and failure also swaps the
 * image. In one-key mode the next button and the done row report the outcome to DetectController,
 * as a normal entry on success or a problem entry on failure. In standalone mode they just close
 * the page, and the previous button reruns the check.
 */
package com.talletia.handservice.develop.ui.detect.sensor;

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

public class SensorDetectResultActivity extends SuperActivity implements View.OnClickListener {

	private ImageView backButton;
	
	private TextView title;
	
	private TextView sensorDetectStatus;
	
	private TextView sensorDetectInfo;
	
	private TextView buttonNext;
	
	private TextView buttonLast;
	
    TextView sensorStep;
   
    LinearLayout stepLayout;
    
    LinearLayout doneLayout;
    ImageView img;
    //是否一键检测
    public boolean isOneKeyDetect = false;
	//是否传感器检测通过
	public boolean isSensorDetectSuccess = true;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为无标题显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensor_detect_result_activity);
		isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
		// A missing extra reads as false, so the screen shows failure unless the caller passed
		// true; this replaces the field's initial true.
		isSensorDetectSuccess = getIntent().getBooleanExtra("sensor_result",false);
		init();
	}

	public void init() {
		backButton = (ImageView) findViewById(R.id.back_image);
		title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.sensor_title));
		
		sensorDetectStatus = (TextView) findViewById(R.id.sensor_detect_status);
		sensorDetectInfo = (TextView) findViewById(R.id.sensor_detect_status_info);
		sensorStep = (TextView) findViewById(R.id.sensor_step);
        stepLayout = (LinearLayout) findViewById(R.id.step_layout);
		img = (ImageView) findViewById(R.id.img);
		doneLayout = (LinearLayout) findViewById(R.id.sensor_done_layout);
		doneLayout.setOnClickListener(this);
        sensorStep.setVisibility(View.GONE);
        // The step layout is shown only in one-key mode, and the step text is always hidden.
        if(!isOneKeyDetect){
            stepLayout.setVisibility(View.GONE);
        }
		if(isSensorDetectSuccess){
			sensorDetectStatus.setText(getResources().getString(R.string.sensor_detect_status_success));
			sensorDetectInfo.setText(getResources().getString(R.string.sensor_detect_success));
		}else{
			sensorDetectStatus.setText(getResources().getString(R.string.sensor_detect_status_failed));
			sensorDetectInfo.setText(getResources().getString(R.string.sensor_detect_failed));
			img.setBackgroundResource(R.drawable.detect_information);
		}
        backButton.setOnClickListener(this);
         
        buttonNext = (TextView) findViewById(R.id.button_next); 
        buttonLast = (TextView) findViewById(R.id.button_last); 
        buttonNext.setOnClickListener(this);
        buttonLast.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image: {
			finish();
			break;
		}
		case R.id.button_next: {

            // Success sends only the result-ok label as normal data, while failure sends that
            // label plus the exception label as problem data. In both cases the controller is
            // given this activity and 265, and the method returns without calling finish here.
            if (isOneKeyDetect){
				if (isSensorDetectSuccess){
					String[] detectResultStr = new String[] {getString(R.string.sensor_detect_result_ok)};
					DetectController.getInstance().addNormalDetectData(detectResultStr);
					DetectController.getInstance().setDetectIndex(this, 265);
					return;
				}else{
					String[] detectResultStr = new String[] {getString(R.string.sensor_detect_result_ok),
							getString(R.string.sensor_status_exception) };
					DetectController.getInstance().addProblemDetectData(detectResultStr);
					DetectController.getInstance().setDetectIndex(this, 265);
					return;
				}
            }else{
                finish();
            }
			break;
		}
		case R.id.button_last: {
			// Restarts the live check for a retry, keeping one-key mode, and closes this result
			// page.
			Intent intent = new Intent(SensorDetectResultActivity.this, SensorDetectActivity.class);
			if(isOneKeyDetect){
				intent.putExtra("onekey_detect",true);
			}
			startActivity(intent);
			finish();
			break;
		}
		// The done row follows the same branches as the next button, so either control ends the
		// step the same way.
		case R.id.sensor_done_layout: {
			if(isOneKeyDetect){
				if (isSensorDetectSuccess){
					String[] detectResultStr = new String[] {getString(R.string.sensor_detect_result_ok)};
					DetectController.getInstance().addNormalDetectData(detectResultStr);
					DetectController.getInstance().setDetectIndex(this, 265);
					return;
				}else{
					String[] detectResultStr = new String[] {getString(R.string.sensor_detect_result_ok),
							getString(R.string.sensor_status_exception) };
					DetectController.getInstance().addProblemDetectData(detectResultStr);
					DetectController.getInstance().setDetectIndex(this, 265);
					return;
				}
			}else{
				finish();
			}
			break;
		}
		default:
			break;
		}
	}

}
