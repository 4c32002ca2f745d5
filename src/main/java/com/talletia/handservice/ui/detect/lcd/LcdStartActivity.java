/*
 * Intro screen for the screen test. It shows the step indicator only in a one-key run. Its next
 * button opens LcdActivity with the one-key flag passed on, then finishes itself, and the close
 * icon simply finishes.
 */
package com.talletia.handservice.ui.detect.lcd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class LcdStartActivity extends BaseActivity2 implements View.OnClickListener {
    private boolean onekeyDetect = false;

    void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("onekey_detect")) {
                this.onekeyDetect = intent.getBooleanExtra("onekey_detect", false);
            }
        }
        LinearLayout pager = (LinearLayout) findViewById(2131231175);
        // Same indicator handling as the end screen: 0 shows and rebuilds it, 4 hides it without
        // collapsing its space.
        if (this.onekeyDetect) {
            pager.setVisibility(0);
            pager.removeAllViews();
            DetectManager.getInstance().addStepIndicator(this, pager);
        } else {
            pager.setVisibility(4);
        }
        ((TextView) findViewById(2131231204)).setText(getString(2131558792));
        ((ImageView) findViewById(2131230777)).setOnClickListener(this);
        TextView btnNext = (TextView) findViewById(2131231035);
        btnNext.setText(2131558781);
        btnNext.setOnClickListener(this);
    }

    void startLcdTest() {
        Intent intent = new Intent(this, LcdActivity.class);
        if (this.onekeyDetect) {
            intent.putExtra("onekey_detect", true);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131230777:
                finish();
                return;
            case 2131231035:
                startLcdTest();
                // startActivity only queues the launch, so finishing right after it keeps the
                // intro off the back stack while the test still opens.
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131361906);
        initViews();
    }
}
