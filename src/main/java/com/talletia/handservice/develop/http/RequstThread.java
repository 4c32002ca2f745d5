/*
 * Carries one request's arguments to a background thread and runs Controller.requst there. The
 * blocking HTTP call, and the one-second commit pause, stay off the caller's thread.
 */
package com.talletia.handservice.develop.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

class RequstThread extends Thread {
	private Context context;
	private Handler handler;
	private int messageID;
	private int arg1;
	private int arg2;
	private String data;
	
	public RequstThread(Context context, Handler handler, int messageID,
			int arg1, int arg2, String data) {
		this.context = context;
		this.handler = handler;
		this.messageID = messageID;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.data = data;
	}

	@Override
	public void run() {
		try {
			Controller controller = new Controller();
			controller.requst(context, handler, messageID, arg1, arg2, data);
		} catch (Exception e) {
			Log.e("Test", e.toString());
			e.printStackTrace();
		}
	}
}
