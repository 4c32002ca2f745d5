/*
 * Shows the outcome of the physical-key test from the all_key_result extra, which counts as
 * failure when it is missing. A failure shows a failure message and an information icon and hides
 * the congratulation. In one-key mode the end button records the outcome in the shared
 * DetectController as a normal or a problem entry, then calls setDetectIndex with this activity
 * and 264; in standalone mode it just finishes. onekey_detect also changes the title, the button
 * text and the step dots.
 */
package com.talletia.handservice.develop.ui.detect.physicalkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class DetectPhysicalKeyResultActivity extends SuperActivity{

    private ImageView imageview;

    private TextView key_result__title_textview,key_result_textview,physicalkey_test_end;
    /** 是否是一键检测,默认是false*/
    public boolean isOneKeyDetect = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detect_physical_key_result);

        Intent intent = this.getIntent();
        if( null != intent  && intent.hasExtra("onekey_detect")){
            isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect" , false);
        }

        String title = getString(R.string.key_test_open);
        ((TextView) findViewById(R.id.title_text)).setText(title);

        imageview = (ImageView) findViewById(R.id.image_view);
        // Looks up the same title view as above, so the one-key title set below replaces the
        // default one.
        key_result__title_textview = (TextView) findViewById(R.id.title_text);
        key_result_textview = (TextView) findViewById(R.id.result);
        physicalkey_test_end = (TextView)findViewById(R.id.physicalkey_test_end);

        if( isOneKeyDetect ){
            title = getString(R.string.key_test_open_onekey);
            key_result__title_textview.setText(title);
            physicalkey_test_end.setText(getString(R.string.touch_detect_next));
        }
        physicalkey_test_end.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if( isOneKeyDetect ){
                    // Read at click time from the launching intent rather than cached, so it
                    // matches what onCreate displayed.
                    boolean isSuccesful = getIntent().getBooleanExtra("all_key_result", false);
                    if( !isSuccesful){
                        setDetectResult(false);
                    }else{
                        setDetectResult(true);
                    }
                    // Unlike the standalone branch, no finish call is made here.
                    DetectController.getInstance().setDetectIndex(DetectPhysicalKeyResultActivity.this, 264);
                }else
                {
                    finish();
                }
            }
        });

        ((ImageView)findViewById(R.id.back_image)).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts from the success text and switches only when the extra is false or absent.
        key_result_textview.setText(getResources().getString(R.string.detect_key_ok));
        if (!getIntent().getBooleanExtra("all_key_result", false)) {
            key_result_textview.setText(getResources().getString(R.string.detect_key_no));
            ((TextView)findViewById(R.id.congratulation)).setVisibility(View.GONE);

        }
        initsetpImg();
    }

    /**
     * On success, adds a one-string entry with the key-test name to the normal list. On failure,
     * adds that name plus a status string to the problem list.
     */
    void setDetectResult(boolean result ){
        String[] resultStr;
        if( result ){
            resultStr = new String[]{
                    getResources().getString(R.string.key_test_name)};
            DetectController.getInstance().addNormalDetectData(resultStr);
        }else{
            resultStr = new String[]{
                    getString(R.string.key_test_name),
                    getString(R.string.hd_lcd_exception)
            };
            DetectController.getInstance().addProblemDetectData(resultStr);
        }

    }
    private void initsetpImg(){
        //一键检测
        Intent intent = this.getIntent();
        // In one-key mode the fifth of five step dots is marked current and the first four done,
        // matching the key-test screen before it.
        if( null != intent  && intent.hasExtra("onekey_detect")){
            isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect" , false);
        }
        //显示流水号
        if( isOneKeyDetect ){
            ((LinearLayout)findViewById(R.id.physical_result_step_layout)).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.hd_step_1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
            ((ImageView)findViewById(R.id.hd_step_2)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
            ((ImageView)findViewById(R.id.hd_step_3)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
            ((ImageView)findViewById(R.id.hd_step_4)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
            ((ImageView)findViewById(R.id.hd_step_5)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_present));
        }
        // The information icon replaces the default image whenever the test did not pass.
        if( !getIntent().getBooleanExtra("all_key_result", false)){
            imageview.setImageResource(R.drawable.detect_information);
        }
    }
}
