/*
 * Thin wrappers over android.util.Log that put every message under the one tag. The format
 * overload runs String.format first, so a bad format throws before anything is logged.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

/**
 * The statistics SDK's logging, all under one tag.
 */
public class Log {

    private static final String TAG = "Statistics";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }

    public static void v(String format, Object... args) {
        android.util.Log.v(TAG, String.format(format, args));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }
}
