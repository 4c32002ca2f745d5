package com.talletia.handservice.develop.ui.labour;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The agent's side of the stand-in chat server (stubs ChatRoutes), for the chat tests. */
public final class Agent {
	private Agent() {
	}

	/** Posts a=action with name/value pairs to the agent endpoint and returns the JSON reply. */
	public static JSONObject call(String action, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder("a=" + action);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://livechat.example/api/agent").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(buf);
		}
		return new JSONObject(buf.toString("UTF-8"));
	}

	/** The server's record of the chat with that id (or the visitor's waiting entry for id 0). */
	static JSONObject chat(int chatId) throws Exception {
		JSONArray chats = call("list").getJSONArray("chats");
		for (int i = 0; i < chats.length(); i++) {
			if (chats.getJSONObject(i).getInt("chid") == chatId) {
				return chats.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Runs the main looper, its clock moving half a second a pass, until the condition holds; fails
	 * after ten seconds of real time.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}
}
