/*
 * Wraps a receiver for the headset plug broadcast and forwards each event's "state" extra, 0 when
 * absent, as arg1 of a message with what 0 to the handler given at construction. register and
 * unregister must be called in pairs on the same context.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

/**
 * 耳机测试
 *
 */
public class HeadsetTester {
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", 0);
			// obtainMessage sets the handler as target, so sendToTarget delivers on that handler's
			// thread.
			Message msg = handler.obtainMessage(0, state, 0);
			msg.sendToTarget();
		}
	};
	private Handler handler;
	private Context context;
	public HeadsetTester(Context context) {
		this.context = context;
	}
	public HeadsetTester(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void register() {
		IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		context.registerReceiver(mReceiver, intentFilter);
	}

	public void unregister() {		
		context.unregisterReceiver(mReceiver);
	}
}
