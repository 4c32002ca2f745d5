package com.talletia.handservice.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Host fix: the device's geocoder. Robolectric's own answers per Geocoder instance, which the code
 * creates itself; this one answers every instance with the address the Device sets.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
	private static List<Address> addresses = new ArrayList<>();

	public static void setAddresses(List<Address> list) {
		addresses = new ArrayList<>(list);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}

	@Resetter
	public static void reset() {
		addresses = new ArrayList<>();
	}
}
