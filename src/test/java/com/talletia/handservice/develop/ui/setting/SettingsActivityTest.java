/*
 * Tests for the settings screen. Switch changes are saved through Preferences and read back by a
 * fresh start of the screen. The update, share and about entries start the expected activities.
 * Intents caught from those clicks are fed into Robolectric.buildActivity, so the about screen and
 * its detail screen run with the extras the caller gave them.
 */
package com.talletia.handservice.develop.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.about.AboutActivity;
import com.talletia.handservice.develop.ui.about.AppDetailActivity;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private Application app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Clicks the view and returns the next activity start recorded on the application's shadow;
	 * Robolectric removes it from the queue, and the result is null if nothing was started.
	 */
	private Intent clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Each switch flips its setting, and a later start of the screen finds it as left. */
	@Test
	public void switchesAreKeptAcrossStarts() {
		// The starting values are read rather than assumed, so the test holds whatever
		// Device.setUp leaves in the preferences.
		Preferences prefs = new Preferences(app);
		boolean notification = prefs.isNotification();
		boolean update = prefs.isAutoUpdate();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.notification_switch).performClick();
		// Clicking the update switch twice cancels out, while the notification switch is flipped
		// once.
		settings.findViewById(R.id.update_switch).performClick();
		settings.findViewById(R.id.update_switch).performClick();
		settings.finish();

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A new Preferences built on the second activity reads the stored values, showing they
		// survived the restart.
		assertEquals(!notification, new Preferences(settings).isNotification());
		assertEquals(update, new Preferences(settings).isAutoUpdate());
		settings.findViewById(R.id.notification_switch).performClick();
		// Flipping the switch again puts the notification setting back to its starting value.
		assertEquals(notification, new Preferences(settings).isNotification());
	}

	/** Check for update, the about screen with its details and update check, and share. */
	@Test
	public void opensUpdateAboutAndShare() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent update = clickAndNext(settings, R.id.check_update_setting);
		assertEquals(UpdateDialogActivity.class.getName(), update.getComponent().getClassName());
		// The settings entry and the about screen's check both pass the same dialog_key value,
		// 256.
		assertEquals(256, update.getIntExtra("dialog_key", 0));
		assertEquals(ShareAppActivity.class.getName(),
				clickAndNext(settings, R.id.share_setting).getComponent().getClassName());
		Intent about = clickAndNext(settings, R.id.instruction_setting);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		// Building the about screen from the caught intent gives it the extras the settings screen
		// set.
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(aboutScreen.getString(R.string.version, "1.0"),
				((TextView) aboutScreen.findViewById(R.id.version_text)).getText().toString());
		assertEquals(256, clickAndNext(aboutScreen, R.id.check_update).getIntExtra("dialog_key", 0));
		Intent detail = clickAndNext(aboutScreen, R.id.app_detail_btn);
		AppDetailActivity details = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
		String text = ((TextView) details.findViewById(R.id.detail_content)).getText().toString();
		// The detail text opens with the summary string and also contains the NO3 content string.
		assertTrue(text.startsWith(details.getString(R.string.detail_summary)));
		assertTrue(text.contains(details.getString(R.string.detail_NO3_content)));
	}
}
