/*
 * Holds one resolved position: longitude and latitude in degrees plus province, city and address
 * text. Both coordinates start at -1, and init puts them back to -1, which hasLocation reads as
 * "no fix". The class is Serializable so an instance can be put into an Intent extra, as
 * MapUtil.openMap does. copyFrom overwrites every field with another instance's values.
 */
package com.talletia.handservice.develop.map;

import android.util.Log;

import com.talletia.handservice.MyApplication;

import java.io.Serializable;

public class LocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static String TAG = MyApplication.TAG;
	/**
	 * -1 marks an unset coordinate. hasLocation compares against it exactly, so a coordinate of
	 * exactly -1 degrees also counts as unset.
	 */
	private double longitude = -1;
	private double latitude = -1;
	
	public String province; //省
	public String city; //城市
	public String addr; //详细地址
	
	public LocationInfo() {
	}
	
	public LocationInfo(double longitude, double latitude, String province, String city, String addr) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.province = province;
		this.city = city;
		this.addr = addr;
	}
	
	/**
	 * src must be non-null, because its fields are read directly. The strings are shared with src,
	 * not copied.
	 */
	public void copyFrom(LocationInfo src) {
		this.longitude = src.longitude;
		this.latitude = src.latitude;
		this.province = src.province;
		this.city = src.city;
		this.addr = src.addr;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	/**
	 * Returns the object to the unset state, so hasLocation reports false afterwards.
	 */
	public void init() {
		longitude = -1;
		latitude = -1;
		province = null;
		city = null;
		addr = null;
	}
	
	public boolean hasLocation() {
		
		Log.i(TAG, "hasLocation longitude: " + longitude + " latitude: " + latitude);
		// Both coordinates must differ from -1. One coordinate alone is not enough.
		return longitude != -1 && latitude != -1;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		// Produces province:city:addr:longitude:latitude. A null text field prints as "null", and
		// the default instance gives "null:null:null:-1.0:-1.0".
		buffer.append(province).append(":").append(city).append(":").append(addr).append(":").append(longitude).append(":").append(latitude);
		
		return buffer.toString();
	}
		
}
