/*
 * Runs one evaluation request on the calling thread and reports back through a Handler. requst
 * picks the endpoint by messageID and posts data. It then sends a message whose what is messageID,
 * whose arg1 is the result code (0 when a body came back, 1 otherwise) and whose obj is the body
 * string. The caller's arg1 and arg2 ride in the Bundle.
 */
package com.talletia.handservice.develop.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.util.Configuration;

import java.io.InputStream;

public class Controller {
	
	public final String TAG = "HandService3.0";
	
	public void requst(Context context, Handler handler, int messageID, int arg1, int arg2, String data) {
		Log.i(TAG, "messageID: " + messageID);
		Object obj = null;
		// result: 0 = success, 1 = fail
		int result = 1;
		// Any other messageID leaves obj null, so it is reported as result 1.
		switch (messageID) {
		case 4096:
			obj = getEvaluateData(data);
			break;
		case 4097:
			try {
				// Waits one second before posting the commit.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			obj = getCommitEvaluate(data);
			Log.i(TAG, "commit resp: " + obj);
		default:
			break;
		}
		if(obj == null)
			result = 1;
		else
			result = 0;
		Log.i(TAG, "messageID: " + messageID + " result: " + result);
		sendMessage(handler, messageID, result, arg1, arg2, obj);
	}

	void sendMessage(Handler handler, int messageID, int result, int arg1, int arg2, Object data) {
		if (handler != null) {
			// The Message's own arg1 carries the result code and its arg2 is 0, so the caller's
			// arg1 and arg2 travel in the Bundle instead.
			Message msg = Message.obtain(handler, messageID, result, 0, data);
			Bundle b = new Bundle();
			b.putInt("arg1", arg1);
			b.putInt("arg2", arg2);
			msg.setData(b);
			msg.sendToTarget();
		}
	}
	
	Object getEvaluateData(String imei){
		InputStream is = HttpUtil.postDataRequest(Configuration.URL_EVALUATE, imei);
		Object obj = HttpUtil.getResult(is);
		return obj;
	}
	
	Object getCommitEvaluate(String data){
		InputStream is = HttpUtil.postDataRequest(Configuration.URL_EVALUATE_COMMIT, data);
		Object obj = HttpUtil.getResult(is);
		return obj;
	}

	
}
