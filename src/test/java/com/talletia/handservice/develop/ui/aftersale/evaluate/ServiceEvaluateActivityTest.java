/*
 * Rates a live chat against a chat test server whose agents are reset before every test by a POST
 * of a=reset. The chat being rated is found through shared preferences. CHATID and JSESSIONID are
 * written there, and HASOPTIONED is read back to tell whether a rating was recorded. rate builds
 * the activity, sets the stars and a comment, commits, and idles the main looper until a toast
 * appears or 15 seconds pass.
 */
package com.talletia.handservice.develop.ui.aftersale.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.labour.bean.ChatBean;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveChatMsg;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The rating of a live chat, opened from the online service page's evaluate button. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEvaluateActivityTest {
	private Application app;
	private SharePreferenceUtil spu;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		spu = new SharePreferenceUtil(app);
		// the chat server's agents back online, no chats
		HttpURLConnection conn = (HttpURLConnection) new URL("http://livechat.example/api/agent").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write("a=reset".getBytes("UTF-8"));
		}
		// Opening the response waits for the reset to finish before any test runs.
		conn.getInputStream().close();
	}

	private void rate(int stars) throws InterruptedException {
		ServiceEvaluateActivity activity = Robolectric.buildActivity(ServiceEvaluateActivity.class).setup().get();
		((RatingBar) activity.findViewById(R.id.as_ratingbar)).setRating(stars);
		((EditText) activity.findViewById(R.id.as_evaluate_edit)).setText("Helpful agent");
		activity.findViewById(R.id.as_commit).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theChatJustHeldIsRatedOnce() throws Exception {
		// Demands a real chat from the server, so the chat id and session saved below belong to a
		// live chat.
		ReceiveChatMsg chat = ChatBean.demandChat("http://livechat.example/api/chat", 1, 59, "visitor1", "visitor1",
				"#params:visitor_name,Tom,refer_page_url,android", 0, "");
		spu.saveSharedPreferences("CHATID", chat.getChatId());
		spu.saveSharedPreferences("JSESSIONID", chat.getJsessionId());

		rate(5);
		assertEquals(app.getString(R.string.opt_success), ShadowToast.getTextOfLatestToast());
		// A successful rating stores 1 under HASOPTIONED.
		assertEquals(1, spu.loadIntSharedPreference("HASOPTIONED").intValue());
	}

	@Test
	public void withoutAChatNothingIsSent() throws Exception {
		// A chat id of 0 means there is no chat, so the commit ends with the no-chat toast.
		spu.saveSharedPreferences("CHATID", 0);
		rate(5);
		assertEquals(app.getString(R.string.opt_nochat), ShadowToast.getTextOfLatestToast());
		assertTrue(spu.loadIntSharedPreference("HASOPTIONED") != 1);
	}
}
