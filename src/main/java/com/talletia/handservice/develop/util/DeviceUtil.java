/*
 * Reads device identity from the telephony service and the firmware build version from system
 * properties. A null result is turned into an empty string, so callers never receive null.
 */
package com.talletia.handservice.develop.util;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	/**获取手机设备号 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		return imei;
	}


	/** 获取手机号码 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tm.getLine1Number();
		if (phoneNumber == null) {
			phoneNumber = "";
		}
		return phoneNumber;
	}
	
	public static String getInnerVersion(){
		String res = SystemProperties.get("ro.build.sw_internal_version");
		// Both null and empty count as unset, so the second property is tried before the method
		// falls back to "".
		if(null == res || res.isEmpty()){
			res = SystemProperties.get("ro.build.inner.version");
			
			if(null == res || res.isEmpty()){
				res = "";
			}
		}

		return res;
	}

}
