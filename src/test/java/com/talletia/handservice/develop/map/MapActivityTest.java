/*
 * Builds MapActivity from an intent carrying one service site and inspects the map's overlays
 * after 400 ms of looper time. With a known phone position it plans a driving route, shown as one
 * route overlay. Without a position it marks the site with an item overlay and stores the located
 * position in the application. Without the China flag the activity finishes during onCreate with
 * an error toast.
 */
package com.talletia.handservice.develop.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.talletia.handservice.MyApplication;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	private MyApplication app;
	private Intent intent;

	@Before
	public void setUp() {
		Device.setUp();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// what MiscHelper.openMapView hands on for a site
		intent = new Intent("com.handservice.action.map").setPackage(app.getPackageName())
				.putExtra("location", new LocationInfo(114.0553, 22.5409, "Guangdong", "Shenzhen", "12 Shennan Road"));
	}

	/**
	 * Runs the activity to resumed, lets 400 ms of queued work run, then returns the MapView's
	 * overlay list as it stands at that point.
	 */
	private List<Overlay> show() {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return ((MapView) activity.findViewById(R.id.mapView)).getOverlays();
	}

	@Test
	public void aKnownPositionGetsADrivingRouteToTheSite() {
		// Without this flag the activity gives up in onCreate, as the last test shows.
		new Preferences(app).setSupportedCN();
		// Places the phone at the Device coordinates, so the route starts there.
		app.setCurrentLocation(Device.LONGITUDE, Device.LATITUDE, "Guangdong", "Shenzhen", "Nanshan");

		List<Overlay> overlays = show();
		assertEquals(app.getString(R.string.map_search_wait), ShadowToast.getTextOfLatestToast());
		assertEquals(1, overlays.size());
		assertTrue(overlays.get(0) instanceof RouteOverlay);
	}

	@Test
	public void withoutAPositionTheSiteIsMarkedAndThePhoneLocated() {
		new Preferences(app).setSupportedCN();

		List<Overlay> overlays = show();
		assertEquals(1, overlays.size());
		assertTrue(overlays.get(0) instanceof ItemizedOverlay);
		// Locating ran during the 400 ms and stored the phone's position, with city Shenzhen, in
		// the application.
		assertTrue(app.hasLocationInfo());
		assertEquals("Shenzhen", app.getLocationInfo().getCity());
	}

	@Test
	public void outsideChinaThereIsNoMap() {
		// finishing in onCreate, it is never started or resumed
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.map_init_err), ShadowToast.getTextOfLatestToast());
	}
}
