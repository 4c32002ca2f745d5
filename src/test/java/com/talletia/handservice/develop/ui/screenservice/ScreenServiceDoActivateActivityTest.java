/*
 * Tests for the activation screen, started for Device.IMEI. The success path requests a code for
 * PHONE, reads it from the stub, fills in a name and submits. It then checks the result panel, a
 * second SMS, the success broadcast and the move to the main screen. Other tests cover inputs
 * refused on the phone or by the server, and a failed code request followed by a retry, which uses
 * a StubServer whose validation route answers 500.
 */
package com.talletia.handservice.develop.ui.screenservice;

import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.data;
import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.start;
import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.text;
import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.vas.VASConstant;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.IdentifyRoutes;
import com.talletia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceDoActivateActivityTest {
	private static final String PHONE = "13900000001";
	private ActivityController<ScreenServiceDoActivateActivity> c;
	private ScreenServiceDoActivateActivity a;

	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
		c = start(ScreenServiceDoActivateActivity.class, data(Device.IMEI, false, false));
		a = c.get();
	}

	@Test
	public void activatesWithTheCodeSentToThePhone() {
		// The model label is already filled in before any input.
		assertEquals("MODEL-X1", text(a, R.id.ss_do_activate_model));
		set(R.id.ss_do_activate_phonenum_edit, PHONE);
		a.findViewById(R.id.ss_do_activate_phonenum_verify_number_button).performClick();
		waitFor(() -> a.getString(R.string.screen_service_verify_number_send).equals(ShadowToast.getTextOfLatestToast()));
		// The first SMS to PHONE carries the code; after activation the stub holds a second
		// message, which must start with "Repair number".
		String code = IdentifyRoutes.sms(PHONE).get(0).replace("Verification code ", "");
		set(R.id.ss_do_activate_name_edit, "Zhang San");
		set(R.id.ss_do_activate_verify_number_edit, code);
		a.findViewById(R.id.ss_do_activate_ok).performClick();
		// On success the result panel replaces the form, which the next line checks is gone.
		waitFor(() -> a.findViewById(R.id.screen_service_do_activate_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.ss_do_activate_main_lyt).getVisibility());
		assertTrue(text(a, R.id.ss_do_activate_result_hint_2).contains(PHONE));
		assertTrue(IdentifyRoutes.sms(PHONE).get(1).startsWith("Repair number"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(VASConstant.SS_ACTIVATE_SUCCESS, sent.get(sent.size() - 1).getAction());

		a.findViewById(R.id.ss_do_activate_result_ok).performClick();
		// Pressing OK on the result panel finishes the activity at once, with no wait needed.
		assertTrue(a.isFinishing());
		assertEquals(VASMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	@Test
	public void wrongInputsAreRefused() {
		set(R.id.ss_do_activate_phonenum_edit, "1390000");
		a.findViewById(R.id.ss_do_activate_phonenum_verify_number_button).performClick();
		// A seven-digit number is refused by the verify button on the phone.
		assertEquals(a.getString(R.string.vas_query_wrong_info3), ShadowToast.getTextOfLatestToast());

		set(R.id.ss_do_activate_phonenum_edit, PHONE);
		set(R.id.ss_do_activate_verify_number_edit, "123456");
		a.findViewById(R.id.ss_do_activate_ok).performClick();
		// With the name still empty, OK is refused on the phone with the general wrong-info
		// message.
		assertEquals(a.getString(R.string.vas_query_wrong_infos), ShadowToast.getTextOfLatestToast());

		// a code that was never sent: the server refuses it and the form comes back
		set(R.id.ss_do_activate_name_edit, "Zhang San");
		// With the name filled in, the form passes the local checks and the request reaches the
		// server.
		a.findViewById(R.id.ss_do_activate_ok).performClick();
		waitFor(() -> "The verification code is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ss_do_activate_main_lyt).getVisibility());
		// After the refusal, the loading view is hidden again along with the form's return.
		assertEquals(View.GONE, a.findViewById(R.id.screen_service_loading).getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void retryAfterAFailedCodeRequestBringsTheFormBack() {
		// The validation route is overridden to answer 500, so the code request fails and the
		// no-network view appears.
		StubServer server = StubServer.start();
		server.register("rma.example", "/service/getValidationInfo.html", request -> StubServer.Response.status(500, "down"));
		try {
			set(R.id.ss_do_activate_phonenum_edit, PHONE);
			a.findViewById(R.id.ss_do_activate_phonenum_verify_number_button).performClick();
			waitFor(() -> a.findViewById(R.id.screen_service_do_activate_no_network).getVisibility() == View.VISIBLE);
		} finally {
			// In finally, the identify routes are registered on the server again, so the normal
			// routes come back even if the wait above fails.
			IdentifyRoutes.register(server);
		}
		// Tapping the no-network view brings the form back.
		a.findViewById(R.id.screen_service_do_activate_no_network).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ss_do_activate_main_lyt).getVisibility());
		c.pause().stop().destroy();
	}

	private void set(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
