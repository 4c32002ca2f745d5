/*
 * Runs a manual vibrator test. onResume starts a Handler loop that buzzes for 500 ms once a
 * second, and onPause stops it. The user then taps "ok" or "error". In one-key detect mode the
 * answer is recorded in DetectController and control passes back to it. Otherwise a result panel
 * is shown and onExit is set, so later resume and pause calls no longer touch the vibrator.
 */
package com.talletia.handservice.develop.ui.detect.vibrator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class VibratorActivity extends SuperActivity implements OnClickListener{

    RelativeLayout result1RelativeLayout;
    RelativeLayout result2RelativeLayout;

    private Vibrator vibrator;
    private TextView textview_error;
    private TextView textview_ok;
    private TextView textview_done;
    /**
     * Taken from the "onekey_detect" intent extra in initView; stays false when the extra or the
     * intent is absent.
     */
    private boolean onKeyDetect = false;
    /**
     * Set to true only by toResult and never reset, so once the result panel is showing the
     * lifecycle hooks stop starting or stopping vibration.
     */
    private boolean onExit = false;
    private int percent = 0;
    TextView vibratorDetectStatusInfo;
    ImageView vibratorDetectStatusImg;
    TextView vibratorDetectStatus;
    /**
     * Message codes for the handler below: VIBRATE_ONCE drives the repeating buzz and VIBRATE_STOP
     * ends it.
     */
    private final int VIBRATE_ONCE = 1;

    private final int VIBRATE_STOP = 2;

    // Vibrates once per second until a stop message arrives
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case VIBRATE_ONCE:
                vibrator.vibrate(500);
                // Requeues itself 1000 ms later, so each cycle is 500 ms of buzz followed by about
                // 500 ms of quiet.
                sendEmptyMessageDelayed(VIBRATE_ONCE, 1000);
                break;

                case VIBRATE_STOP:
                    // Drops the queued VIBRATE_ONCE that would start the next cycle, and cancel()
                    // then ends a buzz that may still be running.
                    removeMessages(VIBRATE_ONCE);
                    vibrator.cancel();
                break;
            default:
                break;
            }

        }
    };
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detect_vibrator);
        initView();
        init();
    }


    protected void onResume() {
        super.onResume();
        // Once toResult has set onExit, returning to this screen does not restart the vibration.
        if(!onExit) {
            startVibrate();
        }
    }


    protected void onPause() {
        super.onPause();
        if(!onExit) {
            // In one-key mode the click handlers never call stopVibrate, so this pause is the only
            // place the loop ends in that path.
            stopVibrate();
            
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.error:
            // In one-key mode the answer goes to the controller and no panel swap happens; in
            // standalone mode the result panel is shown and vibration stops right away.
            if (onKeyDetect) {
                setDetectResult(false);
            } else {
                toResult(false);
                stopVibrate();
            }
            break;
        case R.id.ok:
            if (onKeyDetect) {
                setDetectResult(true);
            } else {
                toResult(true);
                stopVibrate();
            }
            break;
        // Both the back arrow and the done button simply close the activity.
        case R.id.back_image:
        case R.id.button_done:
            finish();
            break;
        default:
            break;
        }

    }

    void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("onekey_detect")) {
                onKeyDetect = intent.getBooleanExtra("onekey_detect", false);
            }
        }
        if(onKeyDetect) {
            ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.hd_vibrator_title));
            LinearLayout stepLayout = (LinearLayout) findViewById(R.id.step_layout);
            stepLayout.setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.hd_vibrator_title));
        }
            textview_error = (TextView)findViewById(R.id.error);
            textview_ok = (TextView) findViewById(R.id.ok);
            textview_error.setOnClickListener(this);
            textview_ok.setOnClickListener(this);
            textview_done = (TextView) findViewById(R.id.button_done);
            textview_done.setOnClickListener(this);

            ImageView backView = (ImageView) findViewById(R.id.back_image);
            backView.setOnClickListener(this);


            result1RelativeLayout = (RelativeLayout) findViewById(R.id.result_1_layout);
            result2RelativeLayout = (RelativeLayout) findViewById(R.id.result_2_layout);
            vibratorDetectStatusInfo = (TextView) findViewById(R.id.vibrator_detect_status_info);
            vibratorDetectStatusImg = (ImageView) findViewById(R.id.vibrator_img_result);
            vibratorDetectStatus = (TextView) findViewById(R.id.vibrator_detect_status);
    }

    void init() {
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
    }

    void startVibrate() {
        // The first buzz comes 100 ms after resume; from then on the handler keeps rescheduling
        // itself.
        handler.sendEmptyMessageDelayed(VIBRATE_ONCE, 100);
    }

    void stopVibrate() {
        // Sent without delay, so it runs before any pending delayed VIBRATE_ONCE, and the handler
        // removes that message.
        handler.sendEmptyMessage(VIBRATE_STOP);
    }

    void setDetectResult(boolean result) {
        if (result) {
            // Each entry is a two-element array: the vibrator label first, then the OK or
            // exception text. It goes to the normal list or the problem list depending on result.
            String[] normal = new String[2];
            normal[0] = getString(R.string.hd_vibrator);
            normal[1] = getString(R.string.hd_vibrator_ok);
            DetectController.getInstance().addNormalDetectData(normal);
        } else {
            String[] normal = new String[2];
            normal[0] = getString(R.string.hd_vibrator);
            normal[1] = getString(R.string.hd_vibrator_exception);
            DetectController.getInstance().addProblemDetectData(normal);
        }
        // After the result is stored, the controller is given this activity and an index so it can
        // move the detect flow on.
        DetectController.getInstance().setDetectIndex(this, 272);
    }

    void toResult(boolean result) {
        onExit = true;
        // Hides the question panel and shows the result panel in its place.
        result1RelativeLayout.setVisibility(View.GONE);
        result2RelativeLayout.setVisibility(View.VISIBLE);
        if (result) {
            vibratorDetectStatus.setText(getString(R.string.hd_vibrator_status_ok));
            vibratorDetectStatusInfo.setText(getString(R.string.hd_vibrator_status_ok_info));
            // A success icon marks a working vibrator, and an information icon marks the failure
            // case.
            vibratorDetectStatusImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.detect_success));
        } else {
            vibratorDetectStatus.setText(getString(R.string.hd_vibrator_status_err));
            vibratorDetectStatusInfo.setText(getString(R.string.hd_vibrator_status_err_info));
            vibratorDetectStatusImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.detect_information));
        }

    }
}
