/*
 * Runs an interactive sensor check: it looks up the light, proximity, accelerometer, gyroscope and
 * magnetic field sensors, marks each as unsupported or waiting, and registers itself as listener
 * for those present. As readings arrive, onSensorChanged updates the status rows. Light and
 * proximity pass only after a cover-then-uncover or near-then-far sequence, latched in
 * lightDetectOK and approachDetectOK. Once both flags are true, showResultActivity opens
 * SensorDetectResultActivity with a success result and closes this screen. The confirm button
 * reports failure instead, and onDestroy unregisters every sensor that was found.
 */
package com.talletia.handservice.develop.ui.detect.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

/**
 * Acts as its own click and sensor listener, so events from every registered sensor arrive in
 * onSensorChanged on this instance and are told apart by sensor type.
 */
public class SensorDetectActivity extends SuperActivity implements View.OnClickListener, SensorEventListener {
	public static String TAG = "SensorDetectActivity";
	private ImageView backButton;
	private TextView title;
	private LinearLayout buttonEnsure;
	private TextView name;
	LinearLayout sensorStep;
	LinearLayout stepLayout;
	// 接近传感器与光线传感器
	SensorManager sensorManager = null;
	/**
	 * Each sensor field stays null when the device has no sensor of that type; init and onDestroy
	 * both test for null before registering or unregistering.
	 */
	Sensor lightSensor = null;
	Sensor approachSensor = null;
	Sensor gravitySensor = null;
	private TextView lightSensorStatus;
	private TextView approachSensorStatus;
	private TextView gravitySensorStatus;
	private TextView spinSensorStatus;
	private TextView geomagnetismSensorStatus;
	private TextView lightSensorTag;
	private TextView approachSensorTag;
	private TextView gravitySensorTag;
	private TextView spinSensorTag;
	private TextView geomagnetismSensorTag;
	Sensor spinSensor = null;
	Sensor geomagnetismSensor = null;
	//是否一键检测
	public boolean isOneKeyDetect = false;
	//是否已启动检测结果Acitvity
	public  boolean isAlreadyStartResultActivity = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置为无标题显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come before the content view is set, because Android
		// rejects window feature requests once content has been added.
		setContentView(R.layout.sensor_detect_layout);
		// Read before init because init picks layout visibility from this flag; a missing extra
		// counts as standalone mode.
		isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
		init();
	}

	/**
	 * Views are bound before any sensor is registered, since sensor callbacks write straight into
	 * these TextViews.
	 */
	public void init() {
		backButton = (ImageView) findViewById(R.id.back_image);
		title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.sensor_title));
		title.setTextSize(20);
		name = (TextView) findViewById(R.id.sensor_detect_name);
		sensorStep = (LinearLayout) findViewById(R.id.sensor_detect_name_layout);
		stepLayout = (LinearLayout) findViewById(R.id.step_layout);
		// Both modes hide the step-name row, but only standalone mode removes the step layout
		// entirely.
		if (isOneKeyDetect) {
			sensorStep.setVisibility(View.INVISIBLE);
		} else {
			stepLayout.setVisibility(View.GONE);
			sensorStep.setVisibility(View.INVISIBLE);
		}

		backButton.setOnClickListener(this);
		buttonEnsure = (LinearLayout) findViewById(R.id.sensor_button_layout);
		buttonEnsure.setOnClickListener(this);
		lightSensorStatus = (TextView) findViewById(R.id.light_detect_status);
		approachSensorStatus = (TextView) findViewById(R.id.approach_detect_status);
		gravitySensorStatus = (TextView) findViewById(R.id.gravity_detect_status);
		spinSensorStatus = (TextView) findViewById(R.id.spinningtop_detect_status);
		geomagnetismSensorStatus = (TextView) findViewById(R.id.geomagnetism_detect_status);
		lightSensorTag = (TextView) findViewById(R.id.light_detect);
		approachSensorTag = (TextView) findViewById(R.id.approach_detect);
		gravitySensorTag = (TextView) findViewById(R.id.gravity_detect);
		spinSensorTag = (TextView) findViewById(R.id.spinningtop_detect);
		geomagnetismSensorTag = (TextView) findViewById(R.id.geomagnetism_detect);

		// For each sensor type, a missing sensor shows the not-supported text and gets no
		// listener; a present one is registered at the normal delay.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (lightSensor == null) {
			lightSensorStatus.setText(getString(R.string.sensor_status_not_support));
		} else {
			lightSensorStatus
					.setText(getString(R.string.lightsensor_status_wait_operation));
			sensorManager
					.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		approachSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (approachSensor == null) {
			// With no proximity sensor, its check counts as passed up front, so a finished light
			// check alone satisfies showResultActivity. With no light sensor, lightDetectOK never
			// becomes true, so this screen can only be left through its buttons.
			approachDetectOK = true;
			approachSensorStatus.setText(getString(R.string.sensor_status_not_support));
		} else {
			approachSensorStatus
					.setText(getString(R.string.lightsensor_status_wait_operation));
			sensorManager.registerListener(this, approachSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (gravitySensor == null) {
			gravitySensorStatus.setText(getString(R.string.sensor_status_not_support));
		} else {
			// Motion and magnetic sensors show OK at once; onSensorChanged may later switch them
			// to the exception text.
			gravitySensorStatus
					.setText(getString(R.string.sensor_status_ok));
			sensorManager.registerListener(this, gravitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		spinSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (spinSensor == null) {
			spinSensorStatus.setText(getString(R.string.sensor_status_not_support));
		} else {
			spinSensorStatus.setText(getString(R.string.sensor_status_ok));
			sensorManager.registerListener(this, spinSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		geomagnetismSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (geomagnetismSensor == null) {
			geomagnetismSensorStatus.setText(getString(R.string.sensor_status_not_support));
		} else {
			geomagnetismSensorStatus
					.setText(getString(R.string.sensor_status_ok));
			sensorManager.registerListener(this, geomagnetismSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image: {
			finish();
			break;
		}
		// Pressing confirm is the path for a failed check. In one-key mode it records a problem
		// entry (the result label plus the exception label) with DetectController and returns
		// without finishing here. In standalone mode it opens the result screen with sensor_result
		// false.
		case R.id.sensor_button_layout: {
			if (isOneKeyDetect) {
				String[] detectResultStr = new String[] {getString(R.string.sensor_detect_result_ok),
						getString(R.string.sensor_status_exception) };
				DetectController.getInstance().addProblemDetectData(detectResultStr);
				DetectController.getInstance().setDetectIndex(this, 265);
				return;
			}
			Intent intent = new Intent(this, SensorDetectResultActivity.class);
			if (isOneKeyDetect) {
				intent.putExtra("onekey_detect",true);
			}
			intent.putExtra("sensor_result", false);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	//光线传感器已遮挡标志
	public  boolean lightDetectResult = false;
	//接近传感器已靠近标志
	public  boolean approachDetectResult = false;

	/**
	 * Latched pass flags: once one is set, onSensorChanged ignores further readings of that
	 * sensor, so each sensor can call showResultActivity at most once.
	 */
	public boolean lightDetectOK = false;
	public boolean approachDetectOK = false;

	/**
	 * Called after each light or proximity pass, and does nothing until both flags are true. It
	 * then opens the result screen with sensor_result true and finishes, so going back from the
	 * result does not return here.
	 */
	public void showResultActivity() {
        Log.i(TAG, "showResultActivity lightDetectOK-->" + lightDetectOK
                + " //approachDetectOK-->" + approachDetectOK);
		if( lightDetectOK && approachDetectOK ){
			Intent intent = new Intent(this, SensorDetectResultActivity.class);
			if (isOneKeyDetect) {
				intent.putExtra("onekey_detect",true);
			}
			intent.putExtra("sensor_result", true);
			startActivity(intent);

			finish();
		}




	}

	/**
	 * Counts the proximity readings of this screen.
	 */
	private int approachSensorCount = 0;
	/**
	 * Starts at a value no real reading equals, so the first accepted proximity reading always
	 * counts as a change.
	 */
	private float approachSensorValue = (float) -0.5;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A light reading at or below 10 marks the sensor covered, and the first later reading
		// above 10 completes the check. Example: readings 250, 5, 300 give no change, then
		// covered, then OK. A reading above 10 before any cover leaves the state as it is.
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			if(lightDetectOK){
				return;
			}
		
			float[] values = event.values;
			Log.e(TAG, "light values[0]=" + values[0]);
			if (values[0] <= 10.0) {

				lightSensorStatus.setText(getString(R.string.lightsensor_status_cover));
				lightSensorStatus.setTextColor(getResources().getColor(R.color.sensor_success_color));

				lightDetectResult = true;
			} else {
				if(lightDetectResult){
					lightDetectOK = true;
					lightSensorStatus
							.setText(getString(R.string.sensor_status_ok));
					lightSensorStatus.setTextColor(getResources().getColor(R.color.sensor_success_color));
					lightSensorTag.setTextColor(getResources().getColor(R.color.white));
					lightSensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
					showResultActivity();
				}
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if(approachDetectOK){
				return;
			}
			
			float[] values = event.values;
			Log.e(TAG, "proximity values[0]=" + values[0]);

			// Readings above 100 are dropped before counting or comparing, and they do not update
			// approachSensorValue.
			if(values[0] > 100){
				return;
			}
			
			// Every accepted reading is counted, even a repeat of the previous value. A repeat
			// skips the branch below.
			approachSensorCount++;
			
			// Example with a maximum range of 5: readings 5, 0, 0, 5 give no change (far before
			// any near), then near, then a skipped repeat, then OK.
			if( (approachSensorValue != values[0])  ){
				// A reading below the sensor's maximum range means near, and a later reading at
				// the maximum range after a near means passed. A far reading before any near
				// does nothing.
				if(values[0] < event.sensor.getMaximumRange()){
					approachSensorStatus
							.setText(getString(R.string.approachsensor_status_approach));
					approachSensorStatus.setTextColor(getResources().getColor(R.color.sensor_success_color));
					approachDetectResult = true;
				}
				else {
					if(approachDetectResult ){
						approachDetectOK = true;
						approachSensorStatus
								.setText(getString(R.string.sensor_status_ok));
						approachSensorStatus.setTextColor(getResources().getColor(R.color.sensor_success_color));
						approachSensorTag.setTextColor(getResources().getColor(R.color.white));
						approachSensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
						showResultActivity();
					}
				}
			}

			// Stored after the comparison, so the next reading is compared with this one.
			approachSensorValue = values[0];
		}

		// Accelerometer, gyroscope and magnetic field share one rule, applied on every event
		// without latching. All three axes exactly zero shows the exception text with neutral tag
		// colors; any other reading shows OK with success colors.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			if((event.values[0]==0.0)&&(event.values[1]==0.0)&&(event.values[2]==0.0)) {
				gravitySensorStatus.setText(getString(R.string.sensor_status_exception));
				gravitySensorTag.setTextColor(getResources().getColor(R.color.sensor_normal_color));
				gravitySensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_normal_backgournd));
			} else{
				gravitySensorStatus
						.setText(getString(R.string.sensor_status_ok));
				gravitySensorStatus.setTextColor(getResources().getColor(R.color.sensor_success_color));
				gravitySensorTag.setTextColor(getResources().getColor(R.color.white));
				gravitySensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

			if((event.values[0]==0.0)&&(event.values[1]==0.0)&&(event.values[2]==0.0)) {
				spinSensorStatus.setText(getString(R.string.sensor_status_exception));
				spinSensorTag.setTextColor(getResources().getColor(R.color.sensor_normal_color));
				spinSensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_normal_backgournd));
			} else{
				spinSensorStatus
						.setText(getString(R.string.sensor_status_ok));
				spinSensorStatus.setTextColor(getResources().getColor(R.color.sensor_success_color));
				spinSensorTag.setTextColor(getResources().getColor(R.color.white));
				spinSensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			if((event.values[0]==0.0)&&(event.values[1]==0.0)&&(event.values[2]==0.0)) {
				geomagnetismSensorStatus.setText(getString(R.string.sensor_status_exception));
				geomagnetismSensorTag.setTextColor(getResources().getColor(R.color.sensor_normal_color));
				geomagnetismSensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_normal_backgournd));
			} else{
				geomagnetismSensorStatus
						.setText(getString(R.string.sensor_status_ok));
				geomagnetismSensorStatus.setTextColor(getResources().getColor(R.color.sensor_success_color));
				geomagnetismSensorTag.setTextColor(getResources().getColor(R.color.white));
				geomagnetismSensorTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters each sensor that was found, and swallows any exception from the manager so
		// super.onDestroy still runs.
		try{
			if(null!=lightSensor){
				sensorManager.unregisterListener(this,
						lightSensor);
			}
			if(null!=approachSensor){
				sensorManager.unregisterListener(this,
						approachSensor);
			}
			if( null != gravitySensor){
				sensorManager.unregisterListener(this,
						gravitySensor);
			}
			if( null != spinSensor){
				sensorManager.unregisterListener(this,
						spinSensor);
			}
			if( null != geomagnetismSensor){
				sensorManager.unregisterListener(this,
						geomagnetismSensor);
			}
		}catch(Exception e){
			
		}
		super.onDestroy();
	}
	
	
}
