/*
 * Checks that the update button depends on whether the updater package is installed. Two
 * activities are built, one before and one after the package is added to Robolectric's package
 * manager. A click must start the updater's launcher action.
 */
package com.talletia.handservice.develop.ui.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import com.talletia.handservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUpdateActivityTest {

	@Test
	public void theUpdateButtonShowsOnlyWithTheUpdaterAndStartsIt() {
		SystemUpdateActivity without = Robolectric.buildActivity(SystemUpdateActivity.class).setup().get();
		// Without the package the button layout is INVISIBLE, not GONE, so it still takes up its
		// space in the layout.
		assertEquals(View.INVISIBLE, without.findViewById(R.id.system_update_button_layout).getVisibility());

		PackageInfo updater = new PackageInfo();
		updater.packageName = "com.talletia.zdm";
		// The package is installed before the second activity is built, because the check is made
		// when the activity sets up.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(updater);
		SystemUpdateActivity with = Robolectric.buildActivity(SystemUpdateActivity.class).setup().get();
		View button = with.findViewById(R.id.system_update_button_layout);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The click starts the updater's own launcher action.
		assertEquals("android.intent.action.zdm.LAUNCHER", shadowOf(with).getNextStartedActivity().getAction());
	}
}
