/*
 * Checks the silent sign-in the main screen starts. The account app's package is installed in the
 * shadow package manager, and an SSO login is run directly through SSOAuthLoginManager so its auth
 * data exists. Then a newly started main screen is expected to fill the static moaUserName from
 * that sign-in. UserRoutes.reset runs first and moaUserName is cleared, so the wait below sees
 * this run's value and not one left by another test.
 */
package com.talletia.handservice.develop.ui.main;

import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.manager.SSOAuthLoginManager;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.UserRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The silent sign-in the main screen starts when the account app is installed. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSsoSignInTest {

	@Test
	public void accountAppSignInNamesTheChatUser() throws Exception {
		Device.setUp();
		UserRoutes.reset();
		HandServiceMainActivity.moaUserName = "";
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.talletia.softda";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);

		// the account app has signed the user in and left its auth data
		AtomicBoolean signedIn = new AtomicBoolean();
		// Only onLoginSuccess sets the flag; a failure leaves it false, so waitFor keeps waiting
		// instead of the test going on signed out.
		SSOAuthLoginManager login = new SSOAuthLoginManager(app, null, "A00207", new SSOAuthLoginCallBack() {
			public void onLoginSuccess() {
				signedIn.set(true);
			}

			public void onLoginFail(String code, String msg) {
			}

			public void onMOANotInstalled() {
			}

			public void onHttpError(String code, String msg) {
			}
		});
		// The config is loaded before loginByUserAndPsw, which depends on it.
		login.config(R.xml.map_sso_config);
		login.loginByUserAndPsw("60012345", "moa-pass1");
		waitFor(signedIn::get);

		HandServiceMainActivity main = Robolectric.buildActivity(HandServiceMainActivity.class).setup().get();
		// The name is filled after the activity is created, so the test waits for it to be
		// non-empty; the expected value ends with the number used to log in above.
		waitFor(() -> !HandServiceMainActivity.moaUserName.isEmpty());
		assertEquals("Wang Wu60012345", HandServiceMainActivity.moaUserName);
		assertFalse(main.isFinishing());
	}
}
