/*
 * Prepares the Robolectric application to look like a connected phone: Wi-Fi up, a fixed IMEI,
 * granted permissions, GPS and network locations, and a geocoder address. It then starts
 * StubServer and returns it. waitFor is the loop the tests use to let background threads and
 * main-looper work finish before they assert.
 */
package com.talletia.handservice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.talletia.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.Locale;

/**
 * Sets the host device up as a phone has it (connected Wi-Fi, IMEI, granted permissions, a
 * location) and starts the stand-in server. Used by the tests and the start.
 */
public final class Device {
	public static final String IMEI = "861234567890123";
	public static final double LATITUDE = 22.5431;
	public static final double LONGITUDE = 114.0579;

	private Device() {
	}

	/** The device as a phone has it, and the stand-in server running. */
	public static StubServer setUp() {
		Application app = RuntimeEnvironment.getApplication();
		wifi(app, true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Both the plain and the slot 0 device-id lookups are set, so code reading either one gets
		// the same IMEI.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(0, IMEI);
		// PERMISSIONS is declared further down, but it is set when the class loads, before any
		// static method can run.
		shadowOf(app).grantPermissions(PERMISSIONS);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = new Location(provider);
			location.setLatitude(LATITUDE);
			location.setLongitude(LONGITUDE);
			// The current time keeps the last known fix recent when it is read.
			location.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, location);
		}
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("Guangdong");
		address.setLocality("Shenzhen");
		address.setAddressLine(0, "Nanshan, Shenzhen, Guangdong");
		address.setLatitude(LATITUDE);
		address.setLongitude(LONGITUDE);
		ShadowDeviceGeocoder.setAddresses(Collections.singletonList(address));
		return StubServer.start();
	}

	/** Connects or disconnects the Wi-Fi network (never a mobile network with a proxy). */
	public static void wifi(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When disconnected, the active network is null, so nothing counts as active.
		NetworkInfo info = connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)
				: null;
		shadowOf(cm).setActiveNetworkInfo(info);
		// Wi-Fi stays listed but in the DISCONNECTED state, so a lookup by TYPE_WIFI finds a
		// disconnected network rather than none.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected ? info
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Runs the main looper until the condition holds, while the code's own threads work (at most 20 s). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 20 000 ms from the first call.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling before every check runs the posted main-thread work, such as handlers,
			// broadcasts and toasts; background threads make progress during the 20 ms sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked after each idle before the deadline test, so a condition
			// met at the last moment still returns; otherwise JUnit reports the AssertionError as
			// a failure.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption becomes an AssertionError, so callers need not declare
				// InterruptedException.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The permissions granted in setUp, so the app's permission checks for these pass.
	 */
	private static final String[] PERMISSIONS = {
			android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
			android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.CALL_PHONE,
			android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS};
}
