/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): moves and zooms its MapView.
 * Changes take effect at once (no animation).
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** The stand-in map shows no points of interest, so there is nothing to click. */
	public void enableClick(boolean enable) {
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.invalidate();
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Picks the closest zoom at which the given span fits the view (the screen before layout). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : mapView.getResources().getDisplayMetrics().widthPixels;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : mapView.getResources().getDisplayMetrics().heightPixels;
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM
				&& (Math.abs(lonSpanE6) / 1E6 * MapView.pixelsPerDegree(zoom) > width
						|| Math.abs(latSpanE6) / 1E6 * MapView.pixelsPerDegree(zoom) > height)) {
			zoom--;
		}
		setZoom(zoom);
	}
}
