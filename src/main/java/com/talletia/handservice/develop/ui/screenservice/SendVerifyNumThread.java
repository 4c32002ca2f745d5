package com.talletia.handservice.develop.ui.screenservice;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.ui.vas.VASConstant;
import com.talletia.handservice.develop.ui.vas.VASUtils;

import java.util.HashMap;

/**
 * Asks the server to send a verification code to a phone: type 1 the phone now registered, 2 the
 * new phone, 3 the phone of an IMEI change (VASConstant.SS_CHANGE_*). Answers the handler with 21
 * (obj the code the server issued), 20 (obj the server's message) or 9 (no network), as answer does.
 */
public class SendVerifyNumThread extends Thread {
	private static final String TAG = "SendVerifyNumThread";
	private int type;
	private String phonenum;
	private String imei;
	private Handler handler;

	public SendVerifyNumThread(int type, String phonenum, String imei, Handler handler) {
		this.type = type;
		this.phonenum = phonenum;
		this.imei = imei;
		this.handler = handler;
	}

	@Override
	public void run() {
		String URL = VASConstant.ROOT_URL.concat(VASConstant.CHANGE_SCREEN_SERVICE_VERIFY);
		URL += "?type=" + type + "&phoneNumber=" + Uri.encode(phonenum) + "&imei=" + Uri.encode(imei);
		Log.e(TAG, "URL:" + URL);
		String res = VASUtils.HttpPostMethod(URL);
		handler.sendMessage(answer(res, "1", VASConstant.VERIFY_SEND_OK, VASConstant.VERIFY_SEND_FAIL));
		Log.e(TAG, "res:" + res);
	}

	/**
	 * The server's {"code","message","validationCode"} answer as a handler message: ok (obj the
	 * issued code) when code is okCode, else fail (obj the message); NETWORK_ERROR without an
	 * answer. obj is "" for none.
	 */
	static Message answer(String res, String okCode, int ok, int fail) {
		Message message = new Message();
		message.what = VASConstant.NETWORK_ERROR;
		message.obj = "";
		if (res != null) {
			try {
				HashMap<String, String> resMap = ScreenServiceUtitls.parseSendVerifyResult(res);
				boolean isOk = okCode.equals(resMap.get("code"));
				message.what = isOk ? ok : fail;
				String value = resMap.get(isOk ? "validationCode" : "message");
				message.obj = value == null ? "" : value;
			} catch (Exception e) {
				e.printStackTrace();
				message.what = VASConstant.NETWORK_ERROR;
			}
		}
		return message;
	}
}
