/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): draws a route as a line
 * through its points and gives the latitude/longitude span the route covers.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Activity activity, MapView mapView) {
		paint.setColor(Color.rgb(0x21, 0x6F, 0xD8));
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setData(MKRoute route) {
		points.clear();
		if (route != null) {
			points.addAll(route.getPoints());
		}
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint point : points) {
			min = Math.min(min, point.getLatitudeE6());
			max = Math.max(max, point.getLatitudeE6());
		}
		return points.isEmpty() ? 0 : max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint point : points) {
			min = Math.min(min, point.getLongitudeE6());
			max = Math.max(max, point.getLongitudeE6());
		}
		return points.isEmpty() ? 0 : max - min;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (int i = 1; i < points.size(); i++) {
			Point from = mapView.toPixels(points.get(i - 1));
			Point to = mapView.toPixels(points.get(i));
			canvas.drawLine(from.x, from.y, to.x, to.y, paint);
		}
	}
}
