package com.talletia.feedback.sdk;

import android.util.Log;

/**
 * The feedback SDK's logging, all under one tag.
 */
public class LogHelper {

	private static final String TAG = "FeedbackSDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String msg, Throwable t) {
		Log.i(TAG, msg, t);
	}
}
