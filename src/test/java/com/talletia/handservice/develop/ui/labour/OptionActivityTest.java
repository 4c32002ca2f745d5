/*
 * Tests the rating screen end to end. Each test stores a served chat's id and session in shared
 * preferences, sets the star bar and description, clicks the submit button and waits for a toast.
 * It then checks the toast text, whether the screen finished, and the chat record read back
 * through Agent.chat. setUp calls Agent with "reset" before each test so a rating left by an
 * earlier test cannot turn a first rating into a repeated one.
 */
package com.talletia.handservice.develop.ui.labour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.talletia.stubserver.ChatRoutes;
import com.talletia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
	private Application app;
	private SharePreferenceUtil spu;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		Agent.call("reset");
		app = RuntimeEnvironment.getApplication();
		spu = new SharePreferenceUtil(app);
	}

	/** A served chat, with its id and session stored as the chat stores them. */
	private int servedChat() throws Exception {
		// The id and session that demandChat returns are saved under CHATID and JSESSIONID; the
		// third test shows that without these saves the screen answers with opt_nochat instead of
		// sending.
		ReceiveChatMsg rcm = ChatBean.demandChat("http://livechat.example/api/chat", 1, 59, "visitor1", "visitor1",
				"#params:visitor_name,Tom,refer_page_url,android", 0, "");
		spu.saveSharedPreferences("CHATID", rcm.getChatId());
		spu.saveSharedPreferences("JSESSIONID", rcm.getJsessionId());
		return rcm.getChatId();
	}

	private OptionActivity rate(float stars, String desc) throws Exception {
		OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
		((RatingBar) activity.findViewById(R.id.rg_option)).setRating(stars);
		((EditText) activity.findViewById(R.id.et_opt_desc)).setText(desc);
		// Clearing toasts first lets the wait below tell this click's toast apart from one left by
		// an earlier call to rate.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_opt).performClick();
		Agent.await(() -> ShadowToast.getLatestToast() != null);
		return activity;
	}

	@Test
	public void ratingReachesTheServerOnce() throws Exception {
		int chatId = servedChat();

		// The outer spaces of the description are expected to be stripped before the server stores
		// it, as the later check on desc shows.
		OptionActivity activity = rate(4, " quick and helpful ");
		assertEquals(app.getString(R.string.opt_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// A successful rating also leaves HASOPTIONED set to 1 in the same preferences.
		assertEquals(1, spu.loadIntSharedPreference("HASOPTIONED").intValue());
		JSONObject chat = Agent.chat(chatId);
		assertEquals(4, chat.getInt("rating"));
		assertEquals("quick and helpful", chat.getString("desc"));

		// A second rating of the same chat is refused: the toast carries the server's message, the
		// screen stays open and the stored rating is still the first one, 4.
		activity = rate(2, "again");
		assertEquals("this chat has already been rated", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(4, Agent.chat(chatId).getInt("rating"));
	}

	@Test
	public void aReplyWithoutAResultCodeShowsItsErrorAndKeepsTheScreen() throws Exception {
		servedChat();
		StubServer server = StubServer.start();
		// Replacing the chat route makes every reply carry only an er field; the finally block
		// registers the normal chat routes again so later tests get real replies.
		server.register("chat-service.example", "/api/chat", request -> StubServer.Response.json("{\"er\":\"busy\"}"));
		try {
			OptionActivity activity = rate(3, "ok");
			assertEquals("busy", ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
		} finally {
			ChatRoutes.register(server);
		}
	}

	@Test
	public void noStarsSendMinusOneAndNothingIsSentWithoutTextOrChat() throws Exception {
		// With only spaces typed, the click is rejected with opt_nodesc; no chat is stored yet, so
		// this check comes before the no-chat one.
		OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_opt_desc)).setText("   ");
		activity.findViewById(R.id.btn_opt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.opt_nodesc), ShadowToast.getTextOfLatestToast());

		rate(0, "no chat yet");
		assertEquals(app.getString(R.string.opt_nochat), ShadowToast.getTextOfLatestToast());

		int chatId = servedChat();
		// Zero stars are not sent as 0: the server records -1.
		rate(0, "not rated");
		assertEquals(-1, Agent.chat(chatId).getInt("rating"));
	}
}
