package com.talletia.handservice.develop.ui.detect.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/** The audio tests alone: loudspeaker, earpiece, microphone and headset, each ending on its result screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioTestsTest {
	private AudioManager audio;

	@Before
	public void setUp() {
		Device.setUp();
		audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The result screen the test opened, with its text for the module. */
	private static String result(Activity test, int module, int textId) {
		Intent intent = shadowOf(test).getNextStartedActivity();
		assertEquals(module, intent.getIntExtra(Constants.MODULE_NAME, -1));
		Activity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		return ((TextView) screen.findViewById(textId)).getText().toString();
	}

	@Test
	public void loudspeakerRingsLoudAndRestoresTheVolume() {
		audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		ActivityController<RingstoneActivity> c = Robolectric.buildActivity(RingstoneActivity.class).setup();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertTrue(audio.isSpeakerphoneOn());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		c.get().findViewById(R.id.hd_ok).performClick();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals("Loudspeaker: passed", result(c.get(), Constants.HD_RINGSTONE, R.id.hd_result_tip));
	}

	@Test
	public void earpiecePlaysInCallModeAndReportsAProblem() {
		ActivityController<ReceiverActivity> c = Robolectric.buildActivity(ReceiverActivity.class).setup();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertTrue(!audio.isSpeakerphoneOn());
		c.get().findViewById(R.id.hd_error).performClick();
		assertEquals("Earpiece: problem found", result(c.get(), Constants.HD_RECEIVER, R.id.hd_result_tip));
		c.pause().stop().destroy();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void microphoneRecordsFiveSecondsThenPlaysBack() throws Exception {
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		AudioActivity mic = Robolectric.buildActivity(AudioActivity.class).setup().get();
		mic.findViewById(R.id.hd_audio_record_track).performClick();
		assertEquals(View.VISIBLE, mic.findViewById(R.id.hd_gifpicture).getVisibility());
		File pcm = new File(Environment.getExternalStorageDirectory(), "audioloop.pcm");
		for (int i = 0; i < 100 && pcm.length() == 0; i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.MIC_RECORD_TIME));
		View verdict = mic.findViewById(R.id.hd_result_layout);
		for (int i = 0; i < 100 && verdict.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.VISIBLE, verdict.getVisibility());
		assertEquals(mic.getString(R.string.hd_audio_recorder_again),
				((TextView) mic.findViewById(R.id.hd_audio_record_track)).getText().toString());
		assertTrue(pcm.length() > 0);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		for (int i = 0; i < 100 && mic.percent < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.AD_PROGRESS_INTEVAL));
		}
		assertEquals(100, mic.percent);
		mic.findViewById(R.id.hd_ok).performClick();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals("Microphone: passed", result(mic, Constants.HD_MIC, R.id.hd_result_tip));
	}

	@Test
	public void headsetRingsWhenPluggedAndTheMicCanBeSkipped() {
		HeadsetStateActivity state = Robolectric.buildActivity(HeadsetStateActivity.class).setup().get();
		assertEquals(View.GONE, state.findViewById(R.id.hd_result_layout).getVisibility());
		assertEquals(View.VISIBLE, state.findViewById(R.id.hd_result).getVisibility());
		state.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
		idle();
		assertEquals(View.VISIBLE, state.findViewById(R.id.hd_result_layout).getVisibility());
		assertEquals(state.getString(R.string.hd_headset_ring),
				((TextView) state.findViewById(R.id.hd_description)).getText().toString());
		state.findViewById(R.id.hd_ok).performClick();
		Intent next = shadowOf(state).getNextStartedActivity();
		assertTrue(next.getBooleanExtra(Constants.HEADSET_RECEIVER_STATE, false));

		HeadsetActivity mic = Robolectric.buildActivity(HeadsetActivity.class, next).setup().get();
		mic.findViewById(R.id.hd_skips).performClick();
		Intent intent = shadowOf(mic).getNextStartedActivity();
		assertEquals(Constants.HD_RESULT_SKIP, intent.getIntExtra(Constants.HEADSET_MIC_DETECT_SIKP, 0));
		Activity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		assertEquals("Headset: passed", ((TextView) screen.findViewById(R.id.hd_result_tip)).getText().toString());
		assertEquals("Headset microphone: Not checked",
				((TextView) screen.findViewById(R.id.hd_result_tip_for_earphone_mic)).getText().toString());
	}
}
