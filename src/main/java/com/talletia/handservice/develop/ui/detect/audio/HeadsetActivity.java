/*
 * Runs the headset microphone check. Pressing start creates an AudioTester that records while a
 * looping animation plays, and the messages it posts to the shared handler switch the screen to
 * the result step and move the round progress bar. The user then marks the microphone as working
 * or not, or skips. In one-key mode the verdict is added to DetectController's lists and the flow
 * moves on through setDetectIndex; otherwise ResultActivity opens with the verdict and with the
 * headset state passed in from the previous screen. Each skip or verdict path ends in exit(),
 * which releases the tester before finishing.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class HeadsetActivity extends SuperActivity implements
		View.OnClickListener {

	private GifView gifImageView;
	private TextView skipView;
	private TextView recordView;
	private TextView descView;
	private LinearLayout resultLayout;
	private TextView errorTextView;
	private TextView okTextView;
	/**
	 * Created anew on each start press, so it stays null until the first recording; exit() checks
	 * for that before releasing it.
	 */
	private AudioTester speakerAndMicTester;
	private RoundProgressBar progressBar;
	/**
	 * Verdict of the earlier headset playback screen, read from the intent and only forwarded to
	 * ResultActivity, never shown here.
	 */
	private boolean headsetStateResult;
	public boolean isOneKeyDetect = false;
	/**
	 * Progress value in percent, reset to 0 on each start and raised by message 1.
	 */
	protected int percent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_headset_layout);
		Intent intent = getIntent();
		// Both extras are read only when "onekey_detect" is present; HeadsetStateActivity always
		// puts it, so the headset state arrives in either mode.
		if (intent != null && intent.hasExtra("onekey_detect")) {
			isOneKeyDetect = intent.getBooleanExtra("onekey_detect", false);
			headsetStateResult = intent.getBooleanExtra("HEADSET_RECEIVER_STATE", false);
		}
		String title =  getString(R.string.hd_headset_mic_title);
		if (isOneKeyDetect) {
			// In one-key mode the title is formatted with step number 2, and the step dots mark
			// step 1 as done and step 2 as current.
			title =  getString(R.string.hd_voice_test,2,title);
			 ( (LinearLayout)findViewById( R.id.hd_step_layout ) ).setVisibility( View.VISIBLE );
			 ( (TextView )findViewById( R.id.hd_step_number )  ).setVisibility( View.VISIBLE );
			 ( (ImageView)findViewById( R.id.hd_step_1 ) ).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			 ( (ImageView)findViewById( R.id.hd_step_2 ) ).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_present));
			 ( (TextView)findViewById( R.id.hd_step_number ) ).setText(getString(R.string.hd_step_2));
		}
		
		( (TextView ) findViewById(R.id.title_text )).setText(title);
		((ImageView) findViewById(R.id.back_image)).
			setOnClickListener(this);
		gifImageView = (GifView) findViewById(R.id.hd_gifpicture);
		// The animation stays hidden and paused until a recording starts.
		gifImageView.setVisibility(View.GONE);
		gifImageView.setPaused(true);
		errorTextView = (TextView) findViewById(R.id.hd_error);
		errorTextView.setOnClickListener( this );
		okTextView=(TextView) findViewById(R.id.hd_ok);
		okTextView.setOnClickListener( this );
		okTextView.setText( getString( R.string.hd_result_voice_ok ) );
		errorTextView.setText( getString( R.string.hd_result_voice_error ) );
		skipView = (TextView) findViewById(R.id.hd_skips);
		skipView.setOnClickListener(this);
		resultLayout = (LinearLayout) this.findViewById(R.id.hd_result_layout);
		descView = (TextView) findViewById(R.id.hd_description);
		recordView = (TextView) findViewById(R.id.hd_start);
		recordView.setOnClickListener( this );
		progressBar = (RoundProgressBar) findViewById(R.id.hd_progress_bar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hd_start:
			speakerAndMicTester = new AudioTester(
					getApplicationContext(), handler);
			speakerAndMicTester.setHeadsetTest(true);
			speakerAndMicTester.startAudioRecorder();
			// The bar stays hidden while recording and reappears with message 0; percent restarts
			// at 0 so the next run of message 1 fills it from empty.
			progressBar.setVisibility( View.GONE );
			percent = 0;
			gifImageView.setVisibility(View.VISIBLE);
			gifImageView.setPaused(false);
			gifImageView.setMovieResource(R.raw.ad_mic_playing);
			descView.setText( getString( R.string.hd_audio_desc_headset ) );
			// Disabling the button blocks a second start until message 0 re-enables it as a
			// "record again" button; skip and verdict buttons are hidden meanwhile.
			recordView.setEnabled(false);
			recordView.setText( getString( R.string.hd_audio_recording ) );
			skipView.setVisibility( View.GONE );
			okTextView.setVisibility( View.GONE );
			errorTextView.setVisibility( View.GONE );
			break;
		case R.id.back_image:
			stopAudio();
			break;
		case R.id.hd_skips:
			onSkip();
			break;
		case R.id.hd_error:
			setDetectResult( false );
			break;
		case R.id.hd_ok:
			setDetectResult( true );
			break;
		}
	}

	public void exit() {
		// Null when the user leaves before ever pressing start.
		if (speakerAndMicTester != null)
			speakerAndMicTester.release();
		
		finish();
	}

	/**
	 * In one-key mode records the microphone as not tested and moves on; otherwise opens
	 * ResultActivity with the skip extra set to -1. Either way the screen closes through exit().
	 */
	void onSkip() {
		if (isOneKeyDetect) {
			String tmMicSkip = getString(R.string.hd_result_undetect);
			String[] resultArray = { getString(R.string.hd_result_name_headset_mic),
					tmMicSkip };
			DetectController.getInstance().addSkipDetectData(resultArray);
			toNextForOneKeyDetect();
		} else {
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("HEADSET_MIC_DETECT_SIKP", -1);
			intent.putExtra("MODULE_NAME", 4);
			intent.putExtra("HEADSET_RECEIVER_STATE", headsetStateResult);
			startActivity(intent);
		}
		exit();
	}

	// 跳转到下一项检测
	public void toNextForOneKeyDetect() {
		DetectController.getInstance().setDetectIndex(this,
				261);

	}

	/**
	 * Builds the microphone verdict line from the ok or error string; in one-key mode it goes to
	 * the normal list on true and the problem list on false before moving on. Outside that mode
	 * ResultActivity receives the verdict and the forwarded headset state under module code 4.
	 */
	void setDetectResult(boolean result) {
		if (isOneKeyDetect) {
			int resultTmMic=result ? R.string.hd_result_ok : R.string.hd_result_error;
			String strTmMic=getString(R.string.hd_result_headset_mic, getResources().getString( resultTmMic ));
			String[] resultArray ={getString( R.string.hd_result_name_headset_mic ),strTmMic};
			if(result) DetectController.getInstance().addNormalDetectData(resultArray);
			else  DetectController.getInstance().addProblemDetectData(resultArray);
			toNextForOneKeyDetect();
		}
		else {
			toResult(result);
			Intent intent = new Intent( this, ResultActivity.class );
			intent.putExtra( "DETECT_RESULT", result );
			intent.putExtra( "MODULE_NAME", 4 );
			intent.putExtra("HEADSET_RECEIVER_STATE", headsetStateResult);
			startActivity( intent );
		}
		exit();
	}

	

	/**
	 * Shared with AudioTester, whose messages arrive here; message 0 ends the recording phase in
	 * the UI and message 1 is one progress tick.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				resultLayout.setVisibility(View.VISIBLE);
				descView.setText(getString(R.string.hd_audio_desc_3));
				gifImageView.setVisibility(View.GONE);
				gifImageView.setPaused(true);
				recordView.setEnabled(true);
				recordView
						.setText(getString(R.string.hd_audio_recorder_again));
				okTextView.setVisibility(View.VISIBLE);
				errorTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility( View.VISIBLE );
				break;
			case 1:
				// Each tick adds 10 and schedules the next one 500 ms later until percent reaches
				// 100, so the bar fills in ten ticks half a second apart; reaching 100 also ends
				// the chain.
				percent += 10;
				progressBar.setProgress( percent );
				if ( percent >= 100)
					percent = 100;
				if ( percent < 100 )
					handler.sendEmptyMessageDelayed( 1, 500 );
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through stopAudio, which closes the screen and stops the tester; returning
			// the superclass result still lets the default back handling run.
			stopAudio();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void stopAudio() {
		// exit() already releases the tester and calls finish(), so the tester's stopAudio runs
		// after that; any exception it throws is logged and ignored.
		exit();
		if (this.speakerAndMicTester != null)
			try {
				this.speakerAndMicTester.stopAudio();
			} catch (Exception e) {
				Log.i("AudioActivity", "onDestroy");
			}
	}
	void toResult( boolean result ) {
		
	}
}
