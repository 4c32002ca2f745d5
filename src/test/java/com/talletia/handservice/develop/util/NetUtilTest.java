/*
 * Checks NetUtil's connectivity answers as Device.wifi switches the Wi-Fi shadow on and off. With
 * Wi-Fi off, hasConnected and isWiFiConnected turn false, while isConnected is asserted false only
 * after the mobile network entry is also cleared.
 */
package com.talletia.handservice.develop.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	private Context context;

	@Before
	public void setUp() {
		Device.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void wifiCountsAsConnectedUntilItDrops() {
		assertTrue(NetUtil.hasConnected(context));
		assertTrue(NetUtil.isWiFiConnected(context));
		assertTrue(NetUtil.isConnected(context));

		Device.wifi(context, false);
		assertFalse(NetUtil.hasConnected(context));
		assertFalse(NetUtil.isWiFiConnected(context));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the mobile entry is what this test relies on to make isConnected false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(NetUtil.isConnected(context));
	}
}
