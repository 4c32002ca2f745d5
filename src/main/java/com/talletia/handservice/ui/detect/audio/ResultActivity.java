/*
 * Shows the outcome of a single check. onCreate reads DETECT_RESULT, MODULE_NAME,
 * HEADSET_RECEIVER_STATE and HEADSET_MIC_DETECT_SIKP, then picks a title and result text by
 * module. setResultText formats a module's result string with a success, failure or skip word. On
 * failure it also swaps in the error image and the tip. The close icon and the button both finish
 * the screen.
 */
package com.talletia.handservice.ui.detect.audio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;

public class ResultActivity extends BaseActivity2 implements View.OnClickListener {
    private int moduleName;
    private boolean detectSuccess;
    private TextView resultTextView;
    private TextView extraTextView;
    private TextView tipTextView;
    private TextView titleTextView;
    private ImageView resultImage;
    private boolean headsetReceiverState;
    /**
     * Defaults to 0 when the extra is absent. HeadsetActivity.skipDetect sends -1.
     */
    private int headsetMicSkip;
    private Button closeButton;

    // skipOrNot == -1 shows the result as skipped
    public void setResultText(boolean isOk, int descId, TextView textView, int skipOrNot) {
        String result;
        if (skipOrNot != -1) {
            if (isOk) {
                result = getString(descId, new Object[]{getString(2131558800)});
            } else {
                result = getString(descId, new Object[]{getString(2131558801)});
                tipTextView.setText(getString(R.string.general_result_error_hint));
                resultImage.setImageResource(R.drawable.result_error);
            }
        } else {
            result = getString(descId, new Object[]{getString(R.string.skip)});
        }
        textView.setText(result);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_layout:
            case R.id.close_btn:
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
        setContentView(R.layout.activity_result);
        Intent intent = getIntent();
        if (intent != null) {
            this.detectSuccess = intent.getBooleanExtra("DETECT_RESULT", false);
            // Defaults to -1 when absent, which lands in the first switch case.
            this.moduleName = intent.getIntExtra("MODULE_NAME", -1);
            this.headsetReceiverState = intent.getBooleanExtra("HEADSET_RECEIVER_STATE", false);
            this.headsetMicSkip = intent.getIntExtra("HEADSET_MIC_DETECT_SIKP", 0);
        }
        this.closeButton = (Button) findViewById(R.id.button_layout);
        this.closeButton.setText(R.string.determined);
        this.closeButton.setOnClickListener(this);
        this.resultTextView = (TextView) findViewById(2131230921);
        this.extraTextView = (TextView) findViewById(R.id.test_desc_plus);
        this.tipTextView = (TextView) findViewById(R.id.result_test_tip);
        this.resultImage = (ImageView) findViewById(R.id.result_img);
        // Only the success image is set here. The error image is set later by the module branch.
        if (this.detectSuccess) {
            this.resultImage.setImageResource(R.drawable.result_normal);
        }
        this.titleTextView = (TextView) findViewById(R.id.bar_title_textview);
        ((ImageView) findViewById(R.id.close_btn)).setOnClickListener(this);
        // Any module value not listed, such as 3, leaves the title and result text as the layout
        // defines them.
        switch (this.moduleName) {
            case -1:
                titleTextView.setText(getString(2131558792));
                if (detectSuccess) {
                    resultTextView.setText(2131558789);
                } else {
                    resultTextView.setText(2131558787);
                    tipTextView.setText(getString(R.string.general_result_error_hint));
                    resultImage.setImageResource(R.drawable.result_error);
                }
                break;
            case 0:
                titleTextView.setText(getString(R.string.receiver_test_name));
                setResultText(detectSuccess, 2131558799, resultTextView, headsetMicSkip);
                break;
            case 1:
                titleTextView.setText(getString(R.string.recevier_test_name));
                setResultText(detectSuccess, R.string.receiver_result, resultTextView, headsetMicSkip);
                break;
            case 2:
                titleTextView.setText(getString(R.string.audio_test_name));
                setResultText(detectSuccess, R.string.audio_result, resultTextView, headsetMicSkip);
                break;
            case 4:
                titleTextView.setText(getString(2131558768));
                extraTextView.setVisibility(View.VISIBLE);
                // The state line always passes skip flag 0, so it is never shown as skipped. A
                // false state switches to the error image, even when the mic line succeeds.
                setResultText(headsetReceiverState, R.string.headphone_state_result, resultTextView, 0);
                // After a skip, DETECT_RESULT is absent and detectSuccess is false, but
                // headsetMicSkip is -1, so this line shows the skip word.
                setResultText(detectSuccess, R.string.headphone_mic_result, extraTextView, headsetMicSkip);
                break;
            case 5:
                titleTextView.setText(getString(2131559222));
                if (detectSuccess) {
                    resultTextView.setText(2131558843);
                } else {
                    resultTextView.setText(2131558841);
                    tipTextView.setText(getString(2131558840));
                    resultImage.setImageResource(R.drawable.result_error);
                }
                break;
        }
    }
}
