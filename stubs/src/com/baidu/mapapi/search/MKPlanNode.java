/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): a start or end node of a
 * route search, given by its point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
}
