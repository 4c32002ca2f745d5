/*
 * Static helpers around the map engine and the application's stored location. They start a
 * location request only when none is stored, copy the stored location out, convert degrees to
 * GeoPoint microdegrees, measure and format distances, and open the map screen. Both openMap
 * variants launch the action "com.handservice.action.map" with FLAG_ACTIVITY_NEW_TASK, so a
 * Context that is not an Activity can start it.
 */
package com.talletia.handservice.develop.map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.talletia.handservice.MyApplication;

import java.text.DecimalFormat;

public class MapUtil {

	public static void startLocation(MyApplication app, Handler handler) {
		if (app.mBMapManager == null) {
			app.initEngineManager();
		}
		
		// Nothing happens if the engine cannot be created or a location is already stored. An
		// existing stored location is therefore never refreshed here.
		if (app.mBMapManager != null
				&& !app.hasLocationInfo()) {
			LocationUtil location = new LocationUtil();
			location.start(app, handler);
		}
	}
	
	/**
	 * Returns false and leaves info untouched when app or info is null or no location is stored.
	 * Otherwise info receives a copy of the stored location.
	 */
	public static boolean getCurrentInfo(MyApplication app, LocationInfo info) {
		boolean result = false;
		
		if (app != null && app.hasLocationInfo()
				&& info != null) {
			if (app.mBMapManager == null) {
				app.initEngineManager();
			}
			info.copyFrom(app.getLocationInfo());
			result = true;
		}
		
		return result;
	}
	
	public static GeoPoint getPoint(double longitude, double latitude) {
		// GeoPoint takes latitude first and longitude second, as integer microdegrees. The cast
		// truncates toward zero: 39.5 becomes 39500000 and -0.5 becomes -500000.
		GeoPoint point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
		return point;
	}
	
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		// Uses the same truncating microdegree conversion as getPoint, so both points go through
		// identical rounding.
		GeoPoint point1 = new GeoPoint((int)(lat1 * 1E6), (int)(lon1 * 1E6));
		GeoPoint point2 = new GeoPoint((int)(lat2 * 1E6), (int)(lon2 * 1E6));
		return DistanceUtil.getDistance(point1, point2);
	}
	
	public static String distanceFormat(double distance) {
		String result = null;
		
		// Zero or negative gives "0m". A distance of 1000 or more is divided by 1000 with at most
		// two decimals, so 1000 gives "1km" and 1234.5 gives "1.23km". Anything smaller is the raw
		// double, so 350.0 gives "350.0m".
		if(distance <= 0) {
			result = "0m";
		} else if(distance >= 1000) {
			DecimalFormat decimalFormat = new DecimalFormat("0.##");
			StringBuilder sb = new StringBuilder(16);
			sb.append(decimalFormat.format(distance / 1000));
			sb.append("km");
			result = sb.toString();
		} else {
			result = distance + "m";
		}
		
		return result;
	}
	
	public static void openMap(Context context, LocationInfo location) {
		Intent intent = new Intent("com.handservice.action.map");
		intent.putExtra("location", location);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * This variant catches and prints any exception from startActivity, whereas the static
	 * LocationInfo variant lets it propagate.
	 */
	void openMap(Context context, double lon, double lat) {
		try {
			Intent intent = new Intent("com.handservice.action.map");
			intent.putExtra("lon", lon);
			intent.putExtra("lat", lat);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
