/*
 * Stand-in for the Baidu map SDK (outside code that cannot be had): the engine's status
 * listener. This stand-in's BMapManager never calls it (there is no network key check).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
