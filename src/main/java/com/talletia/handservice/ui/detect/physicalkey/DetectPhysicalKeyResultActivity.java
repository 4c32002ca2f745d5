/*
 * Shows the outcome of the physical key test. onCreate reads the one-key flag and sets the action
 * button text. It shows the pass summary unless the all_key_result extra is false or missing, in
 * which case a failure summary, extra text and a different image are shown. setDetectResult
 * records a pass or a failure label with DetectManager.
 */
package com.talletia.handservice.ui.detect.physicalkey;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class DetectPhysicalKeyResultActivity extends BaseActivity2 {
    private TextView summaryView;
    private TextView titleView;
    private TextView actionButton;
    private ImageView resultImage;
    public boolean onekeyDetect = false;

    private void initsetpImg() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("onekey_detect")) {
            this.onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        }
        LinearLayout container = (LinearLayout) findViewById(2131231065);
        if (this.onekeyDetect) {
            container.setVisibility(0);
            container.removeAllViews();
            DetectManager.getInstance().addStepIndicator(this, container);
        } else {
            container.setVisibility(4);
        }
        // A missing extra counts as a failure, because the default is false.
        if (!getIntent().getBooleanExtra("all_key_result", false)) {
            this.resultImage.setImageResource(2131165342);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131361859);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("onekey_detect")) {
            this.onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        }
        String title = getString(2131558887);
        ((TextView) findViewById(2131231204)).setText(title);
        // resultImage has to be bound before initsetpImg runs, since that method may change its
        // image.
        this.resultImage = (ImageView) findViewById(2131230941);
        this.titleView = (TextView) findViewById(2131231204);
        this.summaryView = (TextView) findViewById(2131231090);
        this.actionButton = (TextView) findViewById(2131231035);
        if (this.onekeyDetect) {
            this.actionButton.setText(getString(2131559186));
        } else {
            this.actionButton.setText(getString(2131559185));
        }
        this.actionButton.setOnClickListener(new ResultActionClickListener(this));
        ((ImageView) findViewById(2131230777)).setOnClickListener(new ResultBackClickListener(this));
        // The pass summary is set first and then overwritten below when the result is not a pass.
        this.summaryView.setText(getResources().getString(2131558696));
        if (!getIntent().getBooleanExtra("all_key_result", false)) {
            this.summaryView.setText(getResources().getString(2131558695));
            ((TextView) findViewById(2131230839)).setText(2131559138);
        }
        // Called last because it depends on resultImage, which is bound above.
        initsetpImg();
    }

    /**
     * A pass records one label, and a failure records that label plus a second one. Unlike the
     * screen test, this method neither starts the next step nor finishes the screen.
     */
    void setDetectResult(boolean detectResult) {
        if (detectResult) {
            String[] strs = new String[1];
            strs[0] = getResources().getString(2131558886);
            DetectManager.getInstance().addPassedItems(strs);
            return;
        }
        String[] strs = new String[2];
        strs[0] = getString(2131558886);
        strs[1] = getString(2131558779);
        DetectManager.getInstance().addFailedItems(strs);
    }
}
