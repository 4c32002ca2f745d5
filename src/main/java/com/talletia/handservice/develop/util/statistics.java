/*
 * Wraps the statistics SDK. init keeps the context in a static field and starts the SDK in the
 * logged-out state. Each event call initializes the SDK again with that stored context before it
 * reports the event with a count of 1.
 */
package com.talletia.handservice.develop.util;

import android.content.Context;
import android.util.Log;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.ZTEStatistics;

public class statistics {
	
	private static Context _context;
	
	/**
	 * 初始化统计SDK
	 * 
	 * @param context
	 *            环境上下文
	 */
	public static void init(Context context) {
		try {
			_context = context;
			ZTEStatistics.init(_context);
			ZTEStatistics.setLoginStatus(false);
			Log.d("HandService", "statistics init >>");
		} catch (Exception e) {
			Log.d("HandService", "statistics init Exception " + e.toString());
		}
	}
	
	/**
	 * 数据统计信息上传
	 * 
	 * @param eventName
	 *            事件名
	 */
	public static void sendStatisticsInfo(String eventName) {
		// An Exception from the SDK is logged at debug level and not rethrown. Until init has run,
		// _context is still null.
		try {
			ZTEStatistics.init(_context);
			ZTEStatistics.setLoginStatus(false);
			ZTEStatistics.onEvent(eventName, 1);
			Log.d("HandService", "sendStatisticsInfo eventName >>" + eventName);
		} catch (Exception e) {
			Log.d("HandService", "sendStatisticsInfo Exception " + e.toString());
		}
	}
	
	public static void sendCollectionInfo(Context context) {
		Log.d("HandService", "sendStatisticsInfo sendCollectionInfo");
	}
}
