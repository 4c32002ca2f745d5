/*
 * Runs the two-step camera check in which backCameraTest starts the back camera test, its result
 * launches the front test, and the front result ends the flow. Each outcome from the camera
 * activity is stored in resultList as a {requestCode, resultCode} pair. Outside one-key mode this
 * list is sent to CameraTestResultShowActivity. In one-key mode the outcomes are also reported to
 * DetectManager, which is then asked for the next test. isOneKeyDetect, read by initsetpImg during
 * onCreate, chooses between these paths in the click and result handlers.
 */
package com.talletia.handservice.ui.detect.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.detect.audio.HeadsetStateActivity;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.util.PermissionHelper;

import java.util.ArrayList;

public class CameraTestBeginActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * These request codes also go into resultList, which is how the result screen tells the two
     * cameras apart.
     */
    public static final int CAMERA_FRONT_RESULT_CODE = 473;// 前置摄像头测试的返回结果
    public static final int CAMERA_BACK_RESULT_CODE = 474;// 后置摄像头测试的返回结果
    public static final String JPEG_SAVE_NAME = "jpeg_save_name";// 保存测试照片的路径
    /**
     * CameraTest opens the camera with this extra's value as the hardware id: 0 for back, 1 for
     * front.
     */
    public static final String CAMERA_WHICH_INDEX = "camera_which_index";// 调用摄像头测试，前置CAMERA_WHICH_FRONT、后置CAMERA_WHICH_BACK
    public static final int CAMERA_WHICH_FRONT = 1;
    public static final int CAMERA_WHICH_BACK = 0;
    /**
     * Request code for the no-permission case handled in onActivityResult.
     */
    public static final int HASNOT_PERMISSION_CAMERA = 928;

    private Button camera_Return;  // 返回
    private Button cameraNext; // 开始测试
    boolean isOneKeyDetect = false;//是否为一键检测发出
    private boolean mFrontResult = false;//前置摄像头测试结果：true 通过 false 失败 默认为false
    private boolean mBackResult = false;//后置摄像头测试结果：true 通过 false 失败 默认为false
    /**
     * Holds one {requestCode, resultCode} pair per finished camera test, in arrival order; for
     * example, a passed back test adds {474, RESULT_OK}.
     */
    ArrayList<int[]> resultList = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Uses request code 3, the same code passed to requestPermissions in onClick, whatever
        // requestCode arrives.
        PermissionHelper.handlePermissionsResult(CameraTestBeginActivity.this, 3, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     *
     * 处理测试结果<br>
     */
    private void ResultManage() {
        // One-key mode skips the local result screen and hands control to DetectManager. Otherwise
        // resultList travels as a serializable extra, since ArrayList and int arrays are both
        // Serializable.
        if (isOneKeyDetect) {

            DetectManager.getInstance().nextTest(this, 262);

        } else {
            Intent intent = new Intent(this, CameraTestResultShowActivity.class);
            intent.putExtra("Camera_test_result", resultList);
            startActivity(intent);
            finish();
        }
    }

    // 测试初始化
    private void cameraTestInit() {
        camera_Return = (Button) findViewById(R.id.btn_camera_return);
        cameraNext = (Button) findViewById(R.id.btn_next);
        cameraNext.setText(R.string.start_test);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.str_items_camera));

        camera_Return.setOnClickListener(this);
        cameraNext.setOnClickListener(this);
        ImageView img_return = (ImageView) findViewById(R.id.img_return);
        img_return.setOnClickListener(this);

        // Runs during onCreate so isOneKeyDetect is set before any click or result handler reads
        // it.
        initsetpImg();
    }

    @Override
    public void onClick(View v) {
        Log.e("SENDTOSERVER", "demo    " + v.getId());
        switch (v.getId()) {
            case R.id.btn_camera_return:
                // In one-key mode the return button opens HeadsetStateActivity with the one-key
                // flag before this screen closes.
                if (isOneKeyDetect) {
                    Intent intent = new Intent(this, HeadsetStateActivity.class);
                    intent.putExtra("onekey_detect", true);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.btn_next:
                // Requests the camera permissions under code 3; CameraPermissionCallback is given
                // this activity.
                PermissionHelper.requestPermissions(this, 3, AppConfig.PERMISSION_LIST_CAMERA, new CameraPermissionCallback(this));
                break;
            case R.id.img_return:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * The back test is the first step, because only its result leads on to frontCameraTest.
     */
    final void backCameraTest() {
        Intent intent = new Intent(this, CameraTestNew.class);// 调用自定义相机
        intent.putExtra(CAMERA_WHICH_INDEX, CAMERA_WHICH_BACK);// 调用摄像头测试，前置CAMERA_WHICH_FRONT、后置CAMERA_WHICH_BACK
        startActivityForResult(intent, CAMERA_BACK_RESULT_CODE);// 跳转到自定义相机显示测试结果
    }

    /**
     * 前置摄像头测试<br>
     */
    private void frontCameraTest() {
        Intent intent = new Intent(this, CameraTestNew.class);// 调用自定义相机
        intent.putExtra(CAMERA_WHICH_INDEX, CAMERA_WHICH_FRONT);// 调用摄像头测试，前置CAMERA_WHICH_FRONT、后置CAMERA_WHICH_BACK
        startActivityForResult(intent, CAMERA_FRONT_RESULT_CODE);// 跳转到自定义相机显示测试结果
    }


    private void initsetpImg() {
        //一键检测相关初始化
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("onekey_detect")) {//一键检测
            isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect",
                    false);
        }
        LinearLayout id_setpImg = (LinearLayout) findViewById(R.id.id_setpImg);
        if (isOneKeyDetect) {
            id_setpImg.setVisibility(View.VISIBLE);
            id_setpImg.removeAllViews();
            DetectManager.getInstance().addStepImages(this, id_setpImg);
        } else {
            id_setpImg.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", "msg: " + requestCode + ": " + resultCode);
        switch (requestCode) {
            // Without permission, outside one-key mode the screen just closes. In one-key mode
            // both cameras are recorded as lacking permission, back first, and the sequence moves
            // on.
            case (HASNOT_PERMISSION_CAMERA):
                if (!isOneKeyDetect) {
                    finish();
                } else {
                    String[] info = {getString(R.string.str_camera_back),
                            getString(R.string.permission_no_permission)};
                    DetectManager.getInstance().addNoPermissionResult(info);
                    String[] info1 = {getString(R.string.str_camera_front),
                            getString(R.string.permission_no_permission)};
                    DetectManager.getInstance().addNoPermissionResult(info1);
                    DetectManager.getInstance().nextTest(this, 262);
                }
                break;
            // Both outcomes go on to the front test, so a failing back camera does not stop the
            // flow; only the stored pair and the DetectManager entry differ.
            case (CAMERA_BACK_RESULT_CODE):
                if (Activity.RESULT_OK == resultCode) {
                    mBackResult = true;
                    int[] result = {requestCode, Activity.RESULT_OK};
                    resultList.add(result);
                    if (isOneKeyDetect) {
                        String[] info = {getString(R.string.str_camera_back)};
                        DetectManager.getInstance().addPassedResult(info);
                    }
                    frontCameraTest();
                } else {
                    mBackResult = false;
                    int[] result = {requestCode, Activity.RESULT_CANCELED};
                    resultList.add(result);
                    if (isOneKeyDetect) {
                        String[] info2 = {getString(R.string.str_camera_back),
                                getString(R.string.permission_no_test)};
                        DetectManager.getInstance().addFailedResult(info2);
                    }
                    frontCameraTest();
                }
                break;
            // default shares this branch, so any request code not listed above is treated as the
            // front camera's result and ends the flow.
            case CAMERA_FRONT_RESULT_CODE:
            default:
                if (Activity.RESULT_OK == resultCode) {
                    mFrontResult = true;
                    int[] result = {requestCode, Activity.RESULT_OK};
                    resultList.add(result);
                    if (isOneKeyDetect) {
                        String[] info = {getString(R.string.str_camera_front)};
                        DetectManager.getInstance().addPassedResult(info);
                    }
                } else {
                    int[] result = {requestCode, Activity.RESULT_CANCELED};
                    resultList.add(result);
                    if (isOneKeyDetect) {
                        String[] info2 = {getString(R.string.str_camera_front),
                                getString(R.string.permission_no_test)};
                        DetectManager.getInstance().addFailedResult(info2);
                    }
                    mFrontResult = false;
                }
                // ResultManage runs after the pair is stored, so the result screen or
                // DetectManager sees this final outcome.
                ResultManage();
                finish();
                break;

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        setContentView(R.layout.camera_test_new_activity);// 对应layout
        cameraTestInit();
    }

}
