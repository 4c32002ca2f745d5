/*
 * Holds the service endpoint URLs and builds the query strings sent to the evaluation endpoints,
 * plus a helper that starts the data service through an explicit action and package.
 */
package com.talletia.handservice.develop.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Configuration {
	public static final boolean RMA_APP = true;

	public static String URL_RMA_ORDER = "http://rma.vendor.example/palmService.do";

	public static String URL_SITE = "http://rma.vendor.example/RMA/palm/sendDot.html";
	
	/* 考核URL*/
	public static String URL_EVALUATE = "http://rma.vendor.example/RMA/palm/getRepairByImei.html";
	public static String URL_EVALUATE_COMMIT = "http://rma.vendor.example/RMA/palm/getgetPlaimToAssess.html";
	
	/* 考核url参数*/
	public static String getEvaluateParam(String imei, String telNum){
		// With a digit shift of 0, the digits of telNum stay as they are and only random padding
		// letters are interleaved, e.g. "123" becomes something like "Q1F2K3"; imei is appended as
		// given.
		return "imei=" + imei + "&extra=" + Cipher.Encrypt(telNum, 0, 1);
	}

	/* 考核提交参数*/
	public static String getEvaluateCommitParam(int score, String text,
			String num) {
		// Only text is URL-encoded; num is appended as given.
		return "rating=" + score + "&content=" + Uri.encode(text) + "&number=" + num;
	}
	
	public static void startDataService(Context context){
		Intent mIntent = new Intent();
		mIntent.setAction("com.talletia.handservice.DataService");
		mIntent.setPackage("com.talletia.handservice");
		context.startService(mIntent);

	}
}
