/*
 * Stand-in for the Baidu location SDK (outside code that cannot be had): receives the fixes a
 * LocationClient reports, on the main thread. This stand-in reports no POIs.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
