/*
 * Checks the site detail screen, which is built from a ServiceSiteInfo placed in its start intent.
 * The site helper fills every field with fixed values and varies only the booking flag and the
 * longitude. Those two values switch the booking link and the map button between working and
 * withheld. open puts the site into the intent under AS_WEBSITE_DETAIL_INFO and runs the activity
 * through setup, and text reads a TextView's content by its id.
 */
package com.talletia.handservice.develop.ui.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.map.LocationInfo;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SiteDetailActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	private static ServiceSiteInfo site(String booking, String longitude) {
		ServiceSiteInfo site = new ServiceSiteInfo();
		site.setCode("SZ001");
		site.setName("Shenzhen Futian Service Center");
		site.setAddr("12 Shennan Road, Futian");
		site.setProvince("Guangdong");
		site.setCity("Shenzhen");
		site.setLongitude(longitude);
		site.setLatitude("22.5409");
		// A distance of 1234.5 metres is shown as 1.23km, with two decimals.
		site.setDistance(1234.5);
		site.setPhoneList(new ArrayList<CharSequence>(Arrays.asList("0755-83001111", "0755-83001113")));
		site.setObject("China Mobile, China Unicom");
		// "Y" shows the booking link and "N" hides it, as the two tests check.
		site.setReciveServiceAble(booking);
		site.setRate("4.5");
		// The surrounding spaces are trimmed on screen.
		site.setIntroduce(" Repairs while you wait. ");
		site.setBusinessHours("Mon-Sun 09:00-20:00");
		return site;
	}

	private static SiteDetailActivity open(ServiceSiteInfo site) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class)
				.putExtra("AS_WEBSITE_DETAIL_INFO", site);
		return Robolectric.buildActivity(SiteDetailActivity.class, intent).setup().get();
	}

	private static String text(SiteDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSiteAndDialsBooksAndMapsIt() {
		SiteDetailActivity activity = open(site("Y", "114.0553"));

		assertEquals("Shenzhen Futian Service Center", text(activity, R.id.name_site));
		assertEquals("1.23km", text(activity, R.id.as_detail_distance));
		assertEquals("Repairs while you wait.", text(activity, R.id.as_introduce));
		assertEquals("Mon-Sun 09:00-20:00", text(activity, R.id.as_businesshour));
		LinearLayout phones = activity.findViewById(R.id.as_tel_layout);
		assertEquals(2, phones.getChildCount());

		// The view found by id 1 dials the second of the two numbers, as the assertion shows.
		activity.findViewById(1).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:0755-83001113", dial.getDataString());

		activity.findViewById(R.id.as_web_preorder_status).performClick();
		String booking = shadowOf(activity).getNextStartedActivity().getDataString();
		// Only the start and the end of the booking URL are fixed here, so the parameters in
		// between are not checked. The token comes out empty in this setup.
		assertTrue(booking, booking.startsWith(
				"http://rma.vendor.example/palmService.do?appId=PALM&actionType=makeAppointment&pointCode=SZ001&"));
		assertTrue(booking, booking.endsWith("&IEMI=" + Device.IMEI + "&token="));

		activity.findViewById(R.id.view_map).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.handservice.action.map", map.getAction());
		// The map receives the latitude as a number parsed from the site's string.
		assertEquals(22.5409, ((LocationInfo) map.getSerializableExtra("location")).getLatitude(), 1e-9);
	}

	@Test
	public void noBookingWithoutServiceAndNoMapWithoutPosition() {
		// An empty longitude counts as having no position.
		SiteDetailActivity activity = open(site("N", ""));

		assertEquals(View.GONE, activity.findViewById(R.id.as_web_preorder_status).getVisibility());
		activity.findViewById(R.id.view_map).performClick();
		// Nothing is started, and a toast is shown in its place.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.as_no_map_info), ShadowToast.getTextOfLatestToast());
	}
}
