/*
 * Tests VASQueryActivity, where the user types an IMEI and a phone number to look up another
 * phone's service. query fills both fields and presses OK. Server answers arrive from a background
 * request and are awaited with waitFor, while input errors show at once. The screen switches among
 * a main input layout, a result layout and a nothing layout.
 */
package com.talletia.handservice.develop.ui.vas;

import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivity;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.IdentifyRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VASQueryActivityTest {
	private VASQueryActivity a;

	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
		// Built once per test; each test runs several queries on this same activity.
		a = Robolectric.buildActivity(VASQueryActivity.class).setup().get();
	}

	@Test
	public void queriesAnotherPhonesService() {
		// This IMEI and phone number match an activated service, whose row opens
		// ScreenServiceActivity.
		query("861234567890200", "13800000002");
		waitFor(() -> a.findViewById(R.id.vas_query_result_lyt).getVisibility() == View.VISIBLE);
		assertEquals("861234567890200", ((TextView) a.findViewById(R.id.vas_query_imei)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.query_result_lst);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(a.getString(R.string.vas_state_activated),
				((TextView) row.findViewById(R.id.vas_detail_state)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(ScreenServiceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a second query lists its own result only; an unactivated service is activated on its phone
		query(Device.IMEI, "13900000000");
		waitFor(() -> a.findViewById(R.id.vas_query_result_lyt).getVisibility() == View.VISIBLE);
		// A single row shows that the earlier result was replaced rather than added to.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(a.getString(R.string.screen_service_activate_on_right_phone), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongInputsAreRefused() {
		// A 13-digit IMEI, and then a 10-digit phone number, both fail locally with the same toast
		// and keep the main layout shown.
		query("8612345678901", "13800000002");
		assertEquals(a.getString(R.string.vas_query_wrong_info2), ShadowToast.getTextOfLatestToast());
		query("861234567890200", "1380000000");
		assertEquals(a.getString(R.string.vas_query_wrong_info2), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vas_query_main_lyt).getVisibility());

		// A known IMEI with a number that does not match it gives the wrong_info1 toast once the
		// server answers, and the main layout stays.
		query("861234567890200", "13900000000");
		waitFor(() -> a.getString(R.string.vas_query_wrong_info1).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.vas_query_main_lyt).getVisibility());

		// An IMEI without service shows the nothing layout, whose confirm button returns to the
		// main input.
		query("861234567890500", "13900000000");
		waitFor(() -> a.findViewById(R.id.vas_query_result_nothing_lyt).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.vas_query_result_nothing_confirm).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.vas_query_main_lyt).getVisibility());
	}

	private void query(String imei, String phone) {
		((EditText) a.findViewById(R.id.vas_query_imei_edit)).setText(imei);
		((EditText) a.findViewById(R.id.vas_query_phonenum_edit)).setText(phone);
		a.findViewById(R.id.vas_query_ok).performClick();
	}
}
