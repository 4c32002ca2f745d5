/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): an overlay of marked points.
 * Each marker is drawn with its bottom centre on its point, at the size of its bounds.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			Point p = mapView.toPixels(item.getPoint());
			Rect bounds = marker.getBounds();
			canvas.save();
			canvas.translate(p.x - bounds.centerX(), p.y - bounds.bottom);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
