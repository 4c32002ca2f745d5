/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): the map engine. There is no
 * engine or key to check here, so init always succeeds and reports nothing to its listener, and
 * destroy has nothing to release.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
