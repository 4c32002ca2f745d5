/*
 * Builds service URLs and runs site and evaluation requests. getPreOrderUri builds an appointment
 * URL from the org code, device model, device id and token. Each getSiteList posts the city as a
 * form field and returns the parsed JSONArray, or null when the response is missing, empty or not
 * an array. requst hands the work to a new RequstThread so Controller's blocking network call runs
 * off the caller's thread.
 */
package com.talletia.handservice.develop.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talletia.handservice.develop.util.Configuration;
import com.talletia.handservice.develop.util.DeviceUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;

public class Requester {
	
	public static String TAG = "HandService3.0";

	public static String getPreOrderUri(Context context, String orgCode, String token) {
		String phoneType = Build.MODEL;
		String brand = "ZTE";
		
		try {
			// The model name can contain spaces, so it is URL-encoded; a model "A B" becomes
			// "A+B".
			phoneType = URLEncoder.encode(phoneType, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		

		String mobType = phoneType;
		// Without this, string concatenation would put "token=null" in the URL; now it ends with
		// "token=".
		if (token == null) { // 未登录或者实在取不到账号
			token = "";
		}
		String RMAUrl = Configuration.URL_RMA_ORDER + "?appId=PALM&actionType=makeAppointment&pointCode="
				+ orgCode + "&brand=" + brand + "&mobType=" + mobType + "&IEMI="
				+ DeviceUtil.getDeviceId(context) + "&token="+ token;
	
		// Only the base URL is logged, not the full query with the device id and token.
		Log.i(TAG, "RMAUrl: " + Configuration.URL_RMA_ORDER);
		return RMAUrl;
	}

	public static JSONArray getSiteList(String province) {
		JSONArray siteList = null;
		String content = "city="+province;
		InputStream is = HttpUtil.postDataRequest(Configuration.URL_SITE, content);
		String result = HttpUtil.getResult(is);
		// equalsIgnoreCase("") is an empty check. getResult returns null when the request failed
		// and "" for an empty body, and both take the fail branch.
		if(result != null && !result.equalsIgnoreCase("")){
			Log.i(TAG, "getSiteList ok");
			siteList = DataUnpack.unpackSiteList(result);
		}else{
			Log.i(TAG, "getSiteList fail");
		}
		return siteList;
	}
	
	public static JSONArray getSiteList(String province, String lastUpdateTime) {
		JSONArray siteList = null;
		String content = "city="+province;
		InputStream is = HttpUtil.postDataRequest(Configuration.URL_SITE, content);
		String result = HttpUtil.getResult(is);
		if(result != null && !result.equalsIgnoreCase("")){
			Log.i(TAG, "getSiteList ok");
			siteList = DataUnpack.unpackSiteList(result);
		}else{
			Log.i(TAG, "getSiteList fail");
		}
		return siteList;
	}
	
	public static void requst(final Context context, final Handler handler, final int messageID, final int arg1, final int arg2, final String data) {
		// Each call starts its own thread, and the result comes back only through handler.
		Thread t = new RequstThread(context, handler, messageID, arg1, arg2, data);
		t.start();
	}
}
