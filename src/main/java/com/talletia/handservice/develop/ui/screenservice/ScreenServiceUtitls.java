package com.talletia.handservice.develop.ui.screenservice;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks of what the screen-service forms take, and the reading of the servers' JSON answers.
 */
public class ScreenServiceUtitls {

	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean checkValidImei(String imei) {
		return imei.length() >= 14;
	}

	public static boolean checkValidPhonenum(String phonenum) {
		return phonenum.length() >= 11;
	}

	public static boolean checkValidVerify(String verify) {
		return !verify.isEmpty();
	}

	/**
	 * Reads an answer such as {"code":"1","message":"..."} into a map of its values; "code" "1"
	 * means success. An answer without "code" leaves it out of the map.
	 */
	public static HashMap<String, String> parseSendVerifyResult(String result) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject jobject = new JSONObject(result);
		Iterator<String> keys = jobject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jobject.getString(key));
		}
		return map;
	}
}
