/*
 * Stand-in for the Baidu location SDK (outside code that cannot be had): reports the device's
 * location to its listeners on the main thread. A fix is the last known location of the GPS
 * provider (only when the option opens GPS) or the network provider, in the option's priority
 * order; with addrType "all" android.location.Geocoder adds province (admin area), city (locality)
 * and address (first address line). No fix gives a report of type BDLocation.TypeNone.
 * start() reports at once and then every scan span (when it is 1000 ms or more) until stop();
 * requestLocation() asks for one more report while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scanTask);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.post(requestTask);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scanTask);
		handler.removeCallbacks(requestTask);
	}

	/** Reports only while started: a listener may stop the client while reports are queued. */
	private void report() {
		if (!started) {
			return;
		}
		BDLocation location = locate();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		String[] providers = option.priority == LocationClientOption.GpsFirst
				? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
				: new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : providers) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
				continue;
			}
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (RuntimeException e) {
				// No permission or no such provider on this device.
				fix = null;
			}
			if (fix != null) {
				result.locType = LocationManager.GPS_PROVIDER.equals(provider)
						? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
				break;
			}
		}
		if (fix == null) {
			return result;
		}
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					result.province = address.getAdminArea();
					result.city = address.getLocality();
					if (address.getMaxAddressLineIndex() >= 0) {
						result.addrStr = address.getAddressLine(0);
					}
				}
			} catch (Exception e) {
				// Geocoder unavailable or failing: the fix is reported without an address.
			}
		}
		return result;
	}
}
