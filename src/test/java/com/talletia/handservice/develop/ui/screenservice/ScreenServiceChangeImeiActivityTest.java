/*
 * Robolectric tests that drive the change-IMEI screen against the stub identify routes. Each test
 * starts the activity through ScreenServiceActivityTest.start, types into its edit fields, clicks,
 * and then waits on a toast or on the activity finishing. The success path asks for a code and
 * reads it back from the stub's SMS list. It then enters the new IMEI twice and checks the
 * broadcast, the next screen and the device record on the stub. The other tests cover the verify
 * button's countdown across pause and resume, and inputs refused on the phone or by the server.
 */
package com.talletia.handservice.develop.ui.screenservice;

import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.data;
import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.start;
import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceChangeImeiActivityTest {
	private static final String PHONE = "13800000002";
	private static final String NEW_IMEI = "861234567899999";
	/**
	 * Both fields are reassigned in setUp before every test; a is the activity that c drives, and
	 * each test destroys c at its end.
	 */
	private ActivityController<ScreenServiceChangeImeiActivity> c;
	private ScreenServiceChangeImeiActivity a;

	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
		// This starting IMEI is the one the success test later expects the stub no longer to hold.
		c = start(ScreenServiceChangeImeiActivity.class, data("861234567890200", true, false));
		a = c.get();
	}

	@Test
	public void movesTheServiceToTheNewImei() {
		set(R.id.ss_change_imei_phonenum_edit, PHONE);
		a.findViewById(R.id.ss_change_imei_verify_button).performClick();
		// The code request completes after the click, so the test waits for the sent toast before
		// reading the stub's SMS list; the code is the first message with its "Verification code "
		// prefix stripped.
		waitFor(() -> a.getString(R.string.screen_service_verify_number_send).equals(ShadowToast.getTextOfLatestToast()));
		set(R.id.ss_change_imei_verify_edit, IdentifyRoutes.sms(PHONE).get(0).replace("Verification code ", ""));
		set(R.id.ss_change_imei_new_imei_edit, NEW_IMEI);
		set(R.id.ss_change_imei_new_imei_repeat_edit, NEW_IMEI);
		assertTrue(a.findViewById(R.id.ss_change_imei_ok).isEnabled());
		a.findViewById(R.id.ss_change_imei_ok).performClick();
		// The activity finishing marks that the server's reply has been handled, so the toast,
		// next activity and broadcast can then be checked.
		waitFor(() -> a.isFinishing());
		assertEquals("Changed to " + NEW_IMEI + ".", ShadowToast.getTextOfLatestToast());
		assertEquals(VASMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The most recent broadcast must be the activation-success action; sent.size() - 1 would
		// throw if nothing had been broadcast.
		assertEquals(VASConstant.SS_ACTIVATE_SUCCESS, sent.get(sent.size() - 1).getAction());
		// The stub now holds NEW_IMEI and has dropped the IMEI the screen was started with.
		assertTrue(IdentifyRoutes.hasDevice(NEW_IMEI));
		assertFalse(IdentifyRoutes.hasDevice("861234567890200"));
		c.pause().stop().destroy();
	}

	@Test
	public void leavingDuringTheCountdownLetsACodeBeAskedAgain() {
		set(R.id.ss_change_imei_phonenum_edit, PHONE);
		a.findViewById(R.id.ss_change_imei_verify_button).performClick();
		waitFor(() -> a.getString(R.string.screen_service_verify_number_send).equals(ShadowToast.getTextOfLatestToast()));
		// While the countdown runs after a send, the verify button is disabled.
		assertFalse(a.findViewById(R.id.ss_change_imei_verify_button).isEnabled());
		// A pause followed by resume is enough to re-enable the button.
		c.pause().resume();
		assertTrue(a.findViewById(R.id.ss_change_imei_verify_button).isEnabled());
		c.pause().stop().destroy();
	}

	@Test
	public void wrongInputsAreRefused() {
		set(R.id.ss_change_imei_phonenum_edit, "13800000009");
		a.findViewById(R.id.ss_change_imei_verify_button).performClick();
		// A number other than the registered PHONE is refused by the server, so this waits for the
		// refusal toast.
		waitFor(() -> "The phone number is not the one registered.".equals(ShadowToast.getTextOfLatestToast()));

		set(R.id.ss_change_imei_verify_edit, "123456");
		set(R.id.ss_change_imei_new_imei_edit, NEW_IMEI);
		set(R.id.ss_change_imei_new_imei_repeat_edit, "861234567899998");
		a.findViewById(R.id.ss_change_imei_ok).performClick();
		// The mismatch is asserted with no wait, so it is refused on the phone before any request.
		assertEquals(a.getString(R.string.screen_service_repeat_imei_uncorrect), ShadowToast.getTextOfLatestToast());

		set(R.id.ss_change_imei_new_imei_edit, "8612345");
		set(R.id.ss_change_imei_new_imei_repeat_edit, "8612345");
		a.findViewById(R.id.ss_change_imei_ok).performClick();
		// A seven-digit IMEI, even when repeated correctly, is refused on the phone with the
		// general wrong-info message.
		assertEquals(a.getString(R.string.vas_query_wrong_infos), ShadowToast.getTextOfLatestToast());

		set(R.id.ss_change_imei_new_imei_edit, NEW_IMEI);
		set(R.id.ss_change_imei_new_imei_repeat_edit, NEW_IMEI);
		a.findViewById(R.id.ss_change_imei_ok).performClick();
		// The code "123456" was never sent, so the server refuses it; the form stays visible and
		// no device is added under NEW_IMEI.
		waitFor(() -> "The verification code is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ss_change_imei_main_lyt).getVisibility());
		assertFalse(IdentifyRoutes.hasDevice(NEW_IMEI));
		c.pause().stop().destroy();
	}

	/**
	 * Replaces the text of the EditText with the given id on the current activity.
	 */
	private void set(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
