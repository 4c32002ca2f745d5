/*
 * Tests for the forgotten-password screen against the UserRoutes stub. The submit helper builds
 * the screen, enters a phone and clicks submit. For a known number, the screen finishes with
 * RESULT_OK and the phone as an extra, and the stub holds an SMS containing the password. For an
 * unknown number, a toast says so, the screen stays open and no SMS is recorded.
 */
package com.talletia.handservice.develop.ui.user;

import static com.talletia.handservice.host.Device.waitFor;
import static com.talletia.handservice.develop.ui.user.UserLoginActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
	@Before
	public void setUp() {
		Device.setUp();
		UserRoutes.reset();
		// Clearing toasts matters for the second test, whose wait at the latest toast would
		// otherwise be met by a toast from an earlier test.
		ShadowToast.reset();
	}

	/**
	 * Returns right after the click, before the server's reply arrives, so callers must wait on
	 * the activity finishing or on a toast.
	 */
	private ForgetPasswordActivity submit(String phone) {
		ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(phone);
		activity.findViewById(R.id.submit).performClick();
		return activity;
	}

	@Test
	public void passwordIsSentAndTheNumberHandedBack() throws Exception {
		ForgetPasswordActivity activity = submit("13900139000");
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("13900139000", shadowOf(activity).getResultIntent().getStringExtra("phone"));
		assertEquals(string(R.string.user_get_pwd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(UserRoutes.smsTo("13900139000").get(0).contains("pass5678"));
	}

	@Test
	public void unregisteredNumberIsToldSo() throws Exception {
		ForgetPasswordActivity activity = submit("13111111111");
		// Any toast at all ends the wait; the next line then checks which one it is.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(string(R.string.user_name_unused), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(UserRoutes.smsTo("13111111111").isEmpty());
	}
}
