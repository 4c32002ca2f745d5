/*
 * Runs the ringtone check: it plays the default ringtone on the ring stream through the
 * loudspeaker at full volume while a round progress bar cycles, and the user answers whether it
 * was heard. initRing saves the ring volume and ringer mode, turns the speaker on if it was off,
 * and loads the ringtone. onResume starts the handler loop. stopRing runs on pause, on the back
 * key and on any click; it stops playback and restores the saved volume and mode. A phone-state
 * listener records the call state, so a ringing call stops the ring and onResume does not restart
 * it during a call.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class RingstoneActivity extends SuperActivity implements
		android.view.View.OnClickListener {

	private RoundProgressBar progressBar;

	private Ringtone ringtone;

	public String TAG = "RingstoneActivity";

	private AudioManager audioManager;

	private int m_nMaxValue;

	/**
	 * Set from the onekey_detect extra. When true, this screen is step 2 of a multi-step check and
	 * reports to DetectController instead of opening ResultActivity.
	 */
	public boolean isOneKeyDetect = false;

	private int currentRingValue = 0;

	/**
	 * Restored by stopRing together with the saved ring volume.
	 */
	private int currentRingMode = AudioManager.RINGER_MODE_NORMAL;

	private boolean isSpeakerphoneOn;
	
	/**
	 * Each message 0 restarts the ringtone if it has stopped, advances the bar and schedules
	 * itself again 500 ms later. The loop only ends when stopRing removes message 0. Twenty ticks,
	 * 10 s, bring the bar to 100; it then resets, so the next tick shows 5.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (ringtone != null && !ringtone.isPlaying()) {
				ringtone.play();
			}
			//进度条每次自加5%
			percent += 5;
			progressBar.setProgress(percent);

			if (percent >= 100) {
				percent = 0;
			}
			handler.sendEmptyMessageDelayed(0, 500);
		}
	};
	private int percent;
	/**
	 * Written by CallStateListener. It starts idle so the first onResume plays the ring.
	 */
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;
	private CallStateListener mCallStateListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_ringtone_layout);
		String titleName = getString(R.string.hd_ringtone_title);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("onekey_detect")) {
			isOneKeyDetect = getIntent().getBooleanExtra(
					"onekey_detect", false);
        }
		if (isOneKeyDetect) {
			// Formats the title with step number 2, marks the first step dot as done and marks the
			// second as current.
			titleName = getString(R.string.hd_voice_test, 2,titleName);
			findViewById(R.id.hd_step_layout).setVisibility(View.VISIBLE);
			ImageView imFirst = (ImageView) findViewById(R.id.hd_step_1);
			imFirst.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dot_history));
			ImageView imSecond = (ImageView) findViewById(R.id.hd_step_2);
			imSecond.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dot_present));
		}
		
		((TextView) findViewById(R.id.title_text))
				.setText(titleName);
		
		ImageView imBack = (ImageView) findViewById(R.id.back_image);
		imBack.setOnClickListener(this);

		progressBar = (RoundProgressBar) findViewById(R.id.hd_progress_bar);

		TextView okResulTextView = (TextView) findViewById(R.id.hd_ok);

		TextView errorResulTextView = (TextView) findViewById(R.id.hd_error);

		okResulTextView.setOnClickListener(this);

		errorResulTextView.setOnClickListener(this);

		okResulTextView.setText(getString(R.string.hd_result_ring_ok));

		errorResulTextView.setText(getString(R.string.hd_result_ring_error));

		initRing();
		createCallStateListener();
	}

	@Override
	protected void onResume() {
		// Skips the ring while a call is ringing or in progress.
		if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
			startRing();
		}
		try {
			// Raises the ring stream to its maximum on every resume, above the half set in
			// initRing. stopRing later writes the saved volume back.
			audioManager.setStreamVolume(streamType, m_nMaxValue, 0);
		} catch (Exception e) {
			Log.i(TAG,"onResume set MaxVolume failed.");
		}
		super.onResume();
	}

	int streamType = 0;

	private void initRing() {
		if (Build.MODEL.equalsIgnoreCase("ZTE A2015")) {
			streamType = AudioManager.STREAM_SYSTEM;
		} else {
			streamType = AudioManager.STREAM_RING;
		}
		Uri mCustomRingtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		m_nMaxValue = 0;
		m_nMaxValue = audioManager.getStreamMaxVolume(streamType);

		// Read before the volume change below so that stopRing can restore both values.
		currentRingValue = audioManager.getStreamVolume(streamType);

		currentRingMode = audioManager.getRingerMode();

		try {
			// Half the maximum, for example 7 of 15; an exception here is dropped.
			audioManager.setStreamVolume(streamType, m_nMaxValue / 2,
					AudioManager.FLAG_PLAY_SOUND);
		} catch (Exception e) {

		}

		isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		
		Log.d("AudioCircuit","ring isSpeakerphoneOn: "+isSpeakerphoneOn);

		// After this isSpeakerphoneOn is true only if the speaker was switched on here, so onPause
		// and onDestroy only switch off what this screen switched on.
		if (isSpeakerphoneOn == false) {
			audioManager.setSpeakerphoneOn(true);
			isSpeakerphoneOn = true;
		} else {
			isSpeakerphoneOn = false;
		}

		// DEFAULT_RINGTONE_URI resolves to whatever ringtone is currently set as the default.
		ringtone = RingtoneManager.getRingtone(getApplicationContext(),
				mCustomRingtoneUri);
	}

	private void startRing() {
		// Sends the first tick at once; that tick starts playback and keeps the loop going.
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Stops and restores before the default back handling closes the screen.
			stopRing();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Every click, including back and unknown views, first stops the ring and restores the
		// volume and ringer mode.
		stopRing();
		switch (view.getId()) {
		case R.id.hd_ok:
			setDetectResult(true);
			finish();
			break;
		case R.id.hd_error:
			setDetectResult(false);
			finish();
			break;
		case R.id.back_image: {
			finish();
		}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Playback ends on pause; onResume restarts the loop unless a call is active.
		stopRing();

		if (isSpeakerphoneOn == true) {
			audioManager.setSpeakerphoneOn(false);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null && mCallStateListener != null) {
			// LISTEN_NONE unregisters the listener so that call-state changes no longer reach this
			// screen.
			tm.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
			mCallStateListener = null;
		}
		if (isSpeakerphoneOn == true) {
			audioManager.setSpeakerphoneOn(false);
		}
		super.onDestroy();
	}

	public void stopRing() {
		Log.i(TAG, "stopRing");
		if (ringtone != null) {
			ringtone.stop();
		}
		if (handler != null) {
			// Removing pending message 0 ends the handler loop; otherwise the next tick would play
			// the ringtone again.
			if (handler.hasMessages(0)) {
				handler.removeMessages(0);
			}
		}

		try {
			// Flag 0 restores the volume silently. This runs on several paths, so it can run more
			// than once, and each run writes the same saved values.
			audioManager.setStreamVolume(streamType, currentRingValue, 0);
			audioManager.setRingerMode(currentRingMode);
		} catch (Exception e) {
			Log.i(TAG, "stopRing setStreamVolume error");
		}
	}

	/**
	 * Outside the one-key flow, opens ResultActivity with module 0, the ringtone entry. In the
	 * one-key flow, it stores a name and result string pair in DetectController's normal or
	 * problem list, then hands control to DetectController with index 258.
	 */
	void setDetectResult(boolean result) {
		if (!isOneKeyDetect) {
			toResult(result);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("DETECT_RESULT", result);
			intent.putExtra("MODULE_NAME", 0);
			startActivity(intent);
		} else {
			// Uses the pass text by default and the voice-error text on failure.
			int resultId = R.string.hd_result_ok;
			if (!result){
				resultId = R.string.hd_result_voice_error;
			}
			String ringResult = getString(R.string.hd_result_ringtone,
					getString(resultId));
			String[] ringResultArray = { getString(R.string.hd_result_name_ringtone),
					ringResult };
			if (result) {
				DetectController.getInstance().addNormalDetectData(
						ringResultArray);
			} else {
				DetectController.getInstance().addProblemDetectData(
						ringResultArray);
			}
			DetectController.getInstance().setDetectIndex(this, 258);
		}
	}

	void toResult(boolean result) {

	}

	private void createCallStateListener() {
		TelephonyManager tm;
		// The listener is kept in a field so that onDestroy can unregister the same instance.
		tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if (tm != null){
		   CallStateListener csl = new CallStateListener();
		   mCallStateListener = csl;
		   tm.listen(csl, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	private void setCallState(int state) {
		mCallState = state;
	}
	
	/**
	 * Runs on each call-state change. A ringing call also stops this screen's ring, and the stored
	 * state stops onResume from starting it again until the line is idle.
	 */
	private class CallStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
        	switch (state) {  
        	   case TelephonyManager.CALL_STATE_RINGING:  
        		   Log.i(TAG,"来电TelephonyManager.CALL_STATE_RINGING");
        		   setCallState(TelephonyManager.CALL_STATE_RINGING);
        		   stopRing();
                   break;
        	   case TelephonyManager.CALL_STATE_OFFHOOK:  
        		   Log.i(TAG,"通话中TelephonyManager.CALL_STATE_OFFHOOK");
        		   setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
                   break;          
        	   case TelephonyManager.CALL_STATE_IDLE:  
                   Log.i(TAG,"挂断TelephonyManager.CALL_STATE_IDLE");  
                   setCallState(TelephonyManager.CALL_STATE_IDLE);
                   break;  
        	} 
            super.onCallStateChanged(state, incomingNumber);
        }
	};
}
