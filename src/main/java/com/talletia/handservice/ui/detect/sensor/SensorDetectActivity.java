/*
 * Runs the sensor check. It registers a listener for each of the light, proximity, accelerometer,
 * gyroscope and magnetic sensors that the device has, and shows a live status for each in its row.
 * onSensorChanged waits for the light reading to drop to a covered level and then rise again, and
 * for the proximity reading to go near and then back. Only those two flags, lightDetectOk and
 * proximityDetectOk, lead showResultIfDone to open the result screen with a pass. The Next button
 * instead reports a failure, either to DetectManager in one-key mode or to the result screen. The
 * listeners are unregistered in onDestroy.
 */
package com.talletia.handservice.ui.detect.sensor;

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
import com.talletia.handservice.util.SystemInfo;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class SensorDetectActivity extends BaseActivity2 implements View.OnClickListener, SensorEventListener {
    public static String TAG = "SensorDetectActivity";
    private ImageView backButton;
    private TextView titleView, nextButton;

    private View lightRow, proximityRow, accelRow, gyroRow, magneticRow;
    private TextView lightResult, proximityResult, accelResult, gyroResult, magneticResult;
    private TextView accelStatus, gyroStatus, accelIndicator, magneticStatus, magneticIndicator;
    /**
     * Counts the proximity readings at or below 100; its parity picks near or away. It is static,
     * so every instance shares it, which is why onCreate resets it to 0 before any listener is
     * registered.
     */
    private static int proximityToggles = 0;
    LinearLayout containerLayout;

    SensorManager sensorManager = null;
    Sensor lightSensor = null;
    Sensor proximitySensor = null;
    Sensor accelSensor = null;
    Sensor gyroSensor = null;
    Sensor magneticSensor = null;

    /**
     * Read from the "onekey_detect" extra in onCreate. When true, the step bar is shown and
     * outcomes go to DetectManager instead of a standalone result.
     */
    public boolean onekeyDetect = false;

    /**
     * The near flags record that the first half of each gesture (cover, approach) was seen. The Ok
     * flags record that the gesture finished, or that the sensor is missing; both Ok flags must be
     * true before the result screen opens.
     */
    public boolean lightNear = false;
    public boolean proximityNear = false;
    public boolean lightDetectOk = false;
    public boolean proximityDetectOk = false;

    // 是否为光感阈值放宽到 60 的机型
    private boolean isSpecialModel() {
        // A null model counts as not special, so the strict threshold of 10 applies.
        String model = SystemInfo.getProductModel();
        return model != null && (model.contains("P855A01") || model.contains("P725A11"));
    }

    public void initViews(){
        backButton = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.header_title);
        titleView.setText(getString(R.string.detect_sensor));
        containerLayout = findViewById(R.id.containerId);
        // In one-key mode the container is cleared before DetectManager fills it, so the step
        // views are not added twice; otherwise it stays INVISIBLE and keeps its space in the
        // layout.
        if(onekeyDetect){
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.removeAllViews();
            DetectManager.getInstance().addStepViews(this, containerLayout);
        } else {
            containerLayout.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        lightRow = findViewById(R.id.light_row);
        proximityRow = findViewById(R.id.kjjl_row);
        accelRow = findViewById(R.id.als_row);
        gyroRow = findViewById(R.id.lcd_row);
        magneticRow = findViewById(R.id.bglx_row);

        lightResult = findViewById(R.id.cgqglx);
        proximityResult = findViewById(R.id.cgqqlx);
        accelResult = findViewById(R.id.cgqg3);
        gyroResult = findViewById(R.id.cgqyll);
        magneticResult = findViewById(R.id.cgqyt);

        accelStatus = findViewById(R.id.cgqg2);
        gyroStatus = findViewById(R.id.cgyqll2);
        magneticStatus = findViewById(R.id.cgqyt2);
        magneticIndicator = findViewById(R.id.cgqskyll2);
        accelIndicator = findViewById(R.id.cgqg4);
        // Each sensor follows the same pattern: if missing, show not_support and hide its row; if
        // present, set an initial status and register this activity at SENSOR_DELAY_NORMAL. All
        // readings then arrive in onSensorChanged.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor == null) {
            // 没有光感距离传感器则认为检查OK，不影响下一步测试
            lightDetectOk = true;
            lightResult.setText(getString(R.string.not_support));
            lightRow.setVisibility(View.GONE);
        } else {
            lightResult.setText(getString(R.string.inspecting));
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor == null) {
            // 若无距离传感器则认为检查OK，不影响后续测试
            proximityDetectOk = true;
            proximityResult.setText(getString(R.string.not_support));
            proximityRow.setVisibility(View.GONE);
        } else {
            proximityResult.setText(getString(R.string.inspecting));
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The motion and field sensors show ok as soon as they are found; their first all-zero
        // reading in onSensorChanged can switch the text to fail. They never touch the Ok flags,
        // so they do not gate the pass.
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelSensor == null) {
            accelResult.setText(getString(R.string.not_support));
            accelRow.setVisibility(View.GONE);
        } else {
            accelResult.setText(getString(R.string.ok));
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroSensor == null) {
            gyroResult.setText(getString(R.string.not_support));
            gyroRow.setVisibility(View.GONE);
        } else {
            gyroResult.setText(getString(R.string.ok));
            sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticSensor == null) {
            magneticResult.setText(getString(R.string.not_support));
            magneticRow.setVisibility(View.GONE);
        } else {
            magneticResult.setText(getString(R.string.ok));
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    public void showResultIfDone() {
        // Called after each Ok flag is set; it is a no-op until both are true. With both set, it
        // opens the result screen with sensor_result true and finishes this screen, so the pass is
        // shown at most once per instance.
        Log.i(TAG, "showResultActivity lightDetectOK-->" + lightDetectOk + " //approachDetectOK-->" + proximityDetectOk);
        if (lightDetectOk && proximityDetectOk) {
            Intent intent = new Intent(SensorDetectActivity.this, SensorDetectResultActivity.class);
            if (onekeyDetect){
                intent.putExtra("onekey_detect", true);
            }
            intent.putExtra("sensor_result", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Next acts as giving up. In one-key mode it records a skip/fail pair with
                // DetectManager and moves on, passing 272 to startNextDetect. Otherwise it opens
                // the result screen with sensor_result false.
                if(onekeyDetect){
                    String[] failedRes = new String[]{getString(R.string.skip),getString(R.string.fail)};
                    DetectManager.getInstance().addFailedResult(failedRes);
                    DetectManager.getInstance().startNextDetect(SensorDetectActivity.this, 272);
                } else{
                    Intent intent = new Intent(SensorDetectActivity.this, SensorDetectResultActivity.class);
                    if (onekeyDetect){
                        intent.putExtra("onekey_detect", true);
                    }
                    intent.putExtra("sensor_result", false);
                    startActivity(intent);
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
        setContentView(R.layout.activity_sensor_detect);
        onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        // Must run before initViews registers the listeners, or a count left over from an earlier
        // run would shift the near/away parity.
        proximityToggles = 0;
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        // Only sensors that were found were registered, so only those are unregistered. Any
        // exception is caught so that super.onDestroy still runs.
        try {
            if (lightSensor != null) {
                sensorManager.unregisterListener(this, lightSensor);
            }
            if (proximitySensor != null) {
                sensorManager.unregisterListener(this, proximitySensor);
            }
            if(accelSensor != null) {
                sensorManager.unregisterListener(this, accelSensor);
            }
            if(gyroSensor != null){
                sensorManager.unregisterListener(this, gyroSensor);
            }
            if(magneticSensor != null){
                sensorManager.unregisterListener(this, magneticSensor);
            }
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    /**
     * Starts below 0, so a first proximity reading of 0 or more always counts as a change.
     */
    private float lastProximity = -0.5f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Once lightDetectOk is set, further light readings are ignored. A low reading marks it
        // covered; the first reading above the threshold after that completes the check. A high
        // reading before any cover changes nothing.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            if(lightDetectOk){
                return;
            }
            float[] values = event.values;
            Log.e(TAG, "light values[0]=" + values[0]);
            // For example, readings 300, 8, 150 give no change, then blocked, then ok. On the
            // listed models a reading of 45 also counts as covered, while elsewhere it would not.
            if (values[0] <= 10 || (isSpecialModel() && values[0] <= 60)) {
                lightResult.setText(getString(R.string.light_blocked));
                lightResult.setTextColor(getResources().getColor(R.color.green));
                lightNear = true;

            } else if (lightNear) {
                lightDetectOk = true;
                lightResult.setText(getString(R.string.ok));
                lightResult.setTextColor(getResources().getColor(R.color.green));
                showResultIfDone();
            }
        }

        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if(proximityDetectOk) return;
            float[] values = event.values;
            Log.e(TAG, "proximity values[0]=" + values[0]);

            // A reading above 100 returns before the counter, so it neither flips the parity nor
            // updates lastProximity.
            if(values[0] > 100) {
                // 特殊处理，忽略较大值
                return;
            }
            // Example from a fresh start: reading 0 makes the count 1, differs from -0.5, is odd,
            // so the row shows near. Reading 5 makes the count 2, differs, is even with
            // proximityNear set, so it passes. A repeated value still raises the count but is
            // skipped, which shifts the parity for the next change.
            proximityToggles++;
            if (lastProximity != values[0]) {
                if (proximityToggles % 2 == 1) {
                    proximityResult.setText(getString(R.string.approach));
                    proximityResult.setTextColor(getResources().getColor(R.color.orange2));
                    proximityNear = true;
                } else if (proximityNear) {
                    proximityDetectOk = true;
                    proximityResult.setText(getString(R.string.ok));
                    proximityResult.setTextColor(getResources().getColor(R.color.green));
                    showResultIfDone();
                }
            }
            // Updated on every reading that passes the > 100 filter, so the next reading is
            // compared with the latest value, not the last change.
            lastProximity = values[0];
        }
        //accelerometer
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {//加速度传感器
            float[] values = event.values;
            // An all-zero x/y/z triple is taken as a dead sensor and shows fail. Any nonzero axis
            // shows ok, and a later good reading turns a fail back to ok.
            if (values[0] == 0 && values[1] == 0 && values[2] == 0) {
                accelResult.setText(getString(R.string.fail));
                accelResult.setTextColor(getResources().getColor(R.color.orange1));
            } else {
                accelResult.setText(getString(R.string.ok));
                accelResult.setTextColor(getResources().getColor(R.color.green));
            }
        }
        //gyroscope
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            float[] values = event.values;
            if (values[0] == 0 && values[1] == 0 && values[2] == 0) {
                gyroResult.setText(getString(R.string.fail));
            } else {
                gyroResult.setText(getString(R.string.ok));
                gyroResult.setTextColor(getResources().getColor(R.color.green));
            }
        }
		//magnetic
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {//地磁场传感器
            float[] values = event.values;
            if (values[0] == 0 && values[1] == 0 && values[2] == 0) {
                magneticResult.setText(getString(R.string.fail));
                magneticResult.setTextColor(getResources().getColor(R.color.orange1));
            } else {
                magneticResult.setText(getString(R.string.ok));
                magneticResult.setTextColor(getResources().getColor(R.color.green));
            }
        }
    }


    /**
     * Accuracy changes are ignored; only the readings drive the check.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
