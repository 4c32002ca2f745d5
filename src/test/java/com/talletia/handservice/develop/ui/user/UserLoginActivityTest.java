/*
 * Exercises UserLoginActivity against the StubServer returned by Device.setUp, with the user
 * routes restored by UserRoutes.reset before each test. loginWith builds a fresh activity, types
 * the username and password, and clicks login. Tests then wait on the main looper with waitFor
 * until the background request has ended. The cases cover a login that stores the session and the
 * account, a check that the request arrives secure, refusals from the server, and local input
 * checks that send no request. They also cover the username being refilled when the
 * forgotten-password or signup screens return.
 */
package com.talletia.handservice.develop.ui.user;

import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.StubServer;
import com.talletia.stubserver.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = Device.setUp();
		UserRoutes.reset();
		// The controller is a singleton that keeps its state between tests, so logging out and
		// blanking the username makes every test start logged out.
		UserLoginController.getInstance().logout();
		UserLoginController.getInstance().setUsername("");
	}


	/**
	 * Package-visible so the password and signup tests can import it statically to read the
	 * expected toast texts.
	 */
	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private UserLoginActivity loginWith(String username, String password) {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(username);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void loginKeepsSessionAndSavedAccount() throws Exception {
		UserLoginActivity activity = loginWith("13800138000", "secret123");
		// The activity finishes only after the server's answer is handled, so waiting on
		// isFinishing orders the checks below after the request.
		waitFor(activity::isFinishing);

		assertTrue(UserLoginController.getInstance().isLogin());
		assertEquals("10001", UserLoginController.getInstance().getIdMsg());
		assertEquals("13800138000", UserLoginController.getInstance().getUsername());
		Preferences pref = new Preferences(activity);
		assertEquals("13800138000", pref.getUsername());
		assertEquals("secret123", pref.getUserPwd());
		assertEquals(string(R.string.user_login_success), ShadowToast.getTextOfLatestToast());
	}

	/** The account and password go to the server over TLS, not as clear text. */
	@Test
	public void theLoginTravelsOverTls() throws Exception {
		List<Boolean> secure = new CopyOnWriteArrayList<>();
		// Replaces the login route with one that records whether the request arrived secure and
		// answers 503; only the recorded flag matters.
		server.register("service.example", "/server/getlogin.html", request -> {
			secure.add(request.secure);
			return StubServer.Response.status(503, "down");
		});
		try {
			loginWith("13800138000", "secret123");
			waitFor(() -> !secure.isEmpty());
		} finally {
			// In finally, so the normal user routes are put back even if the wait times out.
			UserRoutes.register(server);
		}
		// Exactly one request, and it was secure; a second attempt or a plain request would make
		// the list differ.
		assertEquals(List.of(true), secure);
	}

	@Test
	public void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		// The first account is known but has a wrong password, and the second is an unknown number
		// with the right password; both must produce the same toast.
		for (String[] account : new String[][] {{"13800138000", "wrong-pass"}, {"13000000000", "secret123"}}) {
			UserLoginActivity activity = loginWith(account[0], account[1]);
			// Waits for both the loading view to hide and a toast to appear, because either can
			// happen first.
			waitFor(() -> activity.findViewById(R.id.login_loading).getVisibility() != android.view.View.VISIBLE
					&& ShadowToast.getLatestToast() != null);
			assertEquals(string(R.string.user_name_pwd_error), ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
			assertFalse(UserLoginController.getInstance().isLogin());
			// Clears the toast so the next round's wait cannot pass on this round's toast.
			ShadowToast.reset();
		}
	}

	@Test
	public void inputChecksStopTheRequest() {
		// Counts the requests already recorded, because the unchanged count at the end is what
		// shows that no request was sent.
		int before = server.requests().size();
		// Each row holds a username, a password and the expected toast: a 10-digit number, an
		// empty password, and a 5-character password. Each toast is asserted right after the
		// click, without waiting.
		String[][] cases = {{"1380013800", "secret123", string(R.string.user_username_less_length)},
				{"13800138000", "", string(R.string.user_pwd_empty)},
				{"13800138000", "12345", string(R.string.user_pwd_less_length)}};
		for (String[] c : cases) {
			loginWith(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, server.requests().size());
	}

	@Test
	public void signupAndForgottenPasswordRefillTheUsername() {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		activity.findViewById(R.id.forget_password).performClick();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForgetPasswordActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK,
				new Intent().putExtra("phone", "13900139000"));
		assertEquals("13900139000", ((EditText) activity.findViewById(R.id.username)).getText().toString());

		// The saved username is set before signup returns, because the null signup result leaves
		// Preferences as the only source for the refill. The forgotten-password result carries the
		// number in its "phone" extra instead.
		new Preferences(activity).setUsername("13700137000");
		activity.findViewById(R.id.signup_title_text).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UserSignupActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, null);
		assertEquals("13700137000", ((EditText) activity.findViewById(R.id.username)).getText().toString());
	}
}
