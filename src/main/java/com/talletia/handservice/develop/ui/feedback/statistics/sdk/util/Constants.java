/*
 * Collects the string constants the statistics code shares: preference names and keys,
 * configuration keys built on one common prefix, and field and separator names. It also keeps an
 * index-ordered label table with a lookup that turns an integer network type into a short label.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.util;

public class Constants {
	
	public static final String PREF_NAME = "STATISTICS";
	
	public static final String PREF_KEY_USER_ENTERED_EMAIL = "userEnteredEmail";
	public static final String PREF_KEY_USER_ENTERED_PHONE = "userEnteredPhone";

	
	public static final String PREF_KEY_CURRENTAPP_USES = "uses";
	public static final String PREF_KEY_APP_CONFIG_PREFIX = "appConfiguration.";
	public static final String PREF_KEY_APP_VERSION_CODE = "app_version_code";
	
	/**
	 * Each configuration key is the prefix followed by a suffix, for example
	 * "appConfiguration.event_enabled", so changing PREF_KEY_APP_CONFIG_PREFIX changes all four
	 * keys at once.
	 */
	public static final String PREF_KEY_APP_EVENT_ENABLED =  PREF_KEY_APP_CONFIG_PREFIX + "event_enabled";
	public static final String PREF_KEY_APP_EXCEPTION_ENABLED = PREF_KEY_APP_CONFIG_PREFIX + "exception_enabled";
	public static final String PREF_KEY_APP_METRICS_ENABLED = PREF_KEY_APP_CONFIG_PREFIX + "metrics_enabled";
	public static final String PREF_KEY_APP_ACTIVITY_ENABLED = PREF_KEY_APP_CONFIG_PREFIX + "activity_enabled";

	public static final String ACTIVATION = "activation";
	
	public static final String PROP = "prop";
	public static final String COUNT = "count";
	public static final String VALUE = "value";
	public static final String DATAS = "datas";
	public static final String TYPE = "type";
	public static final String TIMES = "times";
	public static final String TIME = "time";

	public static final String SEMOCOLON = ";";
	
	public static final String IMEI = "did";
	public static final String APPID = "appid";
	public static final String APPVERSION = "app_version";
	public static final String MARKET = "market";

	public static final String EVENTS = "events";
	public static final String EVENT = "event";
	
	public static final String LASTINCREASETIME = "ITL";
	
	public static final String PREF_FEEDBACK = "feedback";
	public static final String ZTEMARKET = "marketinfo";
	public static final String ZTEFEEDBACK_UID = "ztefeedback_uid";	
	
	/**
	 * Position n holds the label for network type n, so entries must stay in this order and any
	 * new label must go at the index of its type.
	 */
	private static final String[] networkTypeLookup =
		new String[]{
			"UNKNOWN",  //0 NETWORK_TYPE_UNKNOWN
			"GPRS",     //1 NETWORK_TYPE_GPRS
			"EDGE",     //2 NETWORK_TYPE_EDGE
			"UMTS",     //3 NETWORK_TYPE_UMTS
			"CDMA",     //4 NETWORK_TYPE_CDMA
			"EVDO_0",   //5 NETWORK_TYPE_EVDO_0
			"EVDO_A",   //6 NETWORK_TYPE_EVDO_A
			"1xRTT",    //7 NETWORK_TYPE_1xRTT
			"HSDPA",    //8 NETWORK_TYPE_HSDPA
			"HSUPA",    //9 NETWORK_TYPE_HSUPA
			"HSPA",     //10 NETWORK_TYPE_HSPA
			"IDEN",     //11 NETWORK_TYPE_IDEN
			"EVDO_B",   //12 NETWORK_TYPE_EVDO_B
			"LTE",      //13 NETWORK_TYPE_LTE
			"EHRPD",    //14 NETWORK_TYPE_EHRPD
			"HSPAP"     //15 NETWORK_TYPE_HSPAP
		};

	/**
	 * Returns the entry at networkTypeAsInt, so 13 yields "LTE".
	 */
	public static String networkTypeAsString( int networkTypeAsInt ) {
		String networkTypeAsString = null;
		try {
			networkTypeAsString = networkTypeLookup[networkTypeAsInt];
		} catch( ArrayIndexOutOfBoundsException e ) {
			// Any index outside 0 to 15, negative or too large such as 20, ends here and gives
			// "UNKNOWN", so the method never returns null.
			networkTypeAsString = networkTypeLookup[0];
		}
		return networkTypeAsString;
	}

}
