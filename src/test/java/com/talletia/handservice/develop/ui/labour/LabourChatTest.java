package com.talletia.handservice.develop.ui.labour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.labour.bean.ChatBean;
import com.talletia.handservice.develop.ui.labour.bean.MessageSendBean;
import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;
import com.talletia.handservice.develop.ui.labour.service.ChatService;
import com.talletia.handservice.develop.ui.online.ShowImgActivity;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;
import com.talletia.handservice.develop.ui.user.UserLoginController;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chat as the online page drives it: LabourChat bound to ChatService, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LabourChatTest {
	/**
	 * The application context, which is also used for resource strings and shared preferences.
	 */
	private Application app;
	/**
	 * Returned by Device.setUp; its request log is used to count the chat polls.
	 */
	private StubServer server;
	private ServiceController<ChatService> service;
	/**
	 * Holds every message posted to handler in arrival order; the tests read and sometimes clear
	 * it.
	 */
	private final List<Message> caller = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message after handleMessage returns, so a copy is kept instead
			// of the original.
			caller.add(Message.obtain(msg));
		}
	};

	/**
	 * Registers the created service's binder for the ChatService intent, so a bindService call
	 * from LabourChat is answered with this service instance.
	 */
	@Before
	public void setUp() throws Exception {
		server = Device.setUp();
		// Restores the agents from their data file and drops all chats, so logins, logouts and
		// queued chats from one test do not carry over to the next.
		Agent.call("reset");
		app = RuntimeEnvironment.getApplication();
		// "Tom" is the user name that the server records as the chat's name.
		UserLoginController.getInstance().setUsername("Tom");
		service = Robolectric.buildService(ChatService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChatService.class),
				new ComponentName(app, ChatService.class), service.get().onBind(null));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** Waits for the caller code and returns its first message. */
	private Message await(final int what) throws Exception {
		Agent.await(() -> find(what) != null);
		return find(what);
	}

	private Message find(int what) {
		for (Message m : caller) {
			if (m.what == what) {
				return m;
			}
		}
		return null;
	}

	/** The texts shown in the chat (code 0), oldest first. */
	private List<String> shown() {
		List<String> texts = new ArrayList<>();
		for (Message m : caller) {
			if (m.what == 0) {
				texts.add(((ChatMessage) m.obj).getTextMessage());
			}
		}
		return texts;
	}

	private void awaitShown(final String text) throws Exception {
		Agent.await(() -> shown().contains(text));
	}

	/** The send result (code 110) for that session id. */
	private MessageSendBean awaitSent(final int sessionId) throws Exception {
		Agent.await(() -> sent(sessionId) != null);
		return sent(sessionId);
	}

	private MessageSendBean sent(int sessionId) {
		for (Message m : caller) {
			if (m.what == 110 && ((MessageSendBean) m.obj).getSessionID() == sessionId) {
				return (MessageSendBean) m.obj;
			}
		}
		return null;
	}

	/**
	 * The chat id that LabourChat stores under "CHATID" in its shared preferences.
	 */
	private int chatId() {
		return new SharePreferenceUtil(app).loadIntSharedPreference("CHATID");
	}

	/**
	 * Reads the server's log for the chat and keeps only the visitor's messages, in the order the
	 * server received them.
	 */
	private List<String> visitorMessages(int chatId) throws Exception {
		JSONArray messages = Agent.chat(chatId).getJSONArray("messages");
		List<String> list = new ArrayList<>();
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getString("from").equals("visitor")) {
				list.add(messages.getJSONObject(i).getString("msg"));
			}
		}
		return list;
	}

	@Test
	public void chatWithAnAgent() throws Exception {
		LabourChat chat = new LabourChat(app, handler);
		awaitShown("Hello, thank you for contacting us. How can I help you?");
		int chatId = chatId();
		JSONObject record = Agent.chat(chatId);
		assertEquals("open", record.getString("state"));
		assertEquals("Tom", record.getString("name"));

		// An agent message waits on the server until the visitor side's next poll picks it up.
		Agent.call("send", "chatid", "" + chatId, "msg", "Which model do you have?");
		awaitShown("Which model do you have?");
		// The agent's message is the latest one shown, and it is shown on the left under the
		// agent's name.
		ChatMessage cm = (ChatMessage) caller.get(caller.size() - 1).obj;
		assertEquals("Anna", cm.getShowName());
		assertTrue(cm.isLeft());

		// The last argument, 7, is the session id that the send result carries back.
		chat.sendMsg("屏幕碎了", System.currentTimeMillis(), true, 7);
		assertTrue(awaitSent(7).isResult());
		assertEquals(List.of("屏幕碎了"), visitorMessages(chatId));

		// more polls bring nothing new: each agent message arrives once
		int before = shown().size();
		// Twenty passes of 500 ms move the main looper's clock ten seconds. At least three more
		// requests prove that polling went on, and the unchanged count of shown texts proves that
		// nothing was shown twice.
		int requests = server.requests().size();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.requests().size() >= requests + 3);
		assertEquals(before, shown().size());
	}

	@Test
	public void queuedUntilAnAgentTakesTheChatAndAFailedSendIsResent() throws Exception {
		// Anna, the only agent online, serves one chat at a time
		ChatBean.demandChat("http://livechat.example/api/chat", 1, 59, "other", "other", "#params:", 0, "");
		LabourChat chat = new LabourChat(app, handler);
		// Code 112 is awaited as the sign that the chat has been queued; the queue text is then
		// built from the position 1 between two resource strings.
		await(112);
		assertTrue(shown().contains(app.getString(R.string.msg_queue) + 1 + app.getString(R.string.msg_queue_end)));

		chat.sendMsg("Anyone there?", System.currentTimeMillis(), true, 3);
		// A send made while the chat is queued fails, and the invite text is shown.
		assertFalse(awaitSent(3).isResult());
		assertTrue(shown().contains(app.getString(R.string.msg_inviteing)));

		Agent.call("login", "cuid", "cs0902");
		// rt 0 means Ben's take succeeded and opened the waiting chat.
		assertEquals(0, Agent.call("take", "cuid", "cs0902").getInt("rt"));
		awaitShown("Ben" + app.getString(R.string.msg_receive));
		// Clearing is needed because the first, failed result for session 3 would otherwise be
		// found again by awaitSent(3).
		caller.clear();
		chat.sendMsg("Anyone there?", System.currentTimeMillis(), true, 3);
		assertTrue(awaitSent(3).isResult());
		assertEquals(List.of("Anyone there?"), visitorMessages(chatId()));
	}

	@Test
	public void noAgentOnlineThenASendInvitesAgain() throws Exception {
		// With cs0901 logged out, the server has no online agent, so no chat is opened: the chat
		// id and "INVITEING" both stay 0.
		Agent.call("logout", "cuid", "cs0901");
		LabourChat chat = new LabourChat(app, handler);
		awaitShown(app.getString(R.string.msg_nocustomer));
		assertEquals(0, chatId());
		assertEquals(0, new SharePreferenceUtil(app).loadIntSharedPreference("INVITEING").intValue());

		// the server knows no such chat: the message fails, the chat is requested again and the
		// message goes out once an agent is there
		Agent.call("login", "cuid", "cs0901");
		chat.sendMsg("Hello?", System.currentTimeMillis(), true, 5);
		// Exactly two send results are expected: the first fails because there is no chat, and the
		// second comes from the resend after the new invitation.
		Agent.await(() -> caller.stream().filter(m -> m.what == 110).count() == 2);
		assertFalse(sent(5).isResult());
		assertTrue(((MessageSendBean) caller.get(caller.size() - 1).obj).isResult());
		assertEquals(List.of("Hello?"), visitorMessages(chatId()));
	}

	@Test
	public void agentControlMessagesAndClose() throws Exception {
		new LabourChat(app, handler);
		await(0);
		int chatId = chatId();
		// An "<ACCEPT>" control text sent by the agent must show up as code 106, not as a chat
		// line.
		Agent.call("send", "chatid", "" + chatId, "msg", "<ACCEPT>");
		await(106);

		Agent.call("login", "cuid", "cs0902");
		// After the transfer, the new agent's name is shown and its cuid replaces "CUSTOMERID" in
		// the preferences.
		Agent.call("transfer", "chatid", "" + chatId, "cuid", "cs0902");
		awaitShown(app.getString(R.string.msgTransChatTo) + "Ben");
		assertEquals("cs0902", new SharePreferenceUtil(app).loadStringSharedPreference("CUSTOMERID"));

		Agent.call("send", "chatid", "" + chatId, "msg", "<END>");
		awaitShown(app.getString(R.string.msg_end));
		// Closing from the agent's side must give code 103 as well as the chat-closed text.
		Agent.call("close", "chatid", "" + chatId);
		await(103);
		assertTrue(shown().contains(app.getString(R.string.msg_chatclose)));
	}

	@Test
	public void customerClosesTheChat() throws Exception {
		LabourChat chat = new LabourChat(app, handler);
		await(0);
		int chatId = chatId();
		// Waits for code 111 and then checks that the server's record of the chat has been set to
		// closed.
		chat.closeChat(true);
		await(111);
		assertEquals("closed", Agent.chat(chatId).getString("state"));
	}

	/** As a user sends one: a picked picture, previewed, uploaded. */
	@Test
	public void pictureIsUploadedAndSent() throws Exception {
		LabourChat chat = new LabourChat(app, handler);
		await(0);
		// The path is relative to the working directory of the test run.
		Intent pick = new Intent(app, ShowImgActivity.class)
				.putExtra("path", new File("stubs/data/online/banner/banner_1.png").getAbsolutePath());
		ShowImgActivity preview = Robolectric.buildActivity(ShowImgActivity.class, pick).setup().get();
		// The preview's send button returns the compressed picture's path as "compresspath" in its
		// result intent.
		preview.findViewById(R.id.show_img_send_button).performClick();
		Intent data = shadowOf(preview).getResultIntent();
		File picture = new File(data.getStringExtra("compresspath"));
		byte[] bytes = Files.readAllBytes(picture.toPath());
		assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.length) != null);
		// sendMsg with an intent returns 0 at once; the upload and the send then finish
		// asynchronously under session 9.
		assertEquals(0, chat.sendMsg(data, System.currentTimeMillis(), 9));

		MessageSendBean result = awaitSent(9);
		assertTrue(result.isResult());
		// The compressed file is gone once the send has succeeded.
		assertFalse(picture.exists());
		// The visitor's message is the upload URL behind the "<SCREENSHOTS>" prefix, and the send
		// result carries the same text.
		String url = visitorMessages(chatId()).get(0).replace("<SCREENSHOTS>", "");
		assertEquals("<SCREENSHOTS>" + url, result.getMsg());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			in.transferTo(got);
		}
		// The bytes served back under the URL must equal the compressed file byte for byte.
		assertArrayEquals(bytes, got.toByteArray());
	}
}
