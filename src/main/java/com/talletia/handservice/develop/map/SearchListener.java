package com.talletia.handservice.develop.map;

import android.util.Log;

import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.talletia.handservice.MyApplication;

/**
 * The application's one route search listener. MapActivity sets itself here while it is shown and
 * clears itself in onDestroy; a driving route result is handed to it, and dropped when none is set.
 */
public class SearchListener implements MKSearchListener {
	public static String TAG = MyApplication.TAG;
	private MapActivity mapActivity;

	public void setMapActivity(MapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		Log.i(TAG, "onGetDrivingRouteResult error: " + error + ", MapActivity: " + mapActivity);
		if (mapActivity != null) {
			mapActivity.onGetDrivingRouteResult(result, error);
		}
	}
}
