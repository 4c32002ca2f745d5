/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): route search. With no road
 * data at hand, a driving search plans the direct route from the start point to the end point and
 * hands it to the listener on the main thread, as the real search answers asynchronously.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Arrays;

public class MKSearch {
	/** Error code sent when the start or end node has no point. */
	private static final int ERROR_NO_POINT = 1;

	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * Cities are not needed: the nodes' points fix the route. Returns -1 (nothing sent) before
	 * init, else 0.
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (listener == null) {
			return -1;
		}
		final MKDrivingRouteResult result;
		final int error;
		if (start == null || end == null || start.pt == null || end.pt == null) {
			result = null;
			error = ERROR_NO_POINT;
		} else {
			MKRoute route = new MKRoute(Arrays.<GeoPoint>asList(start.pt, end.pt));
			result = new MKDrivingRouteResult(start, new MKRoutePlan(route));
			error = 0;
		}
		final MKSearchListener target = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.onGetDrivingRouteResult(result, error);
			}
		});
		return 0;
	}
}
