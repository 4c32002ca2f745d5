/*
 * Shows the intro screen for the sensor check. Its Next button opens SensorDetectActivity, passing
 * the one-key flag on only when it is set, and then finishes itself, so the back stack does not
 * return here. onCreate reads the flag before initViews, because initViews uses it to decide
 * whether the step bar is filled or hidden.
 */
package com.talletia.handservice.ui.detect.sensor;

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

public class SensorDetectGuideActivity extends BaseActivity2 implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    TextView nextButton;
    LinearLayout containerLayout;

    public boolean onekeyDetect = false;

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(getString(R.string.detect_sensor));
        nextButton = (TextView) findViewById(R.id.btn_next);
        // The Next button is relabelled here, so the shared layout's default text is replaced on
        // this screen.
        nextButton.setText(R.string.inspet);
        nextButton.setOnClickListener(this);
        containerLayout = findViewById(R.id.containerId);
        // In one-key mode the container is emptied before DetectManager adds the step views; in
        // standalone mode it is made INVISIBLE, keeping its space.
        if(onekeyDetect){
            containerLayout.removeAllViews();
            DetectManager.getInstance().addStepViews(this, containerLayout);
        } else {
            containerLayout.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                Intent intent = new Intent(SensorDetectGuideActivity.this,
                        SensorDetectActivity.class);
                // The extra is put only when the flag is true; the next screen's default of false
                // covers the other case.
                if (onekeyDetect){
                    intent.putExtra("onekey_detect", true);
                }
                startActivity(intent);
                finish();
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
        setContentView(R.layout.activity_approach_detect_guide);
        onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        this.initViews();
    }
}
