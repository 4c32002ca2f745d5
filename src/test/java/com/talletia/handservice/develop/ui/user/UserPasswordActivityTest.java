/*
 * Tests UserPasswordActivity with user 10001 / 13800138000 set on the controller and the user
 * routes reset, so the server password starts as secret123. change builds a fresh activity each
 * time, fills the old password and both new fields, and submits. A successful change must end the
 * session and open login. Local checks and a wrong old password must leave the server password and
 * the session untouched.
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
import android.widget.TextView;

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
public class UserPasswordActivityTest {
	@Before
	public void setUp() {
		Device.setUp();
		UserRoutes.reset();
		ShadowToast.reset();
		UserLoginController.getInstance().setIdMsg("10001");
		UserLoginController.getInstance().setUsername("13800138000");
	}

	/**
	 * Each call creates a new activity, but toasts from earlier calls stay in ShadowToast's count,
	 * which the wrong-password case relies on.
	 */
	private UserPasswordActivity change(String old, String new1, String new2) {
		UserPasswordActivity activity = Robolectric.buildActivity(UserPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.password0)).setText(old);
		((EditText) activity.findViewById(R.id.password1)).setText(new1);
		((EditText) activity.findViewById(R.id.password2)).setText(new2);
		activity.findViewById(R.id.submit).performClick();
		return activity;
	}

	@Test
	public void changedPasswordNeedsANewLogin() throws Exception {
		UserPasswordActivity activity = change("secret123", "newpass9", "newpass9");
		assertEquals("Account: 13800138000", ((TextView) activity.findViewById(R.id.username)).getText().toString());
		// Lets the request thread finish; the result code and the toast are set only once the
		// server has answered.
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(string(R.string.user_update_pwd_success), ShadowToast.getTextOfLatestToast());
		assertFalse(UserLoginController.getInstance().isLogin());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Reads the password that the user routes now hold, proving that the change reached the
		// server and not only the screen.
		assertEquals("newpass9", UserRoutes.password("13800138000"));
	}

	@Test
	public void checksAndWrongOldPassword() throws Exception {
		// Three local checks run without waiting: new passwords that differ, empty ones, and a
		// 4-character one.
		change("secret123", "newpass1", "newpass2");
		assertEquals(string(R.string.user_pwd_same_error), ShadowToast.getTextOfLatestToast());
		change("secret123", "", "");
		assertEquals(string(R.string.user_pwd_empty), ShadowToast.getTextOfLatestToast());
		change("secret123", "new1", "new1");
		assertEquals(string(R.string.user_pwd_less_length), ShadowToast.getTextOfLatestToast());

		UserPasswordActivity activity = change("wrongold", "newpass1", "newpass1");
		// The three local checks showed one toast each, so a fourth toast marks the server's
		// answer to the wrong old password.
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals(string(R.string.user_update_pwd_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(UserLoginController.getInstance().isLogin());
		// After the refused change the server still holds the old password and the session is
		// kept.
		assertEquals("secret123", UserRoutes.password("13800138000"));
	}
}
