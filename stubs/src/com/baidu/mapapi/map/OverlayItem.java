/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): a marked point, drawn by an
 * ItemizedOverlay with its own marker or the overlay's default one. The stand-in map shows no
 * pop-ups, so the title and snippet are not kept.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	GeoPoint getPoint() {
		return point;
	}

	Drawable getMarker() {
		return marker;
	}
}
