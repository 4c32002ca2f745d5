/*
 * Coordinates the service site screen: init creates the DataManager and ViewManager and must run
 * before any loading method. requestData uses a cached location from MapUtil.getCurrentInfo if
 * there is one, otherwise starts location with the inner Handler as target, whose case 3 handles
 * the reply; either way the position reaches DataManager and loadData runs DataManager.loadData on
 * a new thread. The worker returns sites through sendMessage(int, list), which stores a copy in
 * siteList before posting message 1. Handling message 1 on the Handler's thread draws the list and
 * clears every busy flag so the next request can start.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.handservice.MyApplication;
import com.talletia.handservice.develop.map.LocationInfo;
import com.talletia.handservice.develop.map.MapUtil;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;

import java.util.ArrayList;

public class MessageHandler {
	
	private Activity context;
	
	private DataManager dataManager;
	private ViewManager viewManager;
	private AccountHelper accountHelper;
	
	private String siteCode;
	private int siteTotalSize;
	private String cityHolder;
	
	private LinearLayout websiteLayout;
	private ArrayList<ServiceSiteInfo> siteList;
	private boolean isDisplayAllSite = false;
	private double[] longiLatiPair = {-1, -1};
	/**
	 * The four flags below are set at the start of each phase and cleared together only when
	 * message 1 is handled.
	 */
	boolean isRequesting = false;
	boolean isProcessPosition = false;
	boolean isLoadingData = false;
	boolean isSetData = false;
	
	public MessageHandler(Activity mContext) {
		this.context = mContext;
	}
	
	public void init(View rootView, LinearLayout websiteLayout,
			boolean isDisplayAllSite) {
		dataManager = new DataManager(context, this);
		viewManager = new ViewManager(context, this, rootView);
		viewManager.setDisplayAllSite(isDisplayAllSite);
		if (!isDisplayAllSite) {
			viewManager.initHotline();
		}
		setDisplayAllSite(isDisplayAllSite);
		this.websiteLayout = websiteLayout;
	}
	
	public boolean isDisplayAllSite() {
		return isDisplayAllSite;
	}

	public void setDisplayAllSite(boolean isDisplayAllSite) {
		this.isDisplayAllSite = isDisplayAllSite;
	}

	/**
	 * Returns a copy so the view cannot change the stored list; siteList must already be set,
	 * since the copy constructor needs a non-null list.
	 */
	public ArrayList<ServiceSiteInfo> getSiteList() {
		return new ArrayList<ServiceSiteInfo>(siteList);
	}

	/**
	 * Ignores null, and after the first list of a cycle ignores further lists until message 1
	 * resets isSetData.
	 */
	public void setSiteList(ArrayList<ServiceSiteInfo> siteList) {
		if (null != siteList && !isSetData) {
			isSetData = true;
			if (null != this.siteList) {
				this.siteList.clear();
			}
			this.siteList = new ArrayList<ServiceSiteInfo>(siteList);
		}
	}

	/**
	 * Does nothing while a load is in progress. The work goes to a new thread because
	 * DataManager.loadData does network and database I/O; isLoadingData stays set until message 1.
	 */
	public void loadData() {
		if (!isLoadingData) {
			isLoadingData = true;
			
			initBMap();
			
			if (null != viewManager && !viewManager.isAnimationStart()) {
				viewManager.startWaitingAnimation(isDisplayAllSite);
			}
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					dataManager.loadData();
				}
			}).start();
		}
	}
	
	private void initBMap() {
		MyApplication app = (MyApplication)context.getApplication();
		if (app.mBMapManager == null) {
			app.initEngineManager();
		}
	}

	/**
	 * Unlike loadData, sets no busy flag, so each call starts its own reading thread and each one
	 * ends in its own message 1.
	 */
	public void loadDataFromDB() {
		
		initBMap();
		
		if (null != viewManager && !viewManager.isAnimationStart()) {
			viewManager.startWaitingAnimation(isDisplayAllSite);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				dataManager.loadDataFromDB();
			}
		}).start();
	}
	
	/**
	 * Calls viewManager without a null check, so init must have run first.
	 */
	public void requestData() {
		if (!isRequesting) {
			isRequesting = true;
			
			viewManager.startWaitingAnimation(isDisplayAllSite);
			initMyLocationInfo();
		}
	}

	private void requestPosition() {
		MyApplication app = (MyApplication) context.getApplication();
		MapUtil.startLocation(app, handler);
		Log.e("city", "requestPosition");
	}
	
	/**
	 * A cached location leads straight to loading; otherwise loading waits for the reply handled
	 * in case 3.
	 */
	public void initMyLocationInfo() {
		MyApplication app = (MyApplication) context.getApplication();
		LocationInfo myLocationInfo = new LocationInfo();
		if (MapUtil.getCurrentInfo(app, myLocationInfo)) {
			setMyPosition(myLocationInfo);
			loadData();
		} else {
			requestPosition();
		}
	}
	
	/**
	 * myLocationInfo must be non-null here. The fresh array built from it is then shared with
	 * DataManager through setLongiLatiPair.
	 */
	private void setMyPosition(LocationInfo myLocationInfo) {
		dataManager.setMyPositionInfo(myLocationInfo);
		double[] tempGeo = {
				myLocationInfo.getLongitude(), 
				myLocationInfo.getLatitude()
		};
		setLongiLatiPair(tempGeo);
	}
	
	public double[] getLongiLatiPair() {
		return longiLatiPair;
	}

	public void setLongiLatiPair(double[] longiLatiPair) {
		this.longiLatiPair = longiLatiPair;
		dataManager.setLongiLatiPair(longiLatiPair);
	}

	/**
	 * True while any phase of the request-position-load cycle is still running.
	 */
	public boolean isRequesting() {
		return isRequesting || isProcessPosition || isLoadingData;
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted after DataManager has stored its result through sendMessage(int, list):
			// refresh the city, draw a copy of the list, stop the waiting animation and reopen
			// every guard.
			case 1:
				if (null != viewManager) {
					viewManager.updateCity();
					viewManager.addWebsiteView(websiteLayout, getSiteList());
					viewManager.stopWaitingAnimation();
				}
				isSetData = false;
				isLoadingData = false;
				isProcessPosition = false;
				isRequesting = false;
				break;
			// Only the first reply acts until message 1 clears isProcessPosition. arg1 of 0 uses
			// the LocationInfo in obj; any other value passes null, so DataManager keeps the
			// stored or default city and sets both coordinates to -1.
			case 3:
				Log.e("city", "msg.arg1 reback: " + msg.arg1);
				if (!isProcessPosition) {
					isProcessPosition = true;
					
					if (msg.arg1 == 0) {
						setMyPosition((LocationInfo)msg.obj);
					} else {
						dataManager.setMyPositionInfo(null);
					}
					loadData();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Posts a message carrying both ints and the object; unlike the two-argument overload, it does
	 * not store anything in siteList.
	 */
	public void sendMessage(int what, 
			int arg1, int arg2, Object obj) {
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        msg.sendToTarget();
	}
	
	public void sendMessage(int what, 
			int arg1, int arg2, ArrayList<ServiceSiteInfo> obj) {
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        msg.sendToTarget();
	}
	
	/**
	 * Stores the list before posting, so it is in place when message 1 is handled; the storing
	 * itself runs on the caller's thread.
	 */
	public void sendMessage(int what, ArrayList<ServiceSiteInfo> siteList) {
		setSiteList(siteList);
		handler.sendEmptyMessage(what);
	}
	
	public AccountHelper getAccountHelper() {
		return accountHelper;
	}

	public void setAccountHelper(AccountHelper accountHelper) {
		this.accountHelper = accountHelper;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public int getSiteTotalSize() {
		return siteTotalSize;
	}

	public void setSiteTotalSize(int siteTotalSize) {
		this.siteTotalSize = siteTotalSize;
	}

	public String getCityHolder() {
		return cityHolder;
	}

	public void setCityHolder(String cityHolder) {
		this.cityHolder = cityHolder;
	}
}
