/*
 * Drives UserInfoActivity under Robolectric with a session already filled in, then checks where
 * the page's buttons lead. setUp prepares the device and writes the id and username into the
 * UserLoginController singleton before the activity is built, so the page can read them when it is
 * created. The first test follows the shipping-address and password links. The second checks that
 * logout clears the session and the saved password, opens login and sends the logout broadcast.
 */
package com.talletia.handservice.develop.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	private UserInfoActivity activity;

	@Before
	public void setUp() {
		Device.setUp();
		// These must be set before buildActivity, because the username view is asserted to show
		// this value straight after setup.
		UserLoginController.getInstance().setIdMsg("10001");
		UserLoginController.getInstance().setUsername("13800138000");
		activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	@Test
	public void accountPageLeadsToPasswordAndAddresses() {
		assertEquals("13800138000", ((TextView) activity.findViewById(R.id.username)).getText().toString());
		assertEquals(activity.getString(R.string.user_info_title),
				((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		activity.findViewById(R.id.shipping_address).performClick();
		assertEquals(UserAddressActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.update_password).performClick();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UserPasswordActivity.class.getName(), started.getComponent().getClassName());
		// Returning RESULT_OK from the password screen is expected to finish this page as well.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logoutEndsTheSessionAndTellsTheChat() {
		AtomicBoolean told = new AtomicBoolean();
		// Registered on the application before the click, so the broadcast sent on logout reaches
		// it; the flag is read only after the main looper is idled.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.set(true);
			}
		}, new IntentFilter(UserLoginController.USER_LOGOUT));
		// A saved password is written first, so the later empty-string check proves that logout
		// cleared it.
		new Preferences(activity).setUserPwd("secret123");

		activity.findViewById(R.id.logout).performClick();
		// Idling the main looper delivers the queued logout broadcast before told is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UserLoginController.getInstance().isLogin());
		assertEquals("", new Preferences(activity).getUserPwd());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(told.get());
		assertTrue(activity.isFinishing());
	}
}
