/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): one route, as the list of
 * points it passes through in order.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	private final List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = new ArrayList<GeoPoint>(points);
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
