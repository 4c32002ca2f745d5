package com.talletia.handservice.develop.ui.feedback.statistics.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name, since the SDK's screens live in the host app's resources.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
