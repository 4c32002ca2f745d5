/*
 * Runs the microphone test screen. The record button starts a new AudioTester, which records for a
 * fixed time and then plays the recording back while posting messages to this screen's handler.
 * Message 0 ends recording and shows the pass and fail buttons, and 1 advances the round progress
 * bar. Message 2, sent by the call receiver when a call rings or is dialled, stops the audio. The
 * user's verdict goes to ResultActivity for a standalone test; in one-key mode it goes into
 * DetectController's lists before setDetectIndex(this, 260) moves the run on.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class AudioActivity extends SuperActivity implements View.OnClickListener {
    private AudioTester speakerAndMicTester;
    private LinearLayout resultLayout;
    private TextView okTextView;
    private TextView errorTextView;
    private TextView descView;
    private TextView recordView;
    private RoundProgressBar progressBar;
    protected int percent;
    GifView gifImageView;
    /**
     * Set from the onekey_detect extra; it switches the title, the step dots and where
     * setDetectResult sends the verdict.
     */
    public boolean isOneKeyDetect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hd_audio_layout);
        if (getIntent() != null && getIntent().hasExtra("onekey_detect")){
            isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        }
        String title = getString(R.string.hd_audio_title);
        if (isOneKeyDetect){
            // In one-key mode the title is formatted from the module number and the plain title,
            // and the dots mark step one done and step two current.
            title = getString(R.string.hd_voice_test, Constants.HD_MIC, title);
            ((LinearLayout)findViewById(R.id.hd_step_layout)).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.hd_step_1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
            ((ImageView)findViewById(R.id.hd_step_2)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_present));
        }
        ((TextView)findViewById(R.id.title_text)).setText(title);
        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(this);
        gifImageView = (GifView) findViewById(R.id.hd_gifpicture);
        // The animation stays hidden and paused until a recording starts.
        gifImageView.setVisibility(View.GONE);
        gifImageView.setPaused(true);

        errorTextView = (TextView) findViewById(R.id.hd_error);
        errorTextView.setOnClickListener(this);

        okTextView = (TextView) findViewById(R.id.hd_ok);
        okTextView.setOnClickListener(this);
        okTextView.setText(getString(R.string.hd_result_voice_ok));
        errorTextView.setText(getString(R.string.hd_result_voice_error));

        resultLayout = (LinearLayout) findViewById(R.id.hd_result_layout);

        descView = (TextView) findViewById(R.id.hd_description);
        recordView = (TextView) findViewById(R.id.hd_audio_record_track);
        recordView.setOnClickListener(this);

        progressBar = (RoundProgressBar) findViewById(R.id.hd_progress_bar);

        // The matching unregister is in onKeyDown for the back key and in onDestroy.
        registerCallReceiver();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                stopAudio();
                break;
            case R.id.hd_audio_record_track: {
                // The label reads record again only after message 0 has ended a previous
                // recording. In that case the old tester's volume is restored and its audio
                // stopped before it is replaced, and any error from that cleanup is ignored so the
                // new run still starts.
                if (recordView.getText().equals(getString(R.string.hd_audio_recorder_again))){
                    try {
                        if (speakerAndMicTester != null){
                            speakerAndMicTester.setCurrentVolume();
                            speakerAndMicTester.stopAudio();
                        }
                    } catch (Exception ex){

                    }
                    
                }
                // A fresh tester is needed per run because stopAudio sets a flag on the tester
                // that nothing clears. The record button stays disabled until message 0 re-enables
                // it.
                speakerAndMicTester = new AudioTester(getApplicationContext(), handler);
                speakerAndMicTester.startAudioRecorder();
                progressBar.setVisibility(View.GONE);
                // Resets the count so the ticks of message 1 start again from zero.
                percent = 0;
                gifImageView.setVisibility(View.VISIBLE);
                gifImageView.setPaused(false);
                gifImageView.setMovieResource(R.raw.ad_mic_playing);
                descView.setText(getString(R.string.hd_audio_desc_2));
                recordView.setEnabled(false);
                recordView.setText(getString(R.string.hd_audio_recording));

                okTextView.setVisibility(View.GONE);
                errorTextView.setVisibility(View.GONE);
            }
            break;
            case R.id.hd_error:
                // stopAudio already calls exit, which calls finish. Since finish only schedules
                // the close, setDetectResult still runs and can start the next screen, and this
                // exit call releases the tester a second time.
                stopAudio();
                setDetectResult(false);
                exit();
                break;
            case R.id.hd_ok:
                stopAudio();
                setDetectResult(true);
                break;
        }
    }

    public void exit() {
        if (speakerAndMicTester != null) {
            speakerAndMicTester.release();
        }
        finish();
    }

    /**
     * Standalone runs open ResultActivity with the verdict and HD_MIC as module name. In one-key
     * mode a two-item row of name and formatted result goes to the normal or problem list, then
     * setDetectIndex(this, 260) hands control back to the controller.
     */
    void setDetectResult(boolean isPass){
        if (!isOneKeyDetect){
            toResult(isPass);
            Intent intent = new Intent(
                    AudioActivity.this, ResultActivity.class);
            intent.putExtra(Constants.DETECT_RESULT, isPass);
            intent.putExtra(Constants.MODULE_NAME, Constants.HD_MIC);
            startActivity(intent);
        } else {
            int result = isPass ? R.string.hd_result_ok : R.string.hd_result_error;
            String resultString = getString(R.string.hd_result_audio, getResources().getString(result));
            String[] item = new String[]{getString(R.string.hd_result_name_audio),
                    resultString};
            if (isPass) {
                DetectController.getInstance().addNormalDetectData(item);
            } else {
                DetectController.getInstance().addProblemDetectData(item);
            }
            DetectController.getInstance().setDetectIndex(this, 260);
        }
    }

    /**
     * Empty in this class; called just before ResultActivity is opened in standalone mode.
     */
    void toResult(boolean isPass){
    }

    @Override
    protected void onDestroy() {
        unregisterCallReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back stops the audio and unregisters the receiver, then still falls through to the
            // default handling in super. onDestroy unregisters again, which is why
            // unregisterCallReceiver swallows the exception thrown for a receiver that is no
            // longer registered.
            case KeyEvent.KEYCODE_BACK : {
                stopAudio();
                unregisterCallReceiver();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick adds 10 and repeats every AD_PROGRESS_INTEVAL ms until 100. From 0
                    // the bar shows 10, 20 … 100, so the ten ticks span 4.5 s after the first,
                    // which the tester sends when playback begins.
                    percent += 10;
                    progressBar.setProgress(percent);
                    if (percent >= 100) {
                        percent = 100;
                    }
                    Log.d("AudioCircuit", "play progress: " + percent);
                    if (percent < 100) {
                        handler.sendEmptyMessageDelayed(1, Constants.AD_PROGRESS_INTEVAL);
                    }
                    break;
                case 2:
                    // Sent by the call receiver; a failure to stop the tester is ignored.
                    try {
                        if (speakerAndMicTester != null) {
                            speakerAndMicTester.stopAudio();
                            Log.d("AudioActivity", "CALL Send message success");
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 0:
                    // The tester sends this when its recording step returns, just before playback.
                    // The screen shows the verdict buttons, re-enables recording under the record
                    // again label that onClick checks, and shows the progress bar for the playback
                    // ticks.
                    resultLayout.setVisibility(View.VISIBLE);
                    descView.setText(getString(R.string.hd_audio_desc_3));
                    gifImageView.setVisibility(View.GONE);
                    gifImageView.setPaused(true);
                    recordView.setEnabled(true);
                    recordView.setText(getString(R.string.hd_audio_recorder_again));
                    okTextView.setVisibility(View.VISIBLE);
                    errorTextView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * exit runs first, restoring the tester's volume, resetting its parameter, deleting its file
     * and finishing the screen; the recorder and track are stopped afterwards.
     */
    protected void stopAudio() {
        exit();
        if (speakerAndMicTester != null) {
            try {
                speakerAndMicTester.stopAudio();
            } catch (Exception ex) {
                Log.i("AudioActivity", "onDestroy");
            }
        }
    }

    /**
     * Platform actions for phone state changes and outgoing calls, both registered for myReceiver.
     */
    private final String pStateAction = "android.intent.action.PHONE_STATE";

    private final String pOutCallAction = "android.intent.action.NEW_OUTGOING_CALL";

    private void registerCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(pStateAction);
        intentFilter.addAction(pOutCallAction);
        registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterCallReceiver() {
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An outgoing call is recognised by its action, and both it and a ringing phone post
            // message 2 to the handler. Any other phone state change is ignored.
            if (intent.getAction().equals(pOutCallAction)) {
                String phonenumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                handler.sendEmptyMessage(2);
                Log.d("AudioActivity", "Call" + phonenumber);
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        handler.sendEmptyMessage(2);
                        Log.d("AudioActivity", "CALL_STATE_RINGING");
                        break;
                }
            }
        }

    };
}
