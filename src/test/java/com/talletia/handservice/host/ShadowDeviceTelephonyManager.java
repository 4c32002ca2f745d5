package com.talletia.handservice.host;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Host fix: Robolectric keeps the device id per TelephonyManager instance, and the pages hosted by
 * a LocalActivityManager get instances of their own. A phone has one IMEI: every instance falls back
 * to the id set for the first slot.
 */
@Implements(TelephonyManager.class)
public class ShadowDeviceTelephonyManager extends ShadowTelephonyManager {
	@Implementation
	@Override
	protected String getDeviceId() {
		String id = super.getDeviceId();
		return id != null ? id : super.getDeviceId(0);
	}
}
