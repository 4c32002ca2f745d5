/*
 * Runs a timed live preview of one camera as a check and reports the outcome to its caller through
 * the activity result. The caller's index extra picks both the title text and the hardware camera
 * id. surfaceCreated opens that camera and binds it to the surface. surfaceChanged sizes and
 * starts the preview and then starts the countdown timer, and surfaceDestroyed releases the camera
 * and cancels the timer. The camera field is shared by all these paths and is set to null after
 * release, so releaseCamera, cancelAndFinish and passAndFinish do no repeated camera work when
 * called more than once.
 */
package com.talletia.handservice.develop.ui.detect.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;

import java.util.List;

public class CameraTest extends Activity implements SurfaceHolder.Callback {
    private LinearLayout controlLayout;  // 自定义拍照按钮所在的线性布局
    private FrameLayout previewFrame;  // 相机预览视图所在帧布局
    private TextView titleText;  // 标题，显示当前测试的摄像头
    /**
     * Only chooses the title texts; the camera that is actually opened comes from cameraIndex.
     */
    private boolean isFrontCamera;
    /**
     * True from startPreview in configureAndStartPreview until a release, so a repeated
     * surfaceChanged stops the running preview before it reconfigures the camera.
     */
    boolean isPreviewing = false;// 是否正在预览

    private SurfaceView surfaceView = null;  // 在该控件上显示预览图像
    private SurfaceHolder surfaceHolder = null;
    Camera camera = null;
    Camera.AutoFocusCallback autoFocusCallback = null; // 自动对焦监听器
    /**
     * Hardware camera id taken from the same extra: 0 for back, 1 for front, and -1 when the extra
     * is absent.
     */
    private int cameraIndex = 0;
    /**
     * While true, dispatchTouchEvent returns false, so no touch reaches any view, including the
     * surface click listener.
     */
    boolean isTouchLocked = false;

    CountDownTimer countDownTimer = null;
    TextView hintText = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (isTouchLocked) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Releases the camera right away instead of waiting for surfaceDestroyed.
        releaseCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        setContentView(R.layout.camera_surface_layout);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        previewFrame = (FrameLayout) findViewById(R.id.camera_preview);
        controlLayout = (LinearLayout) findViewById(R.id.camera_contorl_layout);

        surfaceHolder = surfaceView.getHolder();
        // 设置surface不需要自己的维护的缓冲区
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT); // 半透明
        // Registers this activity so the surface callbacks drive the camera's open, configure and
        // release steps.
        surfaceHolder.addCallback(this);
        // Push buffers are needed for camera preview surfaces on old platform versions; newer
        // versions set this type themselves and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        autoFocusCallback = new CameraAutoFocusCallback(this);

        hintText = (TextView) findViewById(R.id.time_text);
        titleText = (TextView) findViewById(R.id.camera_title_text);
        int camerchooseid = getIntent().getIntExtra(
                CameraTestBeginActivity.CAMERA_WHICH_INDEX, -1);
        // Only CAMERA_WHICH_FRONT (1) counts as front; a missing extra (-1) or 0 gets the
        // back-camera title.
        isFrontCamera = camerchooseid == CameraTestBeginActivity.CAMERA_WHICH_FRONT;
        if (isFrontCamera) {
            titleText.setText(getString(R.string.str_camera_front));
        } else {
            titleText.setText(getString(R.string.str_camera_back));
        }
        surfaceView.setOnClickListener(new SurfaceClickListener(this));

        // The timer is created here with 6000 and 1000 but not started; surfaceChanged starts it
        // after the preview runs, so its time counts from a live preview.
        if (countDownTimer == null) {
            countDownTimer = new PreviewCountDownTimer(this, 6000, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports a cancelled result and releases the camera before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) // 拦截BACK按键
            cancelAndFinish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("camera_ing", "SurfaceHolder.Callback:surfaceChanged!");
        try {
            // 设置好当前预览的参数
            configureAndStartPreview(width, height);
            // The timer starts only if configuration did not throw; any exception there ends the
            // test as cancelled instead.
            if (countDownTimer != null)
                countDownTimer.start();
        } catch (Exception e) {
            cancelAndFinish();
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 测试捕获相机个数，
        int numberofback = Camera.getNumberOfCameras();
        Log.e("getNumberOfCameras", String.valueOf(numberofback));
        try {
            cameraIndex = getIntent().getIntExtra(
                    CameraTestBeginActivity.CAMERA_WHICH_INDEX, -1);
            Log.e("no camera you needed", String.valueOf(cameraIndex));
            // The extra is used directly as the camera id. Example: on a device reporting one
            // camera, numberofback is 1, so only index 0 passes and a front request (1) is
            // refused.
            if (cameraIndex <= numberofback - 1 && cameraIndex >= 0) {
                camera = Camera.open(cameraIndex);
            } else {
                // Out-of-range index: camera stays null, so the setPreviewDisplay call below
                // throws and the catch also runs cancelAndFinish.
                setResult(Activity.RESULT_CANCELED);
                Log.e("no camera you needed", "Activity.RESULT_CANCELED");
                finish();
            }
            camera.setPreviewDisplay(surfaceHolder);
            Log.i("camera_ing", "SurfaceHolder.Callback: surfaceCreated!");
        } catch (Exception e) {
            // Releases a camera that opened but could not be bound to the surface, so the device
            // is not left holding it.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            cancelAndFinish();
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("camera_ing", "SurfaceHolder.Callback\uff1aSurface Destroyed");
        // 如果camera不为null，释放摄像头
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            isPreviewing = false;
            camera.release();
            camera = null;
        }

        // Cancels the timer so a countdown started in surfaceChanged cannot finish after the
        // surface and camera are gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /*!
     * \brief		cancelAndFinish(public) <br>
     * <p>
     *  在出现异常时，返回一个空的路径。结束掉该Activity<br>
     */
    void cancelAndFinish() {
        releaseCamera(); // 释放摄像头
        Intent intent = new Intent();
        // The extra holds the text "null", not a null reference; passAndFinish sends the same
        // text, so only the result code tells the two outcomes apart.
        intent.putExtra(CameraTestBeginActivity.JPEG_SAVE_NAME, "null");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The preview ran its full time without a fault reported: the camera works.
     */
    void passAndFinish() {
        // Releases before finishing so the camera is free as soon as the result is delivered.
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra(CameraTestBeginActivity.JPEG_SAVE_NAME, "null");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /*!
     * \brief		showExitDialog(声明一个退出提示框并显示<br>
     * <p>
     *  如果已经拍出了照片，点击返回，弹出该Dialog提示是否放弃测试<br>
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isFrontCamera) {
            builder.setTitle(R.string.str_camera_front);
        } else {
            builder.setTitle(R.string.str_camera_back);
        }
        builder.setMessage(R.string.str_abandon_test);
        builder.setPositiveButton(R.string.yes,
                new AbandonConfirmListener(this));
        builder.setNegativeButton(R.string.no,
                new AbandonCancelListener(this));
        // Not cancelable: back and outside taps cannot dismiss it, so one of the two buttons must
        // be chosen.
        builder.setCancelable(false);
        builder.show();
    }

    /*!
     * \brief		configureAndStartPreview(配置<br>
     *
     * @param packWidth
     * @param packHeight <p>
     *  通过设置参数来获取最佳预览尺寸，使预览尺寸的尺寸接近手机分辨率<br>
     */
    public void configureAndStartPreview(int packWidth, int packHeight) {
        // 首先释放掉之前的预览
        if (isPreviewing && (null != camera)) {
            // The preview is stopped before its parameters change, since the preview size must not
            // change while previewing; this matters when surfaceChanged fires again.
            camera.stopPreview();
        }
        if (null != camera) {

            // 设置获取到的参数
            Camera.Parameters cameraParameters = camera.getParameters();
            // 设置拍照格式为jpeg
            cameraParameters
                    .setPictureFormat(ImageFormat.JPEG); // JPEG
            // On one named device model the picture size is forced to 3200x2400; every other model
            // keeps the camera's default.
            if (Build.MODEL.equalsIgnoreCase("ZTE C2016")) {
                cameraParameters.setPictureSize(3200, 2400);
            }
            // 方向
            camera.setDisplayOrientation(90); // 指定了预览图像的旋转角度，纵向拍摄
            // 支持时设置连续自动对焦
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when the camera lists it; otherwise the current
            // focus mode stays.
            for (String mode : focusModes)
                if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
                    cameraParameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

            // 寻找接近于手机分辨率的尺寸
            Camera.Size previewSize = findBestPreviewSize(packWidth, packHeight);
            // If the camera lists no preview size, previewSize is null and this line throws, which
            // surfaceChanged turns into a cancelled test.
            cameraParameters.setPreviewSize(previewSize.width,
                    previewSize.height);
            // All parameters are applied in one call before startPreview; autoFocus comes after
            // startPreview because it needs a running preview.
            camera.setParameters(cameraParameters);
            // 配置完成之后展开预览
            camera.startPreview();
            // 尝试对焦一次
            camera.autoFocus(autoFocusCallback);
            // 改变是否正在预览的标志
            isPreviewing = true;
        }
    }

    /**
     * Compares long-side-over-short-side ratios, so portrait or landscape order does not matter.
     * Example: a 1080x1920 surface gives 1.778; 640x480 scores |1.333-1.778| = 0.444 and 1280x720
     * scores 0, so 1280x720 wins. On ties the earlier size stays, because only a strictly smaller
     * difference replaces best.
     */
    private Camera.Size findBestPreviewSize(int packWidth, int packHeight) {
        Camera.Parameters parameters = camera.getParameters();
        // 寻找最接近于手机分辨率的尺寸
        Camera.Size best = null;
        float val = -1f; // 最接近手机分辨率的比例
        float temp = -1f;
        int width = Math.max(packWidth, packHeight);
        int height = Math.min(packWidth, packHeight);
        // If the shorter surface side is 0 while the longer is not, the ratio is infinity, every
        // difference is infinity, and the first listed size is kept.
        float ratio = (float) width / height;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            width = Math.max(size.width, size.height);
            height = Math.min(size.width, size.height);
            temp = Math.abs(((float) width / height) - ratio);

            // -1 marks that nothing has been chosen yet, so the first listed size is taken;
            // differences are never negative, so the marker cannot come back.
            if (val < 0) {
                val = temp;
                best = size;
            }
            if (temp < val) {
                val = temp;
                best = size;
            }
        }

        return best;
    }

    /*!
     * \brief		releaseCamera(release)<br>
     * <p>
     *  清除预览回调，停止预览，释放Camera后立即Gc垃圾回收<br>
     */
    public void releaseCamera() {
        // 如果camera不为null，释放摄像头
        if (camera != null) {
            // The null check plus resetting camera to null makes later calls skip the camera steps
            // and only request a collection.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            isPreviewing = false;
            camera.release();
            camera = null;
        }
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc(); // 马上做垃圾回收
    }

}
