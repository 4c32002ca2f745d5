/*
 * Holds app-wide state: a map SDK manager, the current LocationInfo, a search object and listener,
 * and a key-permission flag. initEngineManager creates and initializes the manager only when
 * Preferences reports support, and drops it again if init fails. uninitEngineManager destroys it.
 * MyGeneralListener updates m_bKeyRight from the permission callback.
 */
package com.talletia.handservice;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKSearch;
import com.talletia.handservice.develop.map.LocationInfo;
import com.talletia.handservice.develop.map.SearchListener;
import com.talletia.handservice.develop.util.Preferences;

public class MyApplication extends Application {
	public static String TAG = "HandService3.0";
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;
	//地图
	LocationInfo locationInfo = new LocationInfo();
	public MKSearch mSearch;
	public SearchListener searchListener = new SearchListener();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void initEngineManager() {
		Preferences pref = new Preferences(this);
        if(!pref.isSupportedCN()){
			Log.i(TAG, "application initEngine do nothing");
		}else{
			// An existing manager is reused, but init is still called on it each time.
			if (mBMapManager == null)
				mBMapManager = new BMapManager(this);
			if (!mBMapManager.init(new MyGeneralListener())) {
				Log.i(TAG, "application init error");
				// Clearing the reference after a failed init lets callers test for null, and
				// uninitEngineManager then skips destroy.
				mBMapManager = null;
				return;
			}
		}
	}

	public void uninitEngineManager() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
	}
	
	public void initLocationInfo() {
		locationInfo.init();
	}
	
	public LocationInfo getLocationInfo(){
		return locationInfo;
	}
	
	public boolean hasLocationInfo() {
		if(locationInfo != null && locationInfo.hasLocation())
			return true;
		else
			return false;
	}
	
	public void setCurrentLocation(double longitude, double latitude, String province, String city, String addr) {
		if(locationInfo == null){
			locationInfo = new LocationInfo(longitude, latitude, province, city, addr);
		}else{
			locationInfo.setLongitude(longitude);
			locationInfo.setLatitude(latitude);
			locationInfo.setProvince(province);
			locationInfo.setCity(city);
			locationInfo.setAddr(addr);
		}
	}

	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.i(TAG, "application network: " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero code counts as a permission failure and clears m_bKeyRight.
			if (iError != 0) {
				Log.i(TAG, "application permission fail");
				MyApplication.this.m_bKeyRight = false;
			} else {
				MyApplication.this.m_bKeyRight = true;
				Log.i(TAG, "application permission ok");
			}
		}
	}
}
