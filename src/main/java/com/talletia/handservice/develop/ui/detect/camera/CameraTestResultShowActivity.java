/*
 * Summarises the two camera runs from the ArrayList<int[]> extra named Camera_test_result.
 * onCreate scans the list into one flag per camera. It then writes a two-line message, front
 * camera first, using the ok or no template for each line. Unless both cameras passed, it also
 * swaps in an information image and hides the congratulation text. The end button and the back
 * image both only finish the activity.
 */
package com.talletia.handservice.develop.ui.detect.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.util.ArrayList;

public class CameraTestResultShowActivity extends SuperActivity implements View.OnClickListener {

    /**
     * A camera counts as passed if any entry pairs its request code with RESULT_OK; an empty list
     * leaves both flags false.
     */
    private boolean frontOK = false, backOK = false;

    private boolean isOneKeyDetect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_test_show_activity_layout);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(getString(R.string.camera_test_open));
        ((TextView) findViewById(R.id.camera_test_end)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(this);

        Intent i = getIntent();

        // Entries are {request code, result code} pairs, as built by the begin and result
        // activities.
        ArrayList<int[]> resultlist = (ArrayList<int[]>) i.getExtras().getSerializable(
                "Camera_test_result");

        for (int[] result : resultlist) {
            if (result[0] == CameraTestBeginActivity.CAMERA_FRONT_RESULT_CODE
                    && result[1] == Activity.RESULT_OK) {
                frontOK = true;
            }
            if (result[0] == CameraTestBeginActivity.CAMERA_BACK_RESULT_CODE
                    && result[1] == Activity.RESULT_OK) {
                backOK = true;
            }
        }

        // This block and the three message blocks below cover every combination of the two flags,
        // so exactly one of them sets the message.
        if (frontOK && backOK) {
            String show_mesage = null;
            // Each line is a template formatted with the camera label, and the two lines are
            // joined by a newline.
            show_mesage = String.format(getString(R.string.camera_test__key_ok),
                    getString(R.string.hd_result_front_camera));
            show_mesage += "\n"
                    + String.format(getString(R.string.camera_test__key_ok),
                            getString(R.string.hd_result_back_camera));
            ((TextView) findViewById(R.id.camera_result)).setText(show_mesage);
        }

        // Any failure replaces the success image and hides the congratulation text.
        if (!frontOK || !backOK) {

            ((ImageView) findViewById(R.id.camera_image_view)).setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.detect_information));
            ((TextView) findViewById(R.id.camera_congratulation)).setVisibility(View.GONE);

        }

        if (!frontOK && !backOK) {
            String show_mesage = null;
            show_mesage = String.format(getString(R.string.camera_test__key_no),
                    getString(R.string.hd_result_front_camera));
            show_mesage += "\n"
                    + String.format(getString(R.string.camera_test__key_no),
                            getString(R.string.hd_result_back_camera));
            ((TextView) findViewById(R.id.camera_result)).setText(show_mesage);
        }

        if (!frontOK && backOK) {
            String show_mesage = null;
            show_mesage = String.format(getString(R.string.camera_test__key_no),
                    getString(R.string.hd_result_front_camera));
            show_mesage += "\n"
                    + String.format(getString(R.string.camera_test__key_ok),
                            getString(R.string.hd_result_back_camera));
            ((TextView) findViewById(R.id.camera_result)).setText(show_mesage);
        }

        // Example: entries {473, RESULT_OK} and {474, RESULT_CANCELED} set only frontOK, so this
        // block writes the ok line for the front camera above the no line for the back camera.
        if (frontOK && !backOK) {
            String show_mesage = null;
            show_mesage = String.format(getString(R.string.camera_test__key_ok),
                    getString(R.string.hd_result_front_camera));
            show_mesage += "\n"
                    + String.format(getString(R.string.camera_test__key_no),
                            getString(R.string.hd_result_back_camera));
            ((TextView) findViewById(R.id.camera_result)).setText(show_mesage);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons only close this screen; nothing is reported from here.
        switch (v.getId()) {
            case R.id.camera_test_end:
                finish();

                break;

            case R.id.back_image:
                finish();

                break;

            default:
                break;
        }

    }

    private void initsetpImg() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("onekey_detect")) {
            isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        }

        if (isOneKeyDetect) {
            ((TextView) findViewById(R.id.camera__touch_detect_step)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.camera_result_stepshow_layout))
                    .setVisibility(View.VISIBLE);

            ((ImageView) findViewById(R.id.hd_step_1)).setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.dot_history));
            ((ImageView) findViewById(R.id.hd_step_2)).setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.dot_history));
            ((ImageView) findViewById(R.id.hd_step_3)).setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.dot_present));
            ((TextView) findViewById(R.id.camera__touch_detect_step)).setText(getString(R.string.step3));
        }
    }
}
