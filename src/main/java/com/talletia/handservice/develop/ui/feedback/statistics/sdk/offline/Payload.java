/*
 * Base class for report bodies, holding one JSON root that subclasses fill through setString.
 * setString takes a path of keys and creates nested objects along it as needed. The constructor
 * writes appid first, and getAsJSON serializes the result.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline;

import android.os.Build;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.GlobalInfo;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.Log;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Payload {

	protected JSONObject root;

	public Payload() {
		this.root = new JSONObject();
		try {
			setString(GlobalInfo.apiKey, "appid");
		} catch (JSONException e) {
			Log.e("Exception setting date.", e);
		}
	}

	public String getAsJSON() {
		return root.toString();
	}

	public void setVersionInfo() throws JSONException {

		// A fixed value that does not depend on the device.
		setString("23", "sdk_version");// sdk版本号

	}

	public void setDeviceInfo() throws JSONException {
		setString("Android", "device", "os_name");
		setString(Build.VERSION.RELEASE, "device", "os_version");
		setString(Build.VERSION.INCREMENTAL, "device", "os_build");
		setString(Build.MANUFACTURER, "device", "manufacturer");
		setString(Build.MODEL, "device", "model");
		setString(Build.PRODUCT, "device", "product");
		setString(Build.BRAND, "device", "brand");
		setString(Build.DEVICE, "device", "device");
		setString(GlobalInfo.currentCarrier, "device", "current_carrier");
		// Converted to text before storing, unlike the other fields, which are copied directly.
		String networkType = Constants.networkTypeAsString(GlobalInfo.networkType);
		setString(networkType, "device", "network_type");
		setString(GlobalInfo.imei, "device", "did");
	}

	/**
	 * For example, ("x", "record", "exception", "type") on an empty root creates record and then
	 * exception, and puts type = "x". An existing non-object value at a middle key makes
	 * getJSONObject throw. With no keys, nothing is written.
	 */
	public void setString(String value, String... s) throws JSONException {
		JSONObject current = root;
		for (int i = 0; i < s.length; i++) {
			String key = s[i];
			if (i == (s.length - 1)) {
				current.put(key, value);
			} else {
				if (current.has(key)) {
					current = current.getJSONObject(key);
				} else {
					JSONObject newMain = new JSONObject();
					current.put(key, newMain);
					current = newMain;
				}
			}
		}
	}


	/**
	 * 将事件数组添加到发送的json中
	 *
	 * @param eventArray
	 */
	public void putEventArray(JSONArray eventArray) {
		try {
			// Replaces any existing "Events" array; a failure is only printed.
			root.put("Events", eventArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
