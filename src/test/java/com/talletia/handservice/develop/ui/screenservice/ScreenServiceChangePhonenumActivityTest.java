/*
 * Tests for the two-step phone-number change on one IMEI. In step 1 the code sent to the old phone
 * is compared on the device. In step 2 a code is sent to the new phone and checked by the server,
 * and a wrong one returns the screen to step 1. After the change, queryState runs VASUtils
 * directly with a main-looper Handler to read the state the service reports for a given phone. A
 * second test checks that short numbers are refused by both buttons.
 */
package com.talletia.handservice.develop.ui.screenservice;

import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.data;
import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.start;
import static com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivityTest.text;
import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.vas.VASData;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.develop.ui.vas.VASUtils;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.IdentifyRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceChangePhonenumActivityTest {
	private static final String IMEI = "861234567890200";
	private static final String OLD = "13800000002";
	private static final String NEW = "13900000002";

	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
	}

	@Test
	public void oldPhoneCheckedThenNewPhoneRegistered() {
		ActivityController<ScreenServiceChangePhonenumActivity> c = start(ScreenServiceChangePhonenumActivity.class,
				data(IMEI, true, false));
		ScreenServiceChangePhonenumActivity a = c.get();
		set(a, R.id.ss_change_phonenum_origin_phonenum_edit, OLD);
		a.findViewById(R.id.ss_change_phonenum_phonenum_verify_number_button).performClick();
		// This waits until the stub holds exactly one message for OLD and the sent toast shows, so
		// get(0) below is the code from this request.
		waitFor(() -> IdentifyRoutes.sms(OLD).size() == 1
				&& a.getString(R.string.screen_service_verify_number_send).equals(ShadowToast.getTextOfLatestToast()));
		String code = IdentifyRoutes.sms(OLD).get(0).replace("Verification code ", "");

		// step 1 compares the code on the phone
		set(a, R.id.ss_change_phonenum_origin_verify_edit, code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.ss_change_phonenum_next).performClick();
		// The refusal is asserted right after the click with no wait, and step 1 stays on screen.
		assertEquals(a.getString(R.string.screen_service_change_wrong_verify), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ss_change_phonenum_main_step1).getVisibility());
		set(a, R.id.ss_change_phonenum_origin_verify_edit, code);
		a.findViewById(R.id.ss_change_phonenum_next).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ss_change_phonenum_main_step2).getVisibility());
		// Step 2 shows the old number that step 1 accepted.
		assertEquals(OLD, text(a, R.id.ss_change_phonenum_step2_origin_phone));

		// step 2: the server checks the code sent to the new phone; a wrong one leads back to step 1,
		// where the old phone's code still passes
		set(a, R.id.ss_change_phonenum_step2_new_phonenum_edit, NEW);
		a.findViewById(R.id.ss_change_phonenum_step2_verify_number_button).performClick();
		waitFor(() -> IdentifyRoutes.sms(NEW).size() == 1
				&& a.getString(R.string.screen_service_verify_number_send).equals(ShadowToast.getTextOfLatestToast()));
		String newCode = IdentifyRoutes.sms(NEW).get(0).replace("Verification code ", "");
		set(a, R.id.ss_change_phonenum_step2_new_verify_edit, newCode.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.ss_change_phonenum_step2_ok).performClick();
		waitFor(() -> "The verification code is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ss_change_phonenum_main_step1).getVisibility());
		// The step-1 field still holds the right code, so pressing next again goes straight back
		// to step 2 without typing anything.
		a.findViewById(R.id.ss_change_phonenum_next).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ss_change_phonenum_main_step2).getVisibility());
		set(a, R.id.ss_change_phonenum_step2_new_verify_edit, newCode);
		a.findViewById(R.id.ss_change_phonenum_step2_ok).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("Changed to " + NEW + ".", ShadowToast.getTextOfLatestToast());
		assertEquals(VASMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The activity is torn down before queryState, which runs on its own against the same
		// stub.
		c.pause().stop().destroy();

		// the service now answers to the new phone only
		assertEquals(4, queryState(NEW));
		assertEquals(6, queryState(OLD));
	}

	@Test
	public void shortPhoneNumbersAreRefused() {
		ActivityController<ScreenServiceChangePhonenumActivity> c = start(ScreenServiceChangePhonenumActivity.class,
				data(IMEI, true, false));
		ScreenServiceChangePhonenumActivity a = c.get();
		set(a, R.id.ss_change_phonenum_origin_phonenum_edit, "1380000");
		a.findViewById(R.id.ss_change_phonenum_phonenum_verify_number_button).performClick();
		// The verify button refuses a seven-digit number with one message.
		assertEquals(a.getString(R.string.vas_query_wrong_info3), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ss_change_phonenum_next).performClick();
		// The next button refuses the same input with a different message.
		assertEquals(a.getString(R.string.vas_query_wrong_infos), ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	/**
	 * VASUtils reports its result by posting a message to the handler; the one-element array lets
	 * the anonymous handler pass the VASData back out.
	 */
	private static int queryState(String phone) {
		final VASData[] got = new VASData[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = (VASData) msg.obj;
			}
		};
		// run() is called directly on the test thread rather than on a new thread.
		new VASUtils(RuntimeEnvironment.getApplication(), handler, IMEI, phone).run();
		// Draining the main looper runs handleMessage before got[0] is read; if no message had
		// been posted, got[0] would still be null and the next line would throw.
		shadowOf(Looper.getMainLooper()).idle();
		return got[0].getState();
	}

	private static void set(ScreenServiceChangePhonenumActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
