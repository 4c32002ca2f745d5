/*
 * Reads the hasPrompt boolean from the application's manifest meta-data.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

public class ProjectConfig {
	private static final String HASPROMPT ="hasPrompt";
	/**
	 * 判断是否有提示
	 * @param context
	 * @return boolean
	 */
	public static boolean hasPrompt(Context context) {
		return readMainfestValue(context, HASPROMPT);
	}
	private static boolean readMainfestValue(final Context context,final String key) {
		// Stays false when the key is missing, the meta-data bundle is null, or the package lookup
		// fails; only a null ApplicationInfo yields true.
		boolean b = false;
		try {
			final ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai == null) {
				b = true;
			} else {
				Bundle bundle = ai.metaData;
				if (bundle != null && bundle.containsKey(key)) {
					b = bundle.getBoolean(key);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return b;
	}

}
