/*
 * Tests the launch path, which depends on the build brand. On the maker's phone the welcome screen
 * starts the dialog of key 258 and finishes. On other phones it shows a four-page guide pager.
 * Once the guide is turned off in Preferences, a new launch goes on by itself to the traffic
 * prompt after a delay.
 */
package com.talletia.handservice.develop.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private Application app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** On the maker's phone it opens the dialog of key 258, and quits. */
	@Test
	public void quitsOnTheMakersPhone() {
		// Only the brand is set here, and that is enough to choose the maker's path.
		ShadowBuild.setBrand("ZTE");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateDialogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(258, next.getIntExtra("dialog_key", 0));
		assertTrue(welcome.isFinishing());
	}

	/** On another maker's phone the other splash shows the guide, and later goes on like the launcher. */
	@Test
	public void showsTheGuideOnOtherPhones() {
		ShadowBuild.setBrand("other");
		ShadowBuild.setManufacturer("other");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = welcome.findViewById(R.id.guide_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Two seconds of idle on page 2 of 4 start nothing: while shown, the guide waits on the
		// user.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// With the guide off, the splash goes on by itself; idling 1000 ms runs its delayed start,
		// which opens the traffic prompt.
		new Preferences(app).setGuideVisiable(false);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(TrafficPromptShowActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
