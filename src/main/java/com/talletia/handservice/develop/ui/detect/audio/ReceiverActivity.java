/*
 * Tests the earpiece: ReceiverTester prepares a ring on create, plays it while the screen is in
 * the foreground, pauses it when the screen leaves and stops it on destroy. The user confirms
 * whether the ring was heard. Outside one-key mode ResultActivity opens with the verdict under
 * module code 1; in one-key mode the verdict goes to DetectController's normal or problem list and
 * setDetectIndex is called with 259. A looping message on the shared handler drives the round
 * progress bar.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

/**
 * 听筒响铃测试，显示圆环进度条
 */
public class ReceiverActivity extends SuperActivity implements View.OnClickListener{
	private RoundProgressBar progressBar;
	private TextView descView;
	private ReceiverTester receiverTester;
	public boolean isPaused = false;
	public boolean isOneKeyDetect = false;
	private int percent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.hd_ringtone_layout );
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("onekey_detect")) {
			isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
		}
		String title =  getString(R.string.hd_receiver_title);
		if(isOneKeyDetect){
			// In one-key mode the title is formatted with step number 2 and the step dots mark
			// step 1 as done and step 2 as current.
			title = getString( R.string.hd_voice_test,2,title);
			((LinearLayout)findViewById( R.id.hd_step_layout )).setVisibility( View.VISIBLE );
			((ImageView)findViewById( R.id.hd_step_1 ) ).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			((ImageView)findViewById( R.id.hd_step_2 ) ).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_present));
		}
		((TextView )findViewById(R.id.title_text)).setText(title);
		((ImageView) findViewById( R.id.back_image )).setOnClickListener( this );
		((TextView)findViewById( R.id.hd_title_label )).setText( getString( R.string.hd_result_name_receiver ));	
		progressBar = (RoundProgressBar) findViewById(R.id.hd_progress_bar);
		((TextView) findViewById(R.id.hd_progress_textview)).setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_receiver));	
		TextView okResulTextView=(TextView) findViewById(R.id.hd_ok);
		TextView errorResulTextView=(TextView) findViewById(R.id.hd_error);
		okResulTextView.setOnClickListener( this );
		errorResulTextView.setOnClickListener( this );
		okResulTextView.setText( getString( R.string.hd_result_ring_ok ) );
		errorResulTextView.setText( getString( R.string.hd_result_ring_error ) );
		descView = (TextView)findViewById(R.id.hd_description);
		descView.setText(getString(R.string.hd_receiver_description));
		receiverTester = new ReceiverTester(getApplicationContext(), handler);
		// The ring is only prepared here; onResume, which follows onCreate, starts it.
		receiverTester.initReceiverRing();
	
	}

	@Override
	protected void onDestroy() {
		receiverTester.stopReceiverRing();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so the ring restarts each time the screen
		// comes back.
		receiverTester.startMediaRing();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.back_image:
			finish();
			break;
		case R.id.hd_error:
			// Both verdict buttons close the screen after recording the result, so the ring is
			// stopped in onDestroy.
			setDetectResult( false );
			finish();
			break;
		case R.id.hd_ok:
			setDetectResult( true );
			finish();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Paired with onResume, so the ring sounds only while the screen is in the foreground.
		receiverTester.pauseMediaRing();
		isPaused = true;
		super.onPause();
	}
	
	void setDetectResult( boolean result ) {
		
		if (!isOneKeyDetect) {
			toResult( result );
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("DETECT_RESULT", result);
			intent.putExtra("MODULE_NAME", 1);
			startActivity(intent);
		} else {
			// Failure text uses hd_result_voice_error; the built line is the receiver name plus
			// the formatted verdict.
			int str=result ? R.string.hd_result_ok : R.string.hd_result_voice_error;
			String resultStr=getString(  R.string.hd_result_receiver,getResources().getString( str ));
			String[] resultArray ={getString( R.string.hd_result_name_receiver ),resultStr};
			if(result) DetectController.getInstance().addNormalDetectData(resultArray);
			else  DetectController.getInstance().addProblemDetectData(resultArray);
			DetectController.getInstance().setDetectIndex( this, 259 );
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Adds 5 every 500 ms and loops without end; at 100 the bar shows full and the
				// next tick restarts at 5, so one cycle takes 20 ticks, about ten seconds. Each
				// tick logs its time.
				percent += 5;
				progressBar.setProgress( percent );
				if ( percent >= 100)
					percent = 0;
				Log.d("AudioCircuit","time: " + System.currentTimeMillis());
				handler.sendEmptyMessageDelayed( 1, 500 );
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	void toResult( boolean result ) {
		
	}
}
