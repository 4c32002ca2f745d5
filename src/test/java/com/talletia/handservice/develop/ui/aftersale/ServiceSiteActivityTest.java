/*
 * Tests the service-site list against the stub server that Device.setUp returns, with China
 * support switched on in Preferences before every test. The open helper builds the activity and
 * blocks until at least one site card exists, because the list is filled asynchronously. Every
 * test calls open before reading any cards. siteRequests counts the stub server's site-list
 * requests, so the offline test can show that no sync was tried. The tests cover a located city
 * synced from the server, the fallback to the shipped database when offline, a device with no
 * location, and a change of city through the region chooser followed by the back-key result.
 */
package com.talletia.handservice.develop.ui.aftersale;

import static com.talletia.handservice.develop.ui.aftersale.AfterSaleTesting.texts;
import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.map.LocationInfo;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;
import com.talletia.handservice.develop.ui.aftersale.function.DataBaseHelper;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceSiteActivityTest {
	private Application app;
	private StubServer server;

	@Before
	public void setUp() {
		server = Device.setUp();
		app = RuntimeEnvironment.getApplication();
		new Preferences(app).setSupportedCN();
	}

	private ServiceSiteActivity open() throws InterruptedException {
		final ServiceSiteActivity activity = Robolectric.buildActivity(ServiceSiteActivity.class).setup().get();
		final LinearLayout list = activity.findViewById(R.id.as_website_layout_scroll);
		// Without this wait, the card assertions would run against an empty layout.
		waitFor(() -> list.getChildCount() > 0);
		return activity;
	}

	private static long siteRequests(StubServer server) {
		// Matches on the path suffix, so the host part of each recorded request does not matter.
		return server.requests().stream().filter(r -> r.endsWith("/RMA/palm/sendDot.html")).count();
	}

	@Test
	public void locatedCitySyncedByCodeAndShownNearestFirst() throws Exception {
		ServiceSiteActivity activity = open();
		LinearLayout list = activity.findViewById(R.id.as_website_layout_scroll);

		// The header joins the province and city with a middle dot, and the city here is the
		// located one.
		assertEquals("Guangdong · Shenzhen", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
		// the server's list replaced the shipped one: SZ001 updated, SZ005 added, SZ003/SZ004 deleted
		List<String> codes = DataBaseHelper.getCodes(app, "Shenzhen");
		// The codes come back in no promised order, so they are sorted before the comparison.
		Collections.sort(codes);
		assertEquals(Arrays.asList("SZ001", "SZ002", "SZ005"), codes);
		// A successful sync stores a stamp for the city: eight date digits, a T and six time
		// digits. The offline test expects an empty string instead.
		assertTrue(DataBaseHelper.readTime(app, "Shenzhen").matches("\\d{8}T\\d{6}"));
		assertEquals(Arrays.asList("Shenzhen Futian Service Center", "Shenzhen Nanshan Service Center",
				"Shenzhen Longhua Service Point"), texts(list, R.id.website_name));
		List<String> distances = texts(list, R.id.website_distance);
		// Cards are ordered nearest first. The first site is under a kilometre and shown in
		// metres, while the next two are about 11 and 12 km away and shown in km.
		assertTrue(distances.toString(), distances.get(0).matches("[\\d.]+m"));
		assertTrue(distances.toString(), distances.get(1).matches("11\\.\\d+km") && distances.get(2).matches("12\\.\\d+km"));
		// every phone of the updated site, split at the full-width semicolon
		View first = list.getChildAt(0);
		LinearLayout phones = first.findViewById(R.id.website_phone_layout);
		assertEquals(2, phones.getChildCount());
		assertEquals("0755-83001113", ((TextView) phones.getChildAt(1).findViewById(2000010 + 1)).getText().toString());

		// the card opens the site's details, its map button the map at the site
		first.performClick();
		// The card click queues a single intent for the detail screen, carrying the site as a
		// Parcelable under AS_WEBSITE_DETAIL_INFO.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
		ServiceSiteInfo site = detail.getParcelableExtra("AS_WEBSITE_DETAIL_INFO");
		assertEquals("SZ001", site.getCode());
		first.findViewById(300001).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		// The map is opened through an implicit action, with the site's coordinates and address
		// passed in a Serializable LocationInfo under the location key.
		assertEquals("com.handservice.action.map", map.getAction());
		LocationInfo target = (LocationInfo) map.getSerializableExtra("location");
		assertEquals(114.0553, target.getLongitude(), 1e-9);
		assertEquals("12 Shennan Road, Futian", target.getAddr());
	}

	@Test
	public void offlineShowsTheShippedEffectiveSites() throws Exception {
		Device.wifi(app, false);
		// the phone's radio is there, but not connected
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Together with Wi-Fi turned off, this leaves the app with no connected network at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		long before = siteRequests(server);
		LinearLayout list = open().findViewById(R.id.as_website_layout_scroll);

		// The request count taken before opening is unchanged, so the screen did not try to sync
		// while offline.
		assertEquals(before, siteRequests(server));
		// SZ004 is disabled in the shipped database
		assertEquals(Arrays.asList("Shenzhen Futian Service Center", "Shenzhen Luohu Service Point",
				"Shenzhen Nanshan Service Center"), texts(list, R.id.website_name));
		// Because no sync happened, no stamp is stored for the city.
		assertEquals("", DataBaseHelper.readTime(app, "Shenzhen"));
	}

	@Test
	public void withoutALocationTheStoredCityIsKeptAndNoDistanceShown() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Clearing the last fix of both providers leaves no position, so the Guangzhou choice
		// stored below decides the city.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		new MiscHelper(app).writeProvinceCity("Guangdong", "Guangzhou");

		ServiceSiteActivity activity = open();
		LinearLayout list = activity.findViewById(R.id.as_website_layout_scroll);

		assertEquals("Guangdong · Guangzhou", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
		assertEquals(Arrays.asList("Guangzhou Tianhe Service Center"), texts(list, R.id.website_name));
		// The single card shows an empty distance, since there is no position to measure from.
		assertEquals(Arrays.asList(""), texts(list, R.id.website_distance));
	}

	@Test
	public void anotherCityReloadsAndBackHandsTheFirstTwoSitesOn() throws Exception {
		ServiceSiteActivity activity = open();
		LinearLayout list = activity.findViewById(R.id.as_website_layout_scroll);

		activity.findViewById(R.id.as_province_city_layout).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RegionChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
		// The chooser is built from the very intent the list screen sent, so it runs with whatever
		// extras that intent carries.
		RegionChooseActivity region = Robolectric.buildActivity(RegionChooseActivity.class, chooser.intent).setup().get();
		android.widget.GridView grid = region.findViewById(R.id.as_citys_grid);
		// Beijing is found by its value. If it is absent, the index stays -1 and the click below
		// misses.
		int beijing = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("Beijing".equals(grid.getAdapter().getItem(i))) {
				beijing = i;
			}
		}
		grid.performItemClick(null, beijing, beijing);
		assertEquals(1, shadowOf(region).getResultCode());
		// The chooser's result code is handed to the list screen by hand, with no data intent,
		// which triggers the reload for the new city.
		shadowOf(activity).receiveResult(chooser.intent, shadowOf(region).getResultCode(), null);
		waitFor(() -> texts(list, R.id.website_name).contains("Beijing Xicheng Service Point"));
		assertEquals(4, list.getChildCount());

		// Back is sent straight to onKeyDown. It returns result code 2, with the first two sites
		// as a Parcelable list and the total count, here four.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		ArrayList<ServiceSiteInfo> sites = data.getParcelableArrayListExtra("AS_DATA_FROM_SITES");
		assertEquals(2, sites.size());
		assertEquals(4, data.getIntExtra("AS_DATA_SIZE_FROM_SITES", -1));
	}
}
