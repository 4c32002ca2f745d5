package com.talletia.handservice.develop.ui.detect.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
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

import java.time.Duration;

/** The vibrator test alone: it vibrates each second while shown, and the verdict panel follows the answer. */
@RunWith(RobolectricTestRunner.class)
public class VibratorActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void vibratesWhileShownAndShowsTheVerdict() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		ActivityController<VibratorActivity> c = Robolectric.buildActivity(VibratorActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		c.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(vibrator).isVibrating());
		c.resume();
		VibratorActivity a = c.get();
		a.findViewById(R.id.ok).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.result_2_layout).getVisibility());
		assertEquals(a.getString(R.string.hd_vibrator_status_ok),
				((TextView) a.findViewById(R.id.vibrator_detect_status)).getText().toString());
		c.pause();
		shadowOf(Looper.getMainLooper()).idle();
		c.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
