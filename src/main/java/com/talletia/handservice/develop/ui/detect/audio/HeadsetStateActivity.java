/*
 * Checks headphone playback. A HeadsetTester broadcast listener reports plug and unplug events to
 * the shared handler, which swaps the headset icon and texts and starts or pauses a ringtone
 * through ReceiverTester. While a headset is plugged the user can mark the sound as heard or not;
 * the verdict is recorded in DetectController in one-key mode and in both modes passed on to
 * HeadsetActivity for the microphone check. Pausing the screen pauses the ring, and resuming
 * restarts it only if a headset is still plugged. The listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Context;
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
 * 检测耳机插拔状态，插入后通过耳机播放铃声
 */
public class HeadsetStateActivity extends SuperActivity implements
		View.OnClickListener {

	private RoundProgressBar progressBar;
	private TextView descView;
	private TextView progressTextView;
	private TextView noResponseView;
	private TextView skipView;
	private LinearLayout resultLayout;
	private HeadsetTester headsetTester;
	private ReceiverTester receiverTester;
	/**
	 * Set by onPause so onResume can tell a return to the screen from the first resume after
	 * onCreate.
	 */
	public boolean isPaused = false;
	public boolean isOneKeyDetect = false;
	/**
	 * Last plug state reported to the handler; onResume uses it so the ring does not restart with
	 * no headset.
	 */
	boolean isHeadsetPlugined = false;
	Context context;
	/**
	 * Wraps from 100 back to 0 in message 1 and is reset to 0 on unplug.
	 */
	private int percent; // 为加载进度    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_earphone_state_layout);
		context = getApplicationContext();
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("onekey_detect")) {
			// hasExtra guards the read, so a missing extra leaves the field false.
			isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
		}
		String title = getString(R.string.hd_headset_title);
		if (isOneKeyDetect) {
			title = getString(R.string.hd_voice_test,2,title);
			((LinearLayout)findViewById(R.id.hd_step_layout)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.hd_step_1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			((ImageView)findViewById(R.id.hd_step_2)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_present));
		}
		((TextView)findViewById(R.id.title_text)).setText(title);
		((ImageView) findViewById(R.id.back_image)).setOnClickListener(this);
		progressBar = (RoundProgressBar) findViewById(R.id.hd_progress_bar);
		progressTextView = (TextView) findViewById(R.id.hd_progress_textview);
		TextView okResulTextView=(TextView) findViewById(R.id.hd_ok);
		TextView errorResulTextView=(TextView) findViewById(R.id.hd_error);
		okResulTextView.setOnClickListener( this );
		errorResulTextView.setOnClickListener( this );
		okResulTextView.setText( getString( R.string.hd_result_voice_ok ) );
		errorResulTextView.setText( getString( R.string.hd_result_voice_error ) );
		skipView = (TextView) findViewById(R.id.hd_again);
		skipView.setOnClickListener(this);
		// Skip is offered from the start only in one-key mode; an unplug event later shows it in
		// either mode.
		if (isOneKeyDetect) {
			skipView.setVisibility(View.VISIBLE);
		} else {
			skipView.setVisibility(View.GONE);
		}
		// Starts with the unplugged icon until a plug broadcast reports the state.
		progressTextView.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.ad_earphone_unplugin));
		noResponseView = (TextView) findViewById(R.id.hd_result);

		resultLayout = (LinearLayout) this.findViewById(R.id.hd_result_layout);
		resultLayout.setVisibility(View.GONE);

		descView = (TextView) findViewById(R.id.hd_description);
		noResponseView.setOnClickListener(this);
		//注册耳机状态检测广播
		headsetTester = new HeadsetTester(getApplicationContext(), handler);
		headsetTester.register();
		receiverTester = new ReceiverTester(getApplicationContext(), handler);
		receiverTester.initHeadsetRing();
	}

	@Override
	protected void onDestroy() {
		if (this.headsetTester != null)
			this.headsetTester.unregister();
		receiverTester.stopRing();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.d("AudioCircuit", "on resume");
		// The first resume after onCreate does nothing since isPaused starts false; later resumes
		// restart the ring only while a headset is plugged, then clear the flag.
		if (isPaused && isHeadsetPlugined) {
			Log.d("AudioCircuit", "resume media ring");
			receiverTester.startMediaRing();
			isPaused = false;
		}
		super.onResume();
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// arg1 carries the broadcast "state" extra, 1 when plugged; any other value,
				// including the default 0, is treated as unplugged.
				if (msg.arg1 == 1) {
					//耳机插入有耳机正在响铃
					progressTextView.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.ad_earphone_plugin));
					descView.setText(getString(R.string.hd_headset_ring));
					skipView.setVisibility(View.GONE);
					noResponseView.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					
					//设置圆环显示进度条
					progressBar.setVisibility(View.VISIBLE);
					// Recorded so onResume knows a ring may be restarted.
					isHeadsetPlugined = true;
					receiverTester.startMediaRing();
				} else {
					progressTextView.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.ad_earphone_unplugin));
					descView.setText( getString(R.string.hd_headset_unplugin_tips));
					skipView.setVisibility(View.VISIBLE);
					noResponseView.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					// Unplugging empties the bar, pauses the ring and hides the verdict buttons
					// again.
					percent = 0;
					progressBar.setProgress( percent );
					isHeadsetPlugined = false;
					receiverTester.pauseMediaRing();
				}
				Log.d("AudioCircuit","HEADSET_PLUGIN_STATE: ");
				break;
			case 1:
				// 填充进度条
				percent += 5;
				progressBar.setProgress( percent );
				if ( percent >= 100)
					percent = 0;
				handler.sendEmptyMessageDelayed( 1, 500 );
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.hd_result:	//响铃无响应
			setDetectResult( false );
			break;
		case R.id.hd_again:
			onSkip();
			break;
		case R.id.hd_ok:
			setDetectResult( true  );
			break;
		case R.id.hd_error:
			setDetectResult( false );
			break;
		}

	}
	
	/**
	 * In one-key mode skipping records both the headphone and the headset microphone as not
	 * tested, since this path calls setDetectIndex instead of opening HeadsetActivity; otherwise
	 * the screen only closes.
	 */
	void onSkip() {
		if (isOneKeyDetect) {
			String skipHpInfo=getString( R.string.hd_result_undetect );
			String[] resultArray ={getString( R.string.hd_result_name_headphone ),skipHpInfo};
			DetectController.getInstance().addSkipDetectData(resultArray);
			
			String strSkipHpMic=getString(R.string.hd_result_undetect);
			String[] resultArrayHeadsetMic ={getString( R.string.hd_result_name_headset_mic ),strSkipHpMic};
			DetectController.getInstance().addSkipDetectData(resultArrayHeadsetMic);
			toNextForOneKeyDetect();
		}
		finish();
	}
	
	@Override
	protected void onPause() {
		// Pauses the ring even when none is playing, and marks the screen paused for onResume.
		receiverTester.pauseMediaRing();
		isPaused = true;
		super.onPause();
	}
	
	public void toNextForOneKeyDetect() {
		DetectController.getInstance().setDetectIndex(this,
				261);
	}
	
	/**
	 * Passes the mode and the headphone verdict on; HeadsetActivity forwards the verdict as
	 * HEADSET_RECEIVER_STATE when it opens ResultActivity. This screen finishes so back does not
	 * return to it.
	 */
	public void toHeadsetActivity(boolean result) {

		Intent intent = new Intent(this, HeadsetActivity.class);
		intent.putExtra("onekey_detect", isOneKeyDetect);
		intent.putExtra("HEADSET_RECEIVER_STATE", result);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Failure uses hd_result_voice_error for the text; the verdict goes to the normal or problem
	 * list in one-key mode, and in both modes the flow continues to HeadsetActivity.
	 */
	void setDetectResult( boolean result ) {
		if (isOneKeyDetect) {
			int resultHpStr = result ? R.string.hd_result_ok
					: R.string.hd_result_voice_error;
			String strHp=getString( R.string.hd_result_headphone ,getString( resultHpStr ));
			String[] hpResultArray = { getString( R.string.hd_result_name_headphone), strHp};
			if ( result )
				DetectController.getInstance().addNormalDetectData( hpResultArray );
			else
				DetectController.getInstance().addProblemDetectData( hpResultArray );
		} else
			toResult(result);
		toHeadsetActivity( result );
	}

	void toResult(boolean result) {
		
	}
}
