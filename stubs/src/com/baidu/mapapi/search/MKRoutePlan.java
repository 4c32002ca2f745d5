/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): one plan of a route search,
 * holding its routes.
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute[] routes;

	MKRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
