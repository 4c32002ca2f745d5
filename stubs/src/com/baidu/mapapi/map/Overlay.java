/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): something a MapView draws
 * over its background.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView mapView);
}
