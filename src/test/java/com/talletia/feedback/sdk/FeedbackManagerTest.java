/*
 * Checks how the feedback entry reaches the web portal under Robolectric. The first test registers
 * a stub account service whose user JSON arrives only on a retry, then decrypts the URL's hex tail
 * back into the client info that was sent. The second makes the account service unbindable and
 * walks the browser choices, from one installed browser down to none.
 */
package com.talletia.feedback.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.AfterSaleNewActivity;
import com.talletia.handservice.host.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zx.AuthComp.IMyService;

import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {
	/**
	 * Fixed prefix that the started URL must carry; everything after it is hex cipher text that
	 * decrypt turns back into JSON.
	 */
	private static final String PORTAL = "http://fb.vendor.example/feedback/?clientinfo=";
	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The after-sale grid's feedback: the account app's user goes to the portal in any browser. */
	@Test
	public void feedbackOpensPortalWithAccount() throws Exception {
		// The stub is handed out only for a bind intent matching this action and package.
		Intent bind = new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("org.zx.AuthComp", "org.zx.AuthComp.AuthService"), new IMyService.Stub() {
					@Override
					public String getUser() {
						// The user record holds a mobile, an email and a uid; the assertions below
						// expect the mobile as the account.
						return "{\"mobile\":\"13800000000\",\"email\":\"a@b.example\",\"uid\":\"u1\"}";
					}
				});
		AfterSaleNewActivity afterSale = Robolectric.buildActivity(AfterSaleNewActivity.class).setup().get();
		GridView grid = (GridView) afterSale.findViewById(R.id.as_main_grid);
		// Position 5 is the feedback cell; the listener gets a null view, with position and id
		// both 5.
		grid.performItemClick(null, 5, 5);
		// not yet connected: it retries after 500 ms
		assertNull(shadowOf(afterSale).getNextStartedActivity());
		// 600 ms of looper time passes the retry delay with 100 ms to spare, so the queued retry
		// finds the bound service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		Intent view = shadowOf(afterSale).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// No package is named, so the portal opens in whatever browser resolves the intent.
		assertNull(view.getPackage());
		String url = view.getDataString();
		assertTrue(url, url.startsWith(PORTAL));
		// A wrong key or padding would throw here rather than fail an assertion.
		JSONObject info = new JSONObject(decrypt(url.substring(PORTAL.length())));
		assertEquals("13800000000", info.getString("account"));
		assertEquals("u1", info.getString("uid"));
		assertEquals(Device.IMEI, info.getString("imei"));
		assertEquals("2.1.3", info.getString("sdkVer"));
	}

	/** No account app: straight to the preferred browser, then any browser, else a toast. */
	@Test
	public void browserFallbacks() {
		// Every bind with this action now fails, so the browser path runs inside feedback() and
		// its intent can be read right after the call.
		shadowOf(app).declareActionUnbindable("org.zx.AuthComp.IMyService");
		// With checking on, a started intent that no installed activity resolves is refused, which
		// gives the second half its no-browser case.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

		FeedbackManager manager = new FeedbackManager(activity);
		manager.feedback();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertNotNull(view);
		assertNull(view.getPackage());
		// Only the host is compared, so the encrypted query does not affect this check.
		assertEquals(Uri.parse(manager.getFeedbackUrl()).getHost(), view.getData().getHost());

		shadowOf(app.getPackageManager()).removeActivity(browser);
		manager.feedback();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("browser"));
	}

	/**
	 * Turns the hex tail into bytes, two characters per byte (for example "3f" becomes 63);
	 * integer division drops a trailing odd character. DES/ECB/PKCS5 is then undone with a key
	 * built from the fixed phrase, of which DESKeySpec uses the first 8 bytes, and the plain text
	 * is read as UTF-8.
	 */
	private static String decrypt(String hex) throws Exception {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec("feedback information".getBytes("UTF-8"))));
		return new String(cipher.doFinal(in), "UTF-8");
	}
}
