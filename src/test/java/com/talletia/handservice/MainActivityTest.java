/*
 * Drives the splash activity through its two start paths. On a first start the guide pager stays
 * until the agreement is ticked and Start is tapped, which clears the guide flag, broadcasts a
 * shortcut install and moves on. Later starts go straight to the traffic prompt, or to the main
 * screen once the do-not-remind flag is stored. nextStarted drains the application's queue of
 * started activities, so each call sees the next one in order.
 */
package com.talletia.handservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talletia.handservice.develop.ui.main.AgreenmentActivity;
import com.talletia.handservice.develop.ui.main.HandServiceMainActivity;
import com.talletia.handservice.develop.ui.main.SelfPagerAdapter;
import com.talletia.handservice.develop.ui.main.TrafficPromptShowActivity;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the class name of the next activity started anywhere in the app, or null if none is
	 * queued; an implicit intent has no component and would throw here.
	 */
	private String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** First start: the guide stays until the agreement is ticked and Start is tapped. */
	@Test
	public void firstStartShowsTheGuideUntilAgreedAndStarted() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Even after two seconds nothing is started on a first run, because the guide waits for
		// the user.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, nextStarted());

		ViewPager pager = splash.findViewById(R.id.guide_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages, the one holding the agreement and Start controls.
		View end = ((SelfPagerAdapter) pager.getAdapter()).getViewList().get(3);
		View start = end.findViewById(R.id.start_btn);
		assertFalse(start.isEnabled());

		end.findViewById(R.id.agreement).performClick();
		// Opening the agreement text takes its intent off the queue, so the final check sees only
		// the prompt.
		assertEquals(AgreenmentActivity.class.getName(), nextStarted());
		// Agree toggles Start: it is on after the first tap, off after the second and on again
		// after the third, so an odd count leaves it enabled.
		end.findViewById(R.id.agree).performClick();
		assertTrue(start.isEnabled());
		end.findViewById(R.id.agree).performClick();
		assertFalse(start.isEnabled());
		end.findViewById(R.id.agree).performClick();
		start.performClick();

		assertFalse(new Preferences(app).getGuideVisiable());
		// The last broadcast sent must be the launcher shortcut install.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		assertEquals(TrafficPromptShowActivity.class.getName(), nextStarted());
		assertTrue(splash.isFinishing());
	}

	/** Later starts skip the guide, and the prompt once it was told not to remind. */
	@Test
	public void laterStartsGoStraightOn() {
		new Preferences(app).setGuideVisiable(false);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(TrafficPromptShowActivity.class.getName(), nextStarted());
		assertTrue(splash.isFinishing());

		// Stores false under the key the splash consults before the prompt, so the next start goes
		// to the main screen.
		app.getSharedPreferences("file_name", 0).edit().putBoolean("dialog", false).commit();
		// This splash is not kept; what it starts is still read from the application's queue.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(HandServiceMainActivity.class.getName(), nextStarted());
	}
}
