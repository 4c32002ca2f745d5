/*
 * Builds one JSON text of device, system, app, locale and account facts for the feedback portal.
 * account and uid are static, so values set once serve every reader in the process, and
 * toJSONString reads them at call time.
 */
package com.talletia.feedback.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's details the feedback portal is given: device, system, app, language and the
 * account the account app reported (set by FeedbackManager before it reads them).
 */
public class ClientInfoReader {

	private static String account = null;
	private static String uid = null;

	private final Context context;

	public ClientInfoReader(Context context) {
		this.context = context;
	}

	public static void setAccount(String account) {
		ClientInfoReader.account = account;
	}

	public static void setUid(String uid) {
		ClientInfoReader.uid = uid;
	}

	public String toJSONString() throws JSONException {
		JSONObject json = new JSONObject();
		// Empty string when no telephony id can be read, so the key is always present.
		json.put("imei", getDeviceId());
		json.put("model", Build.MODEL);
		json.put("brand", Build.BRAND);
		json.put("osVer", Build.VERSION.RELEASE);
		json.put("romVer", Build.DISPLAY);
		json.put("appPkg", context.getPackageName());
		// If the version lookup throws, it is only logged, and appVer and appVerCode are then left
		// out of the JSON.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			json.put("appVer", info.versionName);
			json.put("appVerCode", info.versionCode);
		} catch (Exception e) {
			LogHelper.i("read app version failed! exception:" + e);
		}
		json.put("language", Locale.getDefault().toString());
		// A null account or uid is sent as "" so that both keys are always present.
		json.put("account", account == null ? "" : account);
		json.put("uid", uid == null ? "" : uid);
		return json.toString();
	}

	private String getDeviceId() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id, a null manager or a refused permission all end in "".
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			LogHelper.i("read device id failed! exception:" + e);
			return "";
		}
	}
}
