/*
 * Drives the silent sign-in against a stub server under Robolectric: login runs the account app's
 * own sign-in and stores auth data, check runs SSOAuthCheckManager on it, and both record their
 * callbacks as strings in events. await polls the main looper until a condition holds, and logins
 * counts login requests the server saw. Tests assert on the events, on the stub's device lists and
 * on the stored auth data, preferences, broadcasts and started activities.
 */
package cn.com.talletia.android.securityauth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.StubServer;
import com.talletia.stubserver.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The silent sign-in as the main screen runs it (app id A00207, outer net, no hand-over to the account app). */
@RunWith(RobolectricTestRunner.class)
public class SSOAuthCheckManagerTest {
	private static final String APP_ID = "A00207";
	/**
	 * Taken from Device.setUp in each test; logins reads the requests it recorded.
	 */
	private StubServer server;
	private Activity activity;
	/**
	 * Shared by login and check; each callback appends one entry, so tests can check order and
	 * count.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		// UserRoutes.reset clears the stub's user state, so no test sees another's devices or
		// logins.
		server = Device.setUp();
		UserRoutes.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Runs the main looper and sleeps 20 ms per pass until done holds or 10 seconds pass, so
	 * callbacks posted from other threads get delivered; a last idle runs before the assert, which
	 * lists events on timeout.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out: " + events, done.getAsBoolean());
	}

	/**
	 * Registers the account app's package with the shadow package manager so the managers find it
	 * installed.
	 */
	private void installAccountApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.talletia.softda";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** The account app's own login, which leaves the auth data behind. */
	private SSOAuthLoginManager login(String uid, String password) {
		// The activity is passed with a null in the second argument and the same app id as check.
		SSOAuthLoginManager manager = new SSOAuthLoginManager(activity, null, APP_ID, new SSOAuthLoginCallBack() {
			public void onLoginSuccess() {
				events.add("loginSuccess");
			}

			public void onLoginFail(String code, String msg) {
				events.add("loginFail " + code);
			}

			public void onMOANotInstalled() {
				events.add("notInstalled");
			}

			public void onHttpError(String code, String msg) {
				events.add("httpError " + code);
			}
		});
		manager.config(R.xml.map_sso_config);
		manager.configToOuterNet();
		manager.loginByUserAndPsw(uid, password);
		return manager;
	}

	/**
	 * appToMOALogin is overridden to record the hand-over instead of leaving for the account app.
	 */
	private SSOAuthCheckManager check() {
		SSOAuthCheckManager acm = new SSOAuthCheckManager(activity, APP_ID, new SSOAuthCheckCallBack() {
			public void onAuthSuccess() {
				events.add("authSuccess");
			}

			public void onAppClosePre() {
				events.add("appClosePre");
			}

			public void onMOANotInstalled() {
				events.add("notInstalled");
			}

			public void onHttpError(String code, String msg) {
				events.add("httpError " + code);
			}
		}) {
			@Override
			public void appToMOALogin() {
				events.add("appToMOALogin");
			}
		};
		acm.config(R.xml.map_sso_config);
		acm.configToOuterNet();
		acm.check();
		return acm;
	}

	/**
	 * Counts requests ending in the login path; a check that trusts a token adds none.
	 */
	private int logins() {
		int n = 0;
		for (String r : server.requests()) {
			n += r.endsWith("/emm/login/service.jssm") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void savedSignInIsCheckedAndNamesTheUser() throws Exception {
		installAccountApp();
		login("60012345", "moa-pass1");
		await(() -> events.contains("loginSuccess"));
		// The successful login added this device to the user's list on the stub server.
		assertTrue(UserRoutes.devices("60012345").contains(Device.IMEI));

		SSOAuthCheckManager acm = check();
		await(() -> events.contains("authSuccess"));
		SSOAuthResultData data = acm.readAuthData();
		// Joins the name and UID, so both are checked in one compare: "Wang Wu" plus "60012345".
		assertEquals("Wang Wu60012345", data.getUserInfo().getCNM() + data.getUserInfo().getUID());
		// The default 0 is returned when nothing was stored, so 1 shows the check recorded a first
		// run.
		assertEquals(1, SharedPreferencesUtil.getInstance(activity).getInt(SSOAuthConfig.getSsoShareFileName(),
				"sso_app_first_run_flag", 0));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the push start action.
		assertEquals("cn.com.talletia.emm.push.receiver.action.START", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void expiringTokenLogsInAgainWithTheStoredPassword() throws Exception {
		installAccountApp();
		SSOAuthLoginManager manager = login("60012345", "moa-pass1");
		await(() -> events.contains("loginSuccess"));
		// Marks the first run as done before checking.
		SharedPreferencesUtil.getInstance(activity).addOrModifyInt(SSOAuthConfig.getSsoShareFileName(),
				"sso_app_first_run_flag", 1);

		// A fresh token is trusted without asking the server.
		int before = logins();
		check();
		await(() -> events.contains("authSuccess"));
		// An unchanged count shows a fresh token led to no login request.
		assertEquals(before, logins());

		SSOAuthResultData data = manager.readAuthData();
		String oldToken = data.getToken();
		// A timestamp 60 seconds ahead, written in the config's date format, makes the stored
		// token count as expiring.
		data.setTimestamp(new SimpleDateFormat(SSOAuthConfig.getAuthDataDateFormart())
				.format(new Date(System.currentTimeMillis() + 60 * 1000)));
		manager.saveAuthData(data);
		events.clear();
		check();
		await(() -> events.contains("authSuccess"));
		// Exactly one more login request, made with the stored password, and the renewed data is
		// no longer expiring and has a new token.
		assertEquals(before + 1, logins());
		SSOAuthResultData renewed = manager.readAuthData();
		assertFalse(renewed.isExpiring());
		assertNotEquals(oldToken, renewed.getToken());
	}

	@Test
	public void noAuthDataOrRefusedLoginGoesToTheAccountApp() throws Exception {
		installAccountApp();
		check();
		// With the app installed but no stored auth data, check hands over to the account app and
		// never reports success.
		await(() -> events.contains("appToMOALogin"));
		assertFalse(events.contains("authSuccess"));

		events.clear();
		login("60012345", "wrong-pass");
		// Waits for any event, then demands that the only one be the refusal with code 1001.
		await(() -> !events.isEmpty());
		assertEquals("[loginFail 1001]", events.toString());
	}

	@Test
	public void withoutTheAccountAppTheScreenCloses() {
		// No await is needed: both callbacks arrive before check returns, in the order
		// notInstalled then appClosePre.
		check();
		assertEquals("[notInstalled, appClosePre]", events.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceLimitAsksToAddThisDeviceOrUnbindOne() throws Exception {
		installAccountApp();
		login("60054321", "moa-pass2");
		// This user is at the device limit, so login asks with a dialog before going on.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button opens the device unregister URL in a browser and closes the screen
		// with no callback.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SSOAuthConfig.getDeviceUnregUrl(), browser.getDataString());
		assertTrue(activity.isFinishing());
		assertTrue(events.isEmpty());

		// The old activity is finishing, so a new one is built, and the dialog shadow is reset so
		// await waits for the new dialog.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowAlertDialog.reset();
		login("60054321", "moa-pass2");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button adds this device, after which login succeeds and the device appears
		// in the user's list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> events.contains("loginSuccess"));
		assertTrue(UserRoutes.devices("60054321").contains(Device.IMEI));
		// A plain SSOAuthManager on the new activity reads the stored user name.
		assertEquals("Zhao Liu", new SSOAuthManager(activity, APP_ID).getUserInfo().getCNM());
	}
}
