/*
 * Plays the device's default ringtone in a loop while keeping sound off the loudspeaker, then
 * restores the audio mode, volume and speaker state it found. The constructor prepares the player
 * and picks the stream. initReceiverRing or initHeadsetRing sets the volume. startMediaRing and
 * pauseMediaRing toggle playback, and stopReceiverRing restores the settings and releases the
 * player. The caller's Handler gets message 1 when playback starts, and any pending message 1 is
 * cleared on pause and stop.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talletia.handservice.develop.ui.main.UIUtils;

import java.io.IOException;

public class ReceiverTester {
	public String TAG = "ReceiverTester";

	private Handler handler;

	private MediaPlayer mMediaPlayer;

	private Context context;

	private AudioManager audioManager;

	/**
	 * Audio mode saved by initReceiverRing and put back by stopReceiverRing.
	 */
	private int curAudioMode = 0;

	private int currentVolValue = 0;

	/**
	 * Records whether the speaker was on before initReceiverRing, so pause and stop can switch it
	 * back on.
	 */
	private boolean isSpeakerphoneOn;

	int streamType = 0;

	public ReceiverTester(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		initResource();
	}

	public void initResource() {
		try {
			mMediaPlayer = MediaPlayer.create(context.getApplicationContext(),
					RingtoneManager.getActualDefaultRingtoneUri(context
							.getApplicationContext(),
							RingtoneManager.TYPE_RINGTONE));

			if (mMediaPlayer != null) {
				mMediaPlayer.setLooping(true);
			}

			if (mMediaPlayer != null) {
				// MediaPlayer.create returns a player that is already prepared. stop moves it to
				// the stopped state, so prepare is needed before it can be started.
				mMediaPlayer.stop();
			}

			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// One device model uses the system stream for this test; every other model uses the music
		// stream.
		if (Build.MODEL.equalsIgnoreCase("ZTE A2015")) {
			streamType = AudioManager.STREAM_SYSTEM;
		} else {
			streamType = AudioManager.STREAM_MUSIC;
		}
	}

	public void initReceiverRing() {
		// Read before anything changes so that stopReceiverRing can restore both values.
		currentVolValue = audioManager.getStreamVolume(streamType);
		curAudioMode = audioManager.getMode();
		if (UIUtils.isTianJi()) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		int m_nMaxValue = audioManager.getStreamMaxVolume(streamType);

		try {
			// Uses half the stream's maximum with integer division; for example, a maximum of 15
			// gives 7.
			audioManager.setStreamVolume(streamType, m_nMaxValue / 2,
					AudioManager.FLAG_PLAY_SOUND);
		} catch (Exception e) {
			Log.e(TAG, "setStreamVolume error");
		}

		isSpeakerphoneOn = audioManager.isSpeakerphoneOn();

		if (isSpeakerphoneOn == true) {
			audioManager.setSpeakerphoneOn(false);
		}

	}

	public void initHeadsetRing() {
		// Sets streamType to half the music stream's maximum. Unlike initReceiverRing it saves
		// nothing and leaves the mode and speaker as they are.
		int m_nMaxValue = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		try {
			audioManager.setStreamVolume(streamType, m_nMaxValue / 2,
					AudioManager.FLAG_PLAY_SOUND);
		} catch (Exception e) {
			Log.e(TAG, "setStreamVolume error");
		}
	}

	public void startMediaRing() {
		if (isSpeakerphoneOn == true) {
			audioManager.setSpeakerphoneOn(false);
		}
		// Message 1 tells the handler's owner that playback has begun. It is sent even when there
		// is no player to start.
		handler.sendEmptyMessage(1);
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void pauseMediaRing() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}

		if (handler != null) {
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
		}

		if (isSpeakerphoneOn == true) {
			// Re-enables the speaker only if it was on before initReceiverRing.
			audioManager.setSpeakerphoneOn(true);
		}
	}

	public void stopReceiverRing() {

		try {
			audioManager.setMode(curAudioMode);
			// Chooses the same stream as initResource, so the saved volume goes back to the stream
			// it was read from. Flag 0 restores it without playing a sound.
			int streamType = 0;
			if (Build.MODEL.equalsIgnoreCase("ZTE A2015")) {
				streamType = AudioManager.STREAM_SYSTEM;
			} else {
				streamType = AudioManager.STREAM_MUSIC;
			}
			audioManager.setStreamVolume(streamType, currentVolValue, 0);
		} catch (Exception e) {
			Log.i(TAG, "stopReceiverRing setStreamVolume error");
		}

		if (isSpeakerphoneOn == true) {
			audioManager.setSpeakerphoneOn(true);
		}

		// After the player is released here, startMediaRing plays nothing until initResource
		// builds a new player.
		this.stopRing();
	}

	public void stopRing() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (handler != null) {
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
		}
	}
}
