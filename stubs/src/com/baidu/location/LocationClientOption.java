/*
 * Stand-in for the Baidu location SDK (outside code that cannot be had): how a LocationClient
 * locates. Kept: whether GPS may be used, the scan span, the address type ("all" looks the
 * address up) and the provider priority. The coordinate type, POI count and cache switch are
 * accepted and have no effect: fixes are reported in the device's own coordinates, with no POIs,
 * from the providers' last known locations.
 */
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean openGps = false;
	int scanSpan = 0;
	String addrType = "";
	int priority = NetWorkFirst;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between reports after start(); below 1000 only requestLocation() reports. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disable) {
	}
}
