/*
 * Checks VASMainActivity, which looks up the service for the phone's own IMEI and shows either a
 * detail page or a nothing page. IdentifyRoutes.reload resets the server's identity data before
 * each test. The first test reads the single list row and opens ScreenServiceActivity with the
 * ScreenServiceData as a serializable extra. It then checks that the SS_ACTIVATE_SUCCESS broadcast
 * finishes the page. The second test gives the phone an IMEI without service and follows the link
 * to the query page.
 */
package com.talletia.handservice.develop.ui.vas;

import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivity;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceData;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.IdentifyRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class VASMainActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
	}

	@Test
	public void listsThisPhonesScreenServiceAndOpensIt() {
		// The controller is kept so the activity can be destroyed at the end, after its receiver
		// has handled the broadcast.
		ActivityController<VASMainActivity> c = Robolectric.buildActivity(VASMainActivity.class).setup();
		VASMainActivity a = c.get();
		// The detail view becomes visible only once the background lookup has been answered, and
		// the loading view is gone by then.
		waitFor(() -> a.findViewById(R.id.vas_detail).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.vas_loading).getVisibility());
		// The IMEI shown is the one that Device.setUp gave the telephony manager.
		assertEquals(Device.IMEI, ((TextView) a.findViewById(R.id.vas_detail_imei)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.vas_detail_lst);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView inflates the row directly, so its state texts can be
		// read without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(a.getString(R.string.vas_state_unactivated),
				((TextView) row.findViewById(R.id.vas_detail_state)).getText().toString());
		assertEquals(a.getString(R.string.vas_state_click_card),
				((TextView) row.findViewById(R.id.vas_detail_state_hint)).getText().toString());

		// The click opens the screen-service page even though the service is unactivated.
		list.performItemClick(row, 0, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ScreenServiceActivity.class.getName(), started.getComponent().getClassName());
		ScreenServiceData data = (ScreenServiceData) started.getSerializableExtra(VASConstant.SS_KEY);
		assertEquals("MODEL-X1", data.getModel());
		assertTrue(data.isHasScreenService());

		a.sendBroadcast(new Intent(VASConstant.SS_ACTIVATE_SUCCESS));
		// Delivers the broadcast to the activity's receiver before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		c.destroy();
	}

	@Test
	public void phoneWithoutServiceShowsNothingPage() {
		Context app = RuntimeEnvironment.getApplication();
		// Set after Device.setUp and before the activity is built, so this IMEI replaces the
		// default one when the page reads it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890500");
		VASMainActivity a = Robolectric.buildActivity(VASMainActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.vas_nothing).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.vas_detail).getVisibility());
		a.findViewById(R.id.vas_wait_query_other).performClick();
		assertEquals(VASQueryActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

}
