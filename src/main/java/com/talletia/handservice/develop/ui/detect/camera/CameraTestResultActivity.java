/*
 * Shows the photo from one camera run and lets the user judge it as working or failed. Each
 * verdict is appended to resultList and reported to DetectController. If the judged run was the
 * back camera, the front CameraTest run starts next; its returned image path replaces the shown
 * photo in onActivityResult, which also sets mCameraIndex to the front code. The second verdict
 * ends the flow: in one-key mode DetectController moves on, otherwise CameraTestResultShowActivity
 * opens with resultList. mCameraIndex is the shared state that decides which branch a click takes.
 */
package com.talletia.handservice.develop.ui.detect.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class CameraTestResultActivity extends SuperActivity implements View.OnClickListener {

    private TextView successText;

    private TextView failedText;

    /**
     * Request code of the run being judged. A missing extra yields 0, which onClick handles as the
     * last run and SaveTestResult labels as the back camera.
     */
    private int mCameraIndex;

    /**
     * Entries are {camera request code, RESULT_OK or RESULT_CANCELED}, the shape
     * CameraTestResultShowActivity expects.
     */
    ArrayList<int[]> resultList = new ArrayList<int[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_testresult_activity_layout);

        successText = (TextView) findViewById(R.id.camera_success_text);
        successText.setOnClickListener(this);
        failedText = (TextView) findViewById(R.id.camera_failed_text);
        failedText.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mCameraIndex = bundle.getInt(CameraTestBeginActivity.CAMERA_TEST_REQUEST_CODE);
        // Defaults to an empty string when absent, which cameraResultInit skips.
        String jpegname = bundle.getString(CameraTestBeginActivity.JPEG_SAVE_NAME, "");

        cameraResultInit(jpegname);
    }

    private void cameraResultInit(final String jpegname) {
        // A null path, an empty string or any path shorter than five characters leaves the current
        // image untouched, so a run that returns no path keeps the previous photo on screen.
        if (null != jpegname && jpegname.length() >= 5) {
            ImageView iv = (ImageView) findViewById(R.id.camera_view_show_photo);
            iv.setBackgroundDrawable(decodeFile(new File(jpegname)));
        }
    }

    private WindowManager winManager = null;

    private int standard_width = 0;

    private Drawable decodeFile(final File file) {
        // The screen width sets the target: the image is sampled down to roughly a quarter of that
        // width.
        winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        standard_width = winManager.getDefaultDisplay().getWidth();
        Drawable drawable = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels; the
            // stream is then closed and reopened for the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }

            // The new size we want to scale to
            final int REQUIRED_SIZE = standard_width / 4;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles the sample size while both halved dimensions stay at least REQUIRED_SIZE.
            // Example: a screen width of 1080 gives 270; a 4000x3000 image passes at scale 1, 2
            // and 4 and stops at 8, because 4000/8/2 is 250, so it decodes at about 500x375.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE
                    && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Bitmap b;
            FileInputStream in2 = new FileInputStream(file);
            try {
                b = BitmapFactory.decodeStream(in2, null, o2);
            } finally {
                in2.close();
            }
            // A throwaway ImageView wraps the bitmap so a Drawable can be taken from it; the
            // bounds come from the sampled size that the second decode wrote into o2.
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageBitmap(b);
            drawable = iv.getDrawable();
            drawable.setBounds(0, 0, o2.outWidth, o2.outHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    @Override
    public void onClick(final View v) {
        // Both verdict buttons record the same pair in resultList and report it to
        // DetectController, differing only in the result code.
        switch (v.getId()) {
            case R.id.camera_success_text:
                int resultEntry[] = {
                        mCameraIndex, Activity.RESULT_OK
                };
                resultList.add(resultEntry);
                SaveTestResult(mCameraIndex, Activity.RESULT_OK);
                break;
            case R.id.camera_failed_text:
                SaveTestResult(mCameraIndex, Activity.RESULT_CANCELED);
                int resultEntry2[] = {
                        mCameraIndex, Activity.RESULT_CANCELED
                };
                resultList.add(resultEntry2);
                break;
            default:
                break;
        }
        // After the back verdict, the front run starts and this activity stays open to judge it;
        // any other index finishes the sequence.
        if (CameraTestBeginActivity.CAMERA_BACK_RESULT_CODE == mCameraIndex) {
            frontCameraTest();
        } else {
            Bundle bundle = getIntent().getExtras();
            // Reads the one-key flag from this activity's own start intent, defaulting to false.
            boolean one_key = bundle.getBoolean("onekey_detect", false);
            if (one_key) {
                DetectController.getInstance().setDetectIndex(this, 262);
            } else {
                Intent intent = new Intent(CameraTestResultActivity.this,
                        CameraTestResultShowActivity.class);
                intent.putExtra("Camera_test_result", resultList);
                startActivity(intent);
                finish();
            }
        }

    }

    private void frontCameraTest() {
        // Set before launching, so the next verdict is attributed to the front camera even if no
        // result arrives.
        mCameraIndex = CameraTestBeginActivity.CAMERA_FRONT_RESULT_CODE;
        Intent intent = new Intent(CameraTestResultActivity.this, CameraTest.class);
        intent.putExtra(CameraTestBeginActivity.CAMERA_WHICH_INDEX,
                CameraTestBeginActivity.CAMERA_WHICH_FRONT);
        startActivityForResult(intent, CameraTestBeginActivity.CAMERA_FRONT_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        String jpegname = "";
        // A run that returns no data yields an empty path, so the back photo stays shown while the
        // front run is judged.
        if (null == data) {
            jpegname = "";
        } else {
            jpegname = data.getStringExtra(CameraTestBeginActivity.JPEG_SAVE_NAME);
        }
        // The returned request code becomes the index used by the next verdict.
        mCameraIndex = requestCode;
        cameraResultInit(jpegname);
    }

    private void SaveTestResult(int requestCode, int resultCode) {
        // Unknown request codes fall back to the back-camera label. A pass reports a one-string
        // entry as normal data; anything else reports the label plus the failure text as problem
        // data.
        if (Activity.RESULT_OK == resultCode) {
            int id = R.string.hd_result_back_camera;
            switch (requestCode) {
                case CameraTestBeginActivity.CAMERA_FRONT_RESULT_CODE:
                    id = R.string.hd_result_front_camera;
                    break;
                case CameraTestBeginActivity.CAMERA_BACK_RESULT_CODE:
                    id = R.string.hd_result_back_camera;
                    break;
                default:
                    break;
            }
            String[] result = new String[1];
            result[0] = getString(id);
            DetectController.getInstance().addNormalDetectData(result);

        } else {
            int id = R.string.hd_result_back_camera;
            switch (requestCode) {
                case CameraTestBeginActivity.CAMERA_FRONT_RESULT_CODE:
                    id = R.string.hd_result_front_camera;
                    break;
                case CameraTestBeginActivity.CAMERA_BACK_RESULT_CODE:
                    id = R.string.hd_result_back_camera;
                    break;
                default:
                    break;
            }
            String[] result = new String[2];
            result[0] = getString(id);
            result[1] = getString(R.string.hd_result_camera_result_fail);
            DetectController.getInstance().addProblemDetectData(result);
        }
    }
}
