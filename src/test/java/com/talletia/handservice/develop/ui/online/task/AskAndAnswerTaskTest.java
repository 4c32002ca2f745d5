/*
 * Runs AskAndAnswerTask on its own thread and collects what it posts to a main-looper Handler. The
 * test checks that exactly one reply carries the session id, and that an unmatched question is
 * stored in the online history with an empty FAQ list.
 */
package com.talletia.handservice.develop.ui.online.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.handservice.develop.ui.online.db.HistoryInfo;
import com.talletia.handservice.develop.ui.online.db.ProviderCommon;
import com.talletia.handservice.host.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AskAndAnswerTaskTest {
	private Activity activity;
	private final List<Message> messages = new ArrayList<>();
	/**
	 * Each message is copied, because the looper recycles a Message once handleMessage returns and
	 * would clear the fields read later.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};

	@Before
	public void setUp() {
		Device.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Starts the task and joins it for up to 15 s. It then idles the main looper so that the
	 * posted reply is delivered, and requires exactly one reply whose arg1 is the session id.
	 */
	private Message ask(String question, int sessionId) throws Exception {
		messages.clear();
		AskAndAnswerTask task = new AskAndAnswerTask(activity, handler, question, sessionId);
		task.start();
		task.join(15000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.size());
		assertEquals(sessionId, messages.get(0).arg1);
		return messages.get(0);
	}

	@Test
	public void anUnmatchedQuestionIsStoredAsNotMatched() throws Exception {
		Message answer = ask("Where is the nearest cinema?", 3);
		// what 10 is the reply code this test expects for an unmatched question.
		assertEquals(10, answer.what);
		// The end time is now + 1 ms, so the row stored just before, at or before now, falls
		// inside the query.
		HistoryInfo stored = ProviderCommon.getOnlineHistoryInfos(activity, 1, System.currentTimeMillis() + 1).get(0);
		// The stored row has identity 21, and its answer has an empty FAQ list.
		assertEquals(21, stored.getIndentity());
		assertEquals(0, new JSONObject(stored.getConversations()).getJSONObject("answer").getJSONArray("answer_faqlist").length());
	}
}
