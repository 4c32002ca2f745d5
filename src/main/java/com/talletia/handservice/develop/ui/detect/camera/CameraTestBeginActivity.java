/*
 * Runs a two-step camera check: the next button launches CameraTest for the back camera, and the
 * result of that run, pass or fail, launches a second CameraTest run for the front camera. Each
 * run's outcome is appended to resultList as a pair of request code and result code. In one-key
 * detect mode, each outcome is also reported to DetectController as normal or problem data. After
 * the front run, the activity either lets DetectController move on or opens
 * CameraTestResultShowActivity with the collected list, and then finishes.
 */
package com.talletia.handservice.develop.ui.detect.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.detect.audio.HeadsetStateActivity;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.util.ArrayList;

public class CameraTestBeginActivity extends SuperActivity implements View.OnClickListener {

    public final static String CAMERA_TEST_CODE = "camera_test_code";

    /**
     * Extra key for a captured image path; CameraTestResultActivity reads it both from its start
     * intent and from returned result data.
     */
    public final static String JPEG_SAVE_NAME = "jpeg_save_name";

    /**
     * Intent extra key telling CameraTest which camera to open; its value is CAMERA_WHICH_BACK or
     * CAMERA_WHICH_FRONT.
     */
    public final static String CAMERA_WHICH_INDEX = "camera_which_index";

    public final static int CAMERA_WHICH_BACK = 0;

    public final static int CAMERA_WHICH_FRONT = 1;

    /**
     * Extra key for the request code that CameraTestResultActivity takes as the camera currently
     * being judged.
     */
    public final static String CAMERA_TEST_REQUEST_CODE = "camera_test_request_code";

    /**
     * Request codes for the back and front runs. They are also stored as the first element of each
     * resultList entry, so CameraTestResultShowActivity matches entries against these same values.
     */
    public final static int CAMERA_BACK_RESULT_CODE = 474;

    public final static int CAMERA_FRONT_RESULT_CODE = 473;

    /**
     * Set from the onekey_detect extra. When true, results also go to DetectController, and the
     * flow continues through it instead of through the result screen.
     */
    private boolean isOneKeyDetect = false;

    private boolean mFrontResult = false;

    private boolean mBackResult = false;

    /**
     * Each entry is {request code, RESULT_OK or RESULT_CANCELED}; any result other than RESULT_OK,
     * including a cancelled run, is recorded as RESULT_CANCELED. The list is passed whole as a
     * serializable extra.
     */
    ArrayList<int[]> resultList = new ArrayList<int[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_testbegin_activity_layout);
        cameraTestInit();
    }

    private TextView camera_Return;

    private TextView cameraNext;

    private LinearLayout cameratitle;

    private void cameraTestInit() {
        camera_Return = (TextView) findViewById(R.id.camera_return_text);
        cameraNext = (TextView) findViewById(R.id.camera_next_text);
        cameratitle = (LinearLayout) findViewById(R.id.battery_detect_header_layout);
        TextView view = (TextView) findViewById(R.id.title_text);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(getString(R.string.camera_test_open));
        camera_Return.setOnClickListener(this);
        cameraNext.setOnClickListener(this);
        ImageView backImg = (ImageView) findViewById(R.id.back_image);
        backImg.setOnClickListener(this);
        initsetpImg();
    }

    private void initsetpImg() {
        Intent intent = getIntent();
        // The flag is read only when the extra is present, so an intent without it keeps the
        // default of false.
        if (intent != null && intent.hasExtra("onekey_detect")) {
            isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        }

        // In one-key mode, the step indicator marks the first two dots as done and the third as
        // current.
        if (isOneKeyDetect) {
            ((LinearLayout) findViewById(R.id.step_by_stepImg)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.hd_step_1)).setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.dot_history));
            ((ImageView) findViewById(R.id.hd_step_2)).setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.dot_history));
            ((ImageView) findViewById(R.id.hd_step_3)).setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.dot_present));

        }
    }

    @Override
    public void onClick(View v) {

        Log.e("SENDTOSERVER", "demo    " + v.getId());
        switch (v.getId()) {
            case R.id.camera_return_text:
                // In one-key mode, returning opens HeadsetStateActivity with the flag set so that
                // screen stays in one-key mode; in both modes this activity then finishes.
                if (isOneKeyDetect) {
                    Intent intent = new Intent(CameraTestBeginActivity.this,
                            HeadsetStateActivity.class);
                    intent.putExtra("onekey_detect", true);
                    startActivity(intent);

                }
                finish();
                break;
            case R.id.camera_next_text:
                // Only the back run starts here; the front run is chained from onActivityResult.
                backCameraTest();
                break;

            case R.id.battery_detect_header_layout:
                finish();
                break;

            case R.id.back_image:
                finish();
                break;

            default:
                break;
        }
    }

    private void backCameraTest() {
        Intent intent = new Intent(CameraTestBeginActivity.this, CameraTest.class);
        intent.putExtra(CAMERA_WHICH_INDEX, CAMERA_WHICH_BACK);
        startActivityForResult(intent, CAMERA_BACK_RESULT_CODE);
    }

    private void frontCameraTest() {
        Intent intent = new Intent(CameraTestBeginActivity.this, CameraTest.class);
        intent.putExtra(CAMERA_WHICH_INDEX, CAMERA_WHICH_FRONT);
        startActivityForResult(intent, CAMERA_FRONT_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        Log.e("onActivityResult", "msg: " + requestCode + ": " + resultCode);
        // Any request code other than the back one is treated as the front run, which ends the
        // sequence.
        if (CAMERA_BACK_RESULT_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                mBackResult = true;
                int resultEntry[] = {
                        requestCode, Activity.RESULT_OK
                };
                resultList.add(resultEntry);
                if (isOneKeyDetect) {
                    String[] result = new String[1];
                    result[0] = getString(R.string.hd_result_back_camera);
                    DetectController.getInstance().addNormalDetectData(result);
                }
                // The front run follows whether or not the back run passed, so a failed back
                // camera does not stop the front test.
                frontCameraTest();

            } else {
                mBackResult = false;
                int resultEntry[] = {
                        requestCode, Activity.RESULT_CANCELED
                };
                resultList.add(resultEntry);
                if (isOneKeyDetect) {
                    String[] result = new String[2];
                    result[0] = getString(R.string.hd_result_back_camera);
                    // Problem data carries two strings, the camera label and the failure text,
                    // while normal data carries only the label.
                    result[1] = getString(R.string.hd_result_camera_result_fail);
                    DetectController.getInstance().addProblemDetectData(result);
                }
                frontCameraTest();
            }

        } else {
            if (Activity.RESULT_OK == resultCode) {
                mFrontResult = true;
                int resultEntry[] = {
                        requestCode, Activity.RESULT_OK
                };
                resultList.add(resultEntry);
                if (isOneKeyDetect) {
                    String[] result = new String[1];
                    result[0] = getString(R.string.hd_result_front_camera);
                    DetectController.getInstance().addNormalDetectData(result);
                }
            } else {
                int resultEntry[] = {
                        requestCode, Activity.RESULT_CANCELED
                };
                resultList.add(resultEntry);
                if (isOneKeyDetect) {
                    String[] result = new String[2];
                    result[0] = getString(R.string.hd_result_front_camera);
                    result[1] = getString(R.string.hd_result_camera_result_fail);
                    DetectController.getInstance().addProblemDetectData(result);
                }
                mFrontResult = false;
            }
            // Reached once, after the front run, whatever its outcome; the result is recorded
            // before the next screen is chosen.
            ResultManage();
            finish();
        }
    }

    private void ResultManage() {
        if (isOneKeyDetect) {
            // In one-key mode, DetectController decides the next screen, and the collected list is
            // not passed on.
            DetectController.getInstance().setDetectIndex(this, 262);
        } else {
            Intent intent = new Intent(CameraTestBeginActivity.this,
                    CameraTestResultShowActivity.class);
            // The show activity casts this extra back to ArrayList<int[]> and scans it for
            // RESULT_OK entries for each request code.
            intent.putExtra("Camera_test_result", resultList);
            startActivity(intent);
            finish();
        }
    }

}
