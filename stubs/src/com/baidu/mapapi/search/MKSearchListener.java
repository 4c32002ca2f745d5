/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): receives MKSearch results.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {
	/** error is 0 on success; result is then non-null. */
	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);
}
