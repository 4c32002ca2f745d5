/*
 * Stand-in for the Baidu location SDK (outside code that cannot be had): one location report.
 * getLocType() tells where it came from: TypeGpsLocation, TypeNetWorkLocation or
 * TypeOffLineLocation on success, TypeNone when no location was to be had (the other fields are
 * then unset).
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	double latitude;
	double longitude;
	int locType = TypeNone;
	String province;
	String city;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
