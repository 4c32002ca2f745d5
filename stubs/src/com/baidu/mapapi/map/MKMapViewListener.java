/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): map view events. This
 * stand-in's MapView raises none of them.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapAnimationFinish();

	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapLoadFinish();
}
