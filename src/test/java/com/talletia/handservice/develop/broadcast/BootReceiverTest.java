/*
 * Calls BootReceiver.onReceive directly with two broadcasts and reads which services it asks the
 * application to start.
 */
package com.talletia.handservice.develop.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	/** Boot completed starts the data service; other broadcasts start nothing. */
	@Test
	public void bootStartsTheDataService() {
		Application app = RuntimeEnvironment.getApplication();
		// A time-change broadcast must leave the started-service queue empty.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertNull(shadowOf(app).getNextStartedService());
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent service = shadowOf(app).getNextStartedService();
		// The data service is started by action with the app's own package set, so the intent
		// resolves only inside this app.
		assertEquals("com.talletia.handservice.DataService", service.getAction());
		assertEquals(app.getPackageName(), service.getPackage());
	}
}
