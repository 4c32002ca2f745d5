/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): the map view. A plain view
 * with no map tiles: it keeps a centre and zoom level (through its MapController) and a list of
 * overlays, and draws the overlays on a plain background, placing points by a simple
 * equirectangular projection around the centre (256 pixels span 360 degrees at zoom 0).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final String KEY_LAT = "MapView.centerLatE6";
	private static final String KEY_LON = "MapView.centerLonE6";
	private static final String KEY_ZOOM = "MapView.zoom";

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Redraws after the overlays changed. */
	public void refresh() {
		invalidate();
	}

	/** Nothing runs in the background here, so there is nothing to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt(KEY_LAT, center.getLatitudeE6());
		state.putInt(KEY_LON, center.getLongitudeE6());
		state.putInt(KEY_ZOOM, zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey(KEY_ZOOM)) {
			center = new GeoPoint(state.getInt(KEY_LAT), state.getInt(KEY_LON));
			zoom = state.getInt(KEY_ZOOM);
			invalidate();
		}
	}

	static double pixelsPerDegree(int zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	/** Screen position of a point for the current centre and zoom. */
	Point toPixels(GeoPoint point) {
		double scale = pixelsPerDegree(zoom);
		int x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * scale);
		int y = getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * scale);
		return new Point(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xE6, 0xEE, 0xDC));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}
}
