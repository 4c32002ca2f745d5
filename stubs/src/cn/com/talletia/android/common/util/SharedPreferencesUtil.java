/*
 * Stand-in for the maker's common utility library (outside code that cannot be had): integer
 * values kept in a named SharedPreferences file.
 */
package cn.com.talletia.android.common.util;

import android.content.Context;

public final class SharedPreferencesUtil {
	private static SharedPreferencesUtil instance;
	private final Context context;

	private SharedPreferencesUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SharedPreferencesUtil(context);
		}
		return instance;
	}

	public int getInt(String fileName, String key, int defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public void addOrModifyInt(String fileName, String key, int value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
