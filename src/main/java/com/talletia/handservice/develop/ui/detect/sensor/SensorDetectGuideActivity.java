/*
 * Shows the instruction page that comes before the sensor check and forwards to
 * SensorDetectActivity, passing the one-key flag on when it is set. init arranges the layout from
 * that flag. onClick either moves forward to the check or simply closes the page.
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
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class SensorDetectGuideActivity extends SuperActivity implements View.OnClickListener {

	private ImageView backButton;
	
	private TextView title;

	private TextView buttonNext;
	
	private TextView buttonLast;
	
	private TextView name;

    TextView sensorStep;
    
    LinearLayout buttonLayout;
    
    LinearLayout stepLayout;

	LinearLayout nextLayout;
	//是否一键检测
	public boolean isOneKeyDetect = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为无标题显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensor_detect_guide_layout);
		// Read before init, which uses it to choose visibility; a missing extra means standalone
		// mode.
		isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect",false);
		init();
	}

	public void init() {
		backButton = (ImageView) findViewById(R.id.back_image);
		title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.sensor_title));
        title.setTextSize(20);

        sensorStep = (TextView) findViewById(R.id.sensor_step);
        stepLayout = (LinearLayout) findViewById(R.id.step_layout);
        nextLayout = (LinearLayout) findViewById(R.id.sensor_button_next);
        nextLayout.setOnClickListener(this);

        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

		name = (TextView) findViewById(R.id.sensor_detect_name);
        // In both modes the single next row stays visible while the two-button row and the step
        // text are hidden; standalone mode also removes the step layout.
        if(isOneKeyDetect){
            nextLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            sensorStep.setVisibility(View.GONE);
        }else{
            stepLayout.setVisibility(View.GONE);
            sensorStep.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
			nextLayout.setVisibility(View.VISIBLE);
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
			Intent intent ;
			// Both the next button and the next row start the check screen and then finish this
			// page, so going back from the check does not return to the instructions.
			intent = new Intent(SensorDetectGuideActivity.this, SensorDetectActivity.class);
			if(isOneKeyDetect){
				intent.putExtra("onekey_detect",true);
			}
			startActivity(intent);
			finish();
			break;
		}
		// Going back only closes this page; nothing is recorded.
		case R.id.button_last: {
			finish();
			break;
		}
		case R.id.sensor_button_next: {
			Intent intent = new Intent(SensorDetectGuideActivity.this, SensorDetectActivity.class);
			if(isOneKeyDetect){
				intent.putExtra("onekey_detect",true);
			}
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}
}
