/*
 * Starts the SDK's ViewActivity in Robolectric with the "module" extra set to "ABOUT", then checks
 * the about screen's name and version texts and that its close button finishes the activity. Views
 * are found by resource name at run time through res, not through generated ids.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

	/** The SDK's about screen shows the app's name and version and closes. */
	@Test
	public void aboutShowsAppAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class)
				.putExtra("module", "ABOUT");
		ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();

		assertEquals(activity.getString(res(activity, "app_name", "string")),
				((TextView) activity.findViewById(res(activity, "about_app_name", "id"))).getText().toString());
		// The expected version is a fixed "1.0", so the test fails if the shown version string
		// changes.
		assertEquals("1.0", ((TextView) activity.findViewById(res(activity, "about_app_version", "id"))).getText().toString());
		activity.findViewById(res(activity, "about_close", "id")).performClick();
		assertTrue(activity.isFinishing());
	}

	/** By name, as the SDK looks its resources up. */
	private static int res(ViewActivity activity, String name, String type) {
		// getIdentifier gives 0 for a name it cannot find, so a renamed resource makes the lookup
		// in the test fail rather than match some other view.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
}
