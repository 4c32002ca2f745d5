package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ConstantDefine;

/**
 * Process-wide state of the statistics SDK, filled by its init.
 */
public class GlobalInfo {

    public static ConstantDefine.SendMode bSendMode = ConstantDefine.SendMode.ONLYBYSELF;
    /** Whether init asks the server for the app configuration (the appConfiguration.* switches). */
    public static boolean bFetchAppConfiguration = true;
    public static boolean isAppDebuggable = false;
    public static boolean initialized = false;
    /** Whether the user is logged in, as the app last reported it. */
    public static boolean bLogin = false;

    /** Seconds of the epoch that offset times count from. */
    public static long criterion;
    public static int networkType;

    public static String apiKey;
    public static String market;
    public static String carrier;
    public static String currentCarrier;
    public static String appPackage;
    public static String androidId;
    public static String userEmail;
    public static String userPhone;
    public static String imei;
    public static String version;
    public static String appDisplayName;
    public static String URL_BASE = ConstantDefine.defualtUrl;
}
