package com.talletia.handservice.develop.ui.feedback.statistics.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.GlobalInfo;

import java.util.Locale;

public class Util {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getUserEmail(Context context) {
		return getPrefs(context).getString(Constants.PREF_KEY_USER_ENTERED_EMAIL, null);
	}

	public static String getUserPhone(Context context) {
		return getPrefs(context).getString(Constants.PREF_KEY_USER_ENTERED_PHONE, null);
	}

	/**
	 * The device id in one form: trimmed, hex digits (MEID) in upper case.
	 */
	public static String transferDid(String did) {
		return did.trim().toUpperCase(Locale.US);
	}

	/**
	 * How many times sub occurs in text, e.g. 2 for ";" in "a;b;c".
	 */
	public static int containSubs(String text, String sub) {
		int count = 0;
		for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length())) {
			count++;
		}
		return count;
	}

	/**
	 * Seconds since GlobalInfo.criterion, as text.
	 */
	public static String offsetTime() {
		return Long.toString(System.currentTimeMillis() / 1000 - GlobalInfo.criterion);
	}
}
