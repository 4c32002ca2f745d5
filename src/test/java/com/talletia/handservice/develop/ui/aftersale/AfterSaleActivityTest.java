/*
 * Covers both layouts of the after-sale page. With the China flag set, it loads sites in the
 * background, shows the two nearest with hotlines and a More link, and More opens the full site
 * list for a result. Choosing another city there and going back must redraw this page for that
 * city. Without the flag the page hides its site area and lists international service pages, each
 * opened in a viewer.
 */
package com.talletia.handservice.develop.ui.aftersale;

import static com.talletia.handservice.develop.ui.aftersale.AfterSaleTesting.texts;
import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AfterSaleActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void inChinaTheTwoNearestSitesHotlinesAndTheWayToMore() throws Exception {
		new Preferences(RuntimeEnvironment.getApplication()).setSupportedCN();
		AfterSaleActivity activity = Robolectric.buildActivity(AfterSaleActivity.class).setup().get();
		LinearLayout sites = activity.findViewById(R.id.as_website_layout_embeded);
		// Site rows are added after a background load, so the test waits for the first one.
		waitFor(() -> sites.getChildCount() > 0);

		// The heading joins province and city with a middle dot.
		assertEquals("Guangdong · Shenzhen", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
		assertEquals(Arrays.asList("Shenzhen Futian Service Center", "Shenzhen Nanshan Service Center"),
				texts(sites, R.id.website_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.as_hotline_head).getVisibility());
		View more = activity.findViewById(R.id.as_website_more);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick();
		// More starts the full list for a result and passes the phone's position as a longitude,
		// latitude pair.
		ShadowActivity.IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ServiceSiteActivity.class.getName(), all.intent.getComponent().getClassName());
		assertArrayEquals(new double[] {Device.LONGITUDE, Device.LATITUDE},
				all.intent.getDoubleArrayExtra("AS_LONGI_LATI_PAIR"), 1e-9);

		// all sites, another city chosen there, and back: this page shows that city's first two
		ServiceSiteActivity list = Robolectric.buildActivity(ServiceSiteActivity.class, all.intent).setup().get();
		LinearLayout listed = list.findViewById(R.id.as_website_layout_scroll);
		// Three rows for the phone's city before another city is chosen.
		waitFor(() -> listed.getChildCount() == 3);
		list.findViewById(R.id.as_province_city_layout).performClick();
		// The city chooser is started for a result; the test skips its screen and stores the
		// choice itself.
		Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
		// Saves the choice where the list reads it on return; result code 1 with no data then
		// stands for the chooser's return.
		new MiscHelper(list).writeProvinceCity("Beijing", "Beijing");
		shadowOf(list).receiveResult(chooser, 1, null);
		// The list reloads for the new city, giving four rows.
		waitFor(() -> listed.getChildCount() == 4);
		// Back sets the list's result, and the test delivers that code and intent to the
		// after-sale page itself.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(activity).receiveResult(all.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Runs what the result handler posted before the page is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Beijing · Beijing", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
		// The page again holds just two sites, now for the chosen city.
		assertEquals(2, sites.getChildCount());
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void elsewhereTheInternationalServicePages() {
		// No China flag is set here, so the page takes its international layout.
		AfterSaleActivity activity = Robolectric.buildActivity(AfterSaleActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.as_inter_listview);

		assertEquals(View.GONE, activity.findViewById(R.id.as_scrollview).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 of the three opens its page URL in a viewer.
		list.performItemClick(null, 1, 1);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://service.example/europe", page.getDataString());
	}
}
