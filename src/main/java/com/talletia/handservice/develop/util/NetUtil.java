/*
 * Answers connectivity questions through ConnectivityManager: a check of Wi-Fi and then mobile,
 * the state of the active network, and Wi-Fi alone.
 */
package com.talletia.handservice.develop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	/** 判断网络是否可用 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is consulted only when Wi-Fi is not connected. Its NetworkInfo is null-checked
		// because getNetworkInfo returns null for a network type the device does not support.
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!netInfo.isConnected()) {
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo == null || !netInfo.isConnected()) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/** 判断网络是否连接 */
	public static boolean hasConnected(Context context) {
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return ((info != null) && (info.isConnected()));
	}

	/** 判断WiFi是否可用 */
	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netInfo.isConnected();
	}

}
