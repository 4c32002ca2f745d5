package com.talletia.handservice.develop.ui.labour.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.handservice.develop.util.Constant;

/**
 * The chat's settings, kept in one preferences file shared by every context of the app.
 */
public class SharePreferenceUtil {
	private final SharedPreferences sp;

	public SharePreferenceUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(Constant.PREFER_NAME, Context.MODE_PRIVATE);
	}

	public void saveSharedPreferences(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void saveSharedPreferences(String key, Integer value) {
		sp.edit().putInt(key, value == null ? 0 : value).commit();
	}

	/** The stored text, or null when the key is absent. */
	public String loadStringSharedPreference(String key) {
		return sp.getString(key, null);
	}

	/** The stored number, 0 when the key is absent. */
	public Integer loadIntSharedPreference(String key) {
		return sp.getInt(key, 0);
	}

	public void removeKey(String key) {
		sp.edit().remove(key).commit();
	}
}
