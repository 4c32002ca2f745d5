/*
 * Runs one location request through the Baidu LocationClient and reports the outcome to a caller's
 * Handler. start configures and starts the client and requests a location. When a handler is
 * given, it also arms a 40-second TimeHandler. The listener callback and the timeout both go
 * through notifyResult, which stops the timer and sends message 3. Once the timeout has fired, any
 * later result is dropped. On a usable fix, the position is first stored in MyApplication through
 * setCurrentLocation and then sent along with the message.
 */
package com.talletia.handservice.develop.map;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talletia.handservice.MyApplication;

public class LocationUtil {
	public static String TAG = MyApplication.TAG;
	MyApplication app;
	Handler handler;
	LocationClient locationClient;
	LocationListenner locationListenner;
	TimeHandler timeoutHandler;
	/**
	 * Set only after the timeout's own failure message has gone out. From then on, notifyResult
	 * suppresses any result the listener delivers.
	 */
	boolean timeout = false;

	/**
	 * Runs on the handler's thread when the 40 s delay expires. notifyResult is called before
	 * timeout is set. In the reverse order, the timeout's failure message would suppress itself.
	 */
	class TimerTask implements TimeHandler.OnTimerTask {
		@Override
		public void run() {
			
			Log.i(TAG, "location timeout in " + Thread.currentThread().getName() + ", ID: " + Thread.currentThread().getId());
			notifyResult(false, null);
			
			// 请求超时了
			timeout = true;
		}
		
	}

	public void start(MyApplication app, Handler handler) {
		
		Log.i(TAG, "start location");
		
		this.app = app;
		this.handler = handler;
		locationListenner = new LocationListenner();
		locationClient = new LocationClient(app);
		locationClient.registerLocationListener(locationListenner);
		
	    LocationClientOption option = new LocationClientOption();
	     
	    option.setOpenGps(true);
	    option.setCoorType("bd09ll");               //设置坐标类型
	    // Scan interval of 2000 ms. Note that the listener stops the client on its first callback,
	    // so in practice only the first delivered location is used.
	    option.setScanSpan(2000);
	    option.setAddrType("all");
	    option.setPriority(LocationClientOption.NetWorkFirst);
	    option.setPoiNumber(10);
	    option.disableCache(false);
	    
	    locationClient.setLocOption(option);
	    locationClient.start();
	    locationClient.requestLocation();
	    
	    // Reset before the timer is armed, so a reused instance does not keep dropping results
	    // because of an earlier timeout.
	    timeout = false;
	    
	    // Without a handler, no timer is armed and notifyResult only logs. A successful fix is
	    // still stored in the application; this is the path MapActivity.setMap takes with its null
	    // handler.
	    if(handler != null) {
	    	timeoutHandler = new TimeHandler(handler, new TimerTask());
	        timeoutHandler.start(40000);
	    }

	}

	public class LocationListenner implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	    	boolean result = false;
	        // A null location stops the client and reports failure with no payload.
	        if (location == null) {
	        	Log.i(TAG, "onReceiveLocation location none");
	        	if(locationClient != null && locationClient.isStarted()) {
	        		locationClient.stop();
	        	}
	        	notifyResult(result, null);
	        	return ;
	        }
	        
	        double latitude = location.getLatitude();  //获取纬度信息
	        double longitude = location.getLongitude(); //获取经度信息
	        int locType = location.getLocType(); //获取定位类型
	        String province = location.getProvince(); // 获取省
	        String city = location.getCity(); //获取城市
	        String addr = location.getAddrStr(); //获取地址
	        
	        Log.i(TAG, "latitude: " + latitude);
	        Log.i(TAG, "longitude: " + longitude);
	        Log.i(TAG, "locType: " + locType);
	        Log.i(TAG, "province: " + province);
	        Log.i(TAG, "city: " + city);
	        Log.i(TAG, "addr: " + addr);
	        
	    	if(locationClient != null && locationClient.isStarted()) {
	    		locationClient.stop();
	    	}
	    	
	        // Only GPS, network and offline fix types count as success; any other type reports
	        // failure. If app is null on a success, no message is sent and the timeout stays
	        // armed.
	        if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeOffLineLocation) {
	        	result = true;
	        	if(app != null) {
	        		app.setCurrentLocation(longitude, latitude, province, city, addr);
	        		notifyResult(result, app.getLocationInfo());
	        	}
	        } else {
	        	notifyResult(result, null);
	        }
	        
	    }

	    @Override
	    public void onReceivePoi(BDLocation poiLocation) {
	    	Log.i(TAG, "onReceivePoi");
	    }
	}

	/**
	 * Always stops the timer first, so either path ends the timeout. It then drops the message if
	 * there is no handler or the timeout already fired. Otherwise it sends what=3, arg1 0 on
	 * success or 1 on failure, arg2 0, and obj set to the LocationInfo or null. For example, a GPS
	 * fix gives (3, 0, 0, info).
	 */
	void notifyResult(boolean success, Object object) {
		
		if(timeoutHandler != null) {
			timeoutHandler.stop();
		}
		
		if (handler == null || timeout) {
			Log.i(TAG, "do not notify: " + timeout);
			return;
		}
		
		Log.i(TAG, "notify the requester");
		
		Message msg = Message.obtain(handler, 3, success==true?0:1, 0, object);
		msg.sendToTarget();
	}

}
