package com.talletia.feedback.exception.sdk;

import android.content.Context;

/**
 * Stand-in for the outside exception-report SDK's global state: the context its records are kept
 * in (ExceptDao reads them through it).
 */
public class GlobalInfo {
	public static Context context;
}
