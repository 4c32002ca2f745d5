/*
 * Registers a ChatBroadcastReceiver for the notification action and the exit-chat action, with one
 * handler passed in both handler slots. It sends one broadcast of each and checks the handler gets
 * what 0 carrying the ChatMessage, then what 8 carrying the EVENT extra 3.
 */
package com.talletia.handservice.develop.ui.labour.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatBroadcastReceiverTest {
	@Test
	public void notificationsAndExitReachTheChatHandler() {
		Context context = RuntimeEnvironment.getApplication();
		final List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the original
				// after handleMessage returns and would clear what and obj before the asserts run.
				got.add(Message.obtain(msg));
			}
		};
		IntentFilter filter = new IntentFilter("com.talletia.handservice.SHOW_NOTIFICATION");
		filter.addAction("com.doyoo.zte.exit_chat");
		context.registerReceiver(new ChatBroadcastReceiver(context, handler, handler), filter);

		ChatMessage cm = new ChatMessage();
		cm.setMessage("hello");
		context.sendBroadcast(new Intent("com.talletia.handservice.SHOW_NOTIFICATION").putExtra("cm", cm));
		context.sendBroadcast(new Intent("com.doyoo.zte.exit_chat").putExtra("EVENT", 3));
		// Broadcasts are delivered on the main looper, so it must be idled before the messages are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, got.size());
		assertEquals(0, got.get(0).what);
		assertEquals("hello", ((ChatMessage) got.get(0).obj).getMessage());
		assertEquals(8, got.get(1).what);
		assertEquals(Integer.valueOf(3), got.get(1).obj);
	}
}
