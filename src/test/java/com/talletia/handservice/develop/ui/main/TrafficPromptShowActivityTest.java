/*
 * Tests the traffic prompt's two buttons against the boolean "dialog" in the "file_name"
 * preferences, which remind reads with true as the default when nothing is stored. Confirm starts
 * the main screen, finishes the prompt and writes false only when the don't-remind box is ticked.
 * Cancel finishes the prompt without starting anything and leaves the flag true even when the box
 * is ticked.
 */
package com.talletia.handservice.develop.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficPromptShowActivityTest {
	private Application app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	private boolean remind() {
		// Mode 0 is Context.MODE_PRIVATE; the default true also covers the case where the key was
		// never written.
		return app.getSharedPreferences("file_name", 0).getBoolean("dialog", true);
	}

	/** Confirm goes on to the main screen; only a ticked "don't remind" is remembered. */
	@Test
	public void confirmGoesOnAndRemembersOnlyWhenTicked() {
		TrafficPromptShowActivity prompt = Robolectric.buildActivity(TrafficPromptShowActivity.class).setup().get();
		prompt.findViewById(R.id.dialog_confirm_btn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HandServiceMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prompt.isFinishing());
		// An unticked confirm stores nothing, so the reminder is still on.
		assertTrue(remind());

		prompt = Robolectric.buildActivity(TrafficPromptShowActivity.class).setup().get();
		((CheckBox) prompt.findViewById(R.id.alert_checkbox)).setChecked(true);
		prompt.findViewById(R.id.dialog_confirm_btn).performClick();
		assertEquals(HandServiceMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Only now, with the box ticked, is false stored.
		assertEquals(false, remind());
	}

	@Test
	public void cancelLeaves() {
		TrafficPromptShowActivity prompt = Robolectric.buildActivity(TrafficPromptShowActivity.class).setup().get();
		((CheckBox) prompt.findViewById(R.id.alert_checkbox)).setChecked(true);
		prompt.findViewById(R.id.dialog_cancel_btn).performClick();
		assertTrue(prompt.isFinishing());
		// The ticked box counts only on confirm: cancel starts nothing and the flag stays true.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(remind());
	}
}
