/*
 * Asks the user to judge the screen test with a good or a bad button. In a one-key run it shows
 * the step indicator, records the verdict with DetectManager, starts the next detection step and
 * closes. In a standalone run it opens ResultActivity with the verdict instead. The close icon
 * finishes without recording anything.
 */
package com.talletia.handservice.ui.detect.lcd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.detect.audio.ResultActivity;
import com.talletia.handservice.ui.main.BaseActivity2;

public class LcdEndActivity extends BaseActivity2 implements View.OnClickListener {
    RelativeLayout resultContainer;
    private boolean onekeyDetect = false;
    private boolean detectPassed = false;


    void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("onekey_detect")) {
                this.onekeyDetect = intent.getBooleanExtra("onekey_detect", false);
            }
        }
        LinearLayout pager = (LinearLayout) findViewById(2131231175);
        // Visibility 0 shows the indicator, and removeAllViews empties it so addStepIndicator
        // builds into a clean container; 4 hides it but keeps its space in the layout.
        if (this.onekeyDetect) {
            pager.setVisibility(0);
            pager.removeAllViews();
            DetectManager.getInstance().addStepIndicator(this, pager);
        } else {
            pager.setVisibility(4);
        }
        ((TextView) findViewById(2131231204)).setText(getString(2131558792));
        Button good = (Button) findViewById(2131230979);
        Button bad = (Button) findViewById(2131230977);
        ((ImageView) findViewById(2131230777)).setOnClickListener(this);
        good.setOnClickListener(this);
        bad.setOnClickListener(this);
        this.resultContainer = (RelativeLayout) findViewById(2131231091);
    }

    @Override
    public void onClick(View v) {
        // Both verdict buttons store detectPassed first and then branch on onekeyDetect; any other
        // view id is ignored.
        switch (v.getId()) {
            case 2131230777:
                finish();
                return;
            case 2131230977:
                this.detectPassed = false;
                if (this.onekeyDetect) {
                    setDetectResult(this.detectPassed);
                    return;
                } else {
                    toResult(this.detectPassed);
                    return;
                }
            case 2131230979:
                this.detectPassed = true;
                if (this.onekeyDetect) {
                    setDetectResult(this.detectPassed);
                    return;
                } else {
                    toResult(this.detectPassed);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131361905);
        initViews();
    }

    /**
     * A pass records a single label, while a fail records that same label plus a second one, so a
     * failed entry carries two strings. In both cases the next step is started before this screen
     * finishes.
     */
    void setDetectResult(boolean detectResult) {
        if (detectResult) {
            String[] strs = new String[1];
            strs[0] = getString(2131558771);
            DetectManager.getInstance().addPassedItems(strs);
        } else {
            String[] strs = new String[2];
            strs[0] = getString(2131558771);
            strs[1] = getString(2131558779);
            DetectManager.getInstance().addFailedItems(strs);
        }
        DetectManager.getInstance().startNextDetect(this, 257);
        finish();
    }

    void toResult(boolean detectResult) {
        Intent resultIntent = new Intent(this, ResultActivity.class);
        resultIntent.putExtra("DETECT_RESULT", detectResult);
        // The module name extra is sent as the int -1, not as a string.
        resultIntent.putExtra("MODULE_NAME", -1);
        startActivity(resultIntent);
        // Finishing removes this screen from the back stack, so pressing back on the result screen
        // does not return here.
        finish();
    }
}
