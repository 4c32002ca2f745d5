/*
 * Shows the summary of the two camera checks, built from the {requestCode, resultCode} pairs
 * passed in the Camera_test_result extra. onCreate scans the list once to set the two pass flags.
 * It then picks the icon and a two-line message, front camera first, from the four pass/fail
 * combinations. Both buttons only close the screen.
 */
package com.talletia.handservice.ui.detect.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;

import java.util.ArrayList;

public class CameraTestResultShowActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * A camera counts as passed if any entry for it has RESULT_OK; a camera with no entry counts
     * as failed.
     */
    private boolean hasFrontPassed = false;
    private boolean hasBackPassed = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retest button only finishes this screen; no test is started from here.
            case R.id.btn_next:  // 选择重新测试
                finish();
                break;

            case R.id.img_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        setContentView(R.layout.camera_test_result_show);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.str_items_camera));
        TextView btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setText(R.string.str_test_retest);
        btnNext.setOnClickListener(this);

        ImageView img_return = (ImageView) findViewById(R.id.img_return);
        img_return.setOnClickListener(this);

        Bundle getCameraResult = getIntent().getExtras();
        @SuppressWarnings("unchecked")
        ArrayList<int[]> resultList = (ArrayList<int[]>) getCameraResult.getSerializable("Camera_test_result");
        // Example: [{474, RESULT_OK}, {473, RESULT_CANCELED}] sets only hasBackPassed, which gives
        // the front-fail, back-pass message below.
        for (int[] result : resultList) {
            if (result[0] == CameraTestBeginActivity.CAMERA_FRONT_RESULT_CODE && result[1] == Activity.RESULT_OK) {
                hasFrontPassed = true;
            }
            if (result[0] == CameraTestBeginActivity.CAMERA_BACK_RESULT_CODE && result[1] == Activity.RESULT_OK) {
                hasBackPassed = true;
            }
        }
        // 两个都通过了
        if (hasFrontPassed && hasBackPassed) {
            // camera_pass_tip and camera_fail_tip are format strings filled with the camera name,
            // one line per camera.
            String text = String.format(getString(R.string.camera_pass_tip),
                    getString(R.string.str_camera_front))
                    + "\n"
                    + String.format(getString(R.string.camera_pass_tip),
                    getString(R.string.str_camera_back));
            TextView textView = (TextView) findViewById(R.id.text_camera_pass);
            textView.setText(text);
            ImageView imageView = (ImageView) findViewById(R.id.test_fail_img);
            imageView.setImageResource(R.drawable.passed_icon);
        }
        // On any failure the fail icon is shown and text_camera_fail is hidden, so the per-camera
        // lines always go into text_camera_pass.
        if (!(hasFrontPassed && hasBackPassed)) {
            ImageView imageView = (ImageView) findViewById(R.id.test_fail_img);
            imageView.setImageResource(R.drawable.not_passed_icon);
            TextView tText = (TextView) findViewById(R.id.text_camera_fail);
            tText.setVisibility(View.GONE);
            // 两个都没通过
            if (!hasFrontPassed && !hasBackPassed) {
                String text = String.format(getString(R.string.camera_fail_tip),
                        getString(R.string.str_camera_front))
                        + "\n"
                        + String.format(getString(R.string.camera_fail_tip),
                        getString(R.string.str_camera_back));
                TextView textView = (TextView) findViewById(R.id.text_camera_pass);
                textView.setText(text);
            }
            // 前置没通过，后置通过
            if (!hasFrontPassed && hasBackPassed) {
                String text = String.format(getString(R.string.camera_fail_tip),
                        getString(R.string.str_camera_front))
                        + "\n"
                        + String.format(getString(R.string.camera_pass_tip),
                        getString(R.string.str_camera_back));
                TextView textView = (TextView) findViewById(R.id.text_camera_pass);
                textView.setText(text);
            }
            // 前置通过，后置未通过
            if (hasFrontPassed && !hasBackPassed) {
                String text = String.format(getString(R.string.camera_pass_tip),
                        getString(R.string.str_camera_front))
                        + "\n"
                        + String.format(getString(R.string.camera_fail_tip),
                        getString(R.string.str_camera_back));
                TextView textView = (TextView) findViewById(R.id.text_camera_pass);
                textView.setText(text);
            }
        }
    }
}
