/*
 * Shows a target point on a Baidu MapView and, when the device position is already stored,
 * requests a driving route from that position to the target. onCreate makes sure the map engine
 * exists and then builds the view. initMap reads the target from the Intent, either as a
 * serialized LocationInfo under "location" or as "lon"/"lat" doubles, and schedules setMap 350 ms
 * later. setMap either starts a location request and just marks the target, or sends a driving
 * search on the application's shared MKSearch. The activity registers itself with the
 * application's searchListener in initMap and unregisters in onDestroy. onGetDrivingRouteResult
 * draws the first route or falls back to the marker.
 */
package com.talletia.handservice.develop.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.talletia.handservice.MyApplication;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.util.List;

public class MapActivity extends SuperActivity {

	public static String TAG = MyApplication.TAG;
	private MapView mMapView ;
	private MapController mMapController ;
	/**
	 * Set only when the Intent carries the "location" extra. targetPoint is set for either Intent
	 * form.
	 */
	LocationInfo targetLocation;
	GeoPoint targetPoint;
	Handler handler = new Handler();
	/**
	 * Becomes true once mapRunnable has run. onDestroy removes the pending post only while this is
	 * still false.
	 */
	boolean hasRun = false;
	
	Runnable mapRunnable = new Runnable() {
		
		@Override
		public void run() {
			hasRun = true;
			setMap();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication app = (MyApplication)this.getApplication();
		// The engine is created lazily. If it is still null after initEngineManager, the activity
		// shows a toast and finishes without setting a layout, so mMapView stays null.
		if (app.mBMapManager == null) {
			app.initEngineManager();
		}
		
		if (app.mBMapManager == null) {
			Toast.makeText(this, this.getString(R.string.map_init_err), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Must come before setContentView, because Android rejects window features requested
			// after the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.map);
			initView();
			initMap();
		}
		
	}//OnCreate

	void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(getString(R.string.map_search_title));
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.back_image_layout);
		
		leftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	void initMap() {
		MyApplication app = (MyApplication)this.getApplication();
		// One MKSearch is created per application and reused by later instances of this activity.
		// It is initialized with the application's searchListener.
		if (app.mSearch == null) {
			app.mSearch = new MKSearch();
			app.mSearch.init(app.mBMapManager, app.searchListener);
		}
		
		mMapView = (MapView)findViewById(R.id.mapView);
		// Registers this instance with the shared listener. onDestroy clears it again.
		app.searchListener.setMapActivity(this);
		Log.i(TAG, "MapActivity initMap MapActivity.this: " + this);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(12);
		
		Intent intent = this.getIntent();
		// The "location" extra wins when both forms are present. The lon/lat form is used only
		// when both keys exist.
		if(intent != null && intent.hasExtra("location")) {
			targetLocation = (LocationInfo)intent.getSerializableExtra("location");
			Log.i(TAG, "targetLocation: " + targetLocation.toString());
			targetPoint = MapUtil.getPoint(targetLocation.getLongitude(), targetLocation.getLatitude());
		} else if(intent != null && intent.hasExtra("lon") && intent.hasExtra("lat")) {
			double longitude = intent.getDoubleExtra("lon", 0);
			double latitude = intent.getDoubleExtra("lat", 0);
			Log.i(TAG, "longitude: " + longitude);
			Log.i(TAG, "latitude: " + latitude);
			targetPoint = MapUtil.getPoint(longitude, latitude);
		} else {
			// Without a target, the map is never scheduled and stays at its default view.
			Log.i(TAG, "intent null");
			return;
		}
		
		showMap();
		
	}
	
	void showMap() {
		hasRun = false;
		
		// Runs setMap on the main-thread Handler 350 ms from now. Clearing hasRun first lets
		// onDestroy cancel this post if it has not run yet.
		handler.postDelayed(mapRunnable, 350);
	}
	
	void setMap() {
		LocationInfo info = new LocationInfo();
		MyApplication app = (MyApplication)this.getApplication();
		
		// With no stored location, a location request is started with no handler, so its result is
		// only saved in the application, and the target is just centered and marked. With a stored
		// location, the target is centered and a driving search from the stored point to the
		// target is sent, with null cities for both ends.
		if(!MapUtil.getCurrentInfo(app, info)) {
			MapUtil.startLocation(app, null);
			mMapController.setCenter(targetPoint);
			markTheLocation(targetPoint);
		} else {
			mMapController.setCenter(targetPoint);
			MKPlanNode start = new MKPlanNode();
			start.pt = MapUtil.getPoint(info.getLongitude(), info.getLatitude());
			MKPlanNode end = new MKPlanNode();
			end.pt = targetPoint;
			app.mSearch.drivingSearch(null, start, null, end);
			Toast.makeText(this, this.getString(R.string.map_search_wait), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels only a post that has not run yet. Once setMap has executed, there is nothing
		// left to remove.
		if(!hasRun) {
			handler.removeCallbacks(mapRunnable);
		}
		
		MyApplication app = (MyApplication)this.getApplication();
		// Unregisters so the shared listener no longer refers to this destroyed instance.
		app.searchListener.setMapActivity(null);
		Log.i(TAG, "MapActivity onDestroy MapActivity.this: " + this);

		if (mMapView != null) {
			mMapView.destroy();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
    /**
     * Only onMapLoadFinish does work: it marks the target once the map has loaded, if a target is
     * known.
     */
    public class MapListener implements MKMapViewListener {
		
		@Override
		public void onMapAnimationFinish(){
		}
		
		@Override
		public void onMapMoveFinish(){
		}

		/**
		 * 设置过：
		 * mMapController.enableClick(true);
		 * 时，此回调才能被触发。
		 */
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo){
		}
		
		@Override
		public void onGetCurrentMap(Bitmap b) {
		}

		@Override
		public void onMapLoadFinish() {
			if(targetPoint != null) {
				markTheLocation(targetPoint);
			}
		}
		
    }
    /**
     * 标出location 
     * @param location
     */
    void markTheLocation(GeoPoint location) {
		// Clears every overlay, so at most one marker is shown. The drawable's bounds are set to
		// its intrinsic size because a Drawable's default bounds are empty and it would draw
		// nothing.
		if (mMapView != null) {
			ItemizedOverlay<OverlayItem> markItemOv ;
			markItemOv = new ItemizedOverlay<OverlayItem>(null, mMapView);
			OverlayItem item = new OverlayItem(location, "", null);
			Drawable itemDraw = getResources().getDrawable(R.drawable.map_marka);
			itemDraw.setBounds(0, 0, itemDraw.getIntrinsicWidth(), itemDraw.getIntrinsicHeight());
			item.setMarker(itemDraw);
			markItemOv.addItem(item) ;
			List<Overlay> list = mMapView.getOverlays();
			list.clear();
			list.add(markItemOv);
			mMapView.refresh();
		}
    	
    }
    
    /**
     * Replaces every overlay with the route. The view is zoomed to the route's span in
     * microdegrees and then animated to the start point.
     */
    void drawRouteOverlay(MKRoute route, GeoPoint start) {
    	if (mMapView != null) {
    		RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
    		routeOverlay.setData(route);
			List<Overlay> list = mMapView.getOverlays();
			list.clear();
			list.add(routeOverlay);
			mMapView.refresh();
			mMapController.zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
			mMapController.animateTo(start);
    	}
    	
    }
    
	/**
	 * Error code 4 returns with no feedback. Any other nonzero code, or a null result, shows the
	 * no-result toast and falls back to centering and marking the target. Otherwise the first
	 * route of the first plan is drawn.
	 */
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		if (error == 4) {
			return ;
		}
		
		if (error != 0 || result == null) {
			Toast.makeText(this, this.getString(R.string.map_search_none), Toast.LENGTH_SHORT).show();
			mMapController.setCenter(targetPoint);
			markTheLocation(targetPoint);
			return ;
		}
		
		drawRouteOverlay(result.getPlan(0).getRoute(0), result.getStart().pt);
	}

}
