/*
 * Declares integer result codes for queueing, invites, network failure, logout, quit and chat
 * closing. It also resolves Android resources by name through the Context given to the
 * constructor. getResult(String) fetches a string resource's text and falls back to the thrown
 * exception's message when no resource matches. getResult(String, String) returns the raw resource
 * id for a name and type, which is 0 when absent.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.content.res.Resources;

public class ResultCode {
	public final static int QUEUE = 1;
	public final static int QUEUE_SUCCESS = 2;
	public final static int RECEIVE_SUCCESS = 3;
	public final static int INVITE_SUCCESS = 4;
	public final static int VERSION_SUCCESS = 5;
	public final static int INVITE= 6;
	public final static int NETWORK_FAILED = 7;
	public final static int EVENT = 8;
	public final static int REFRESHDATA = 9;
	public final static int SUCCESS = 0;
	public final static int FAILED = 9999;
	/**
	 *登出
	 */
	public final static int LOGINOUT = 101;
	public final static int QUIT = 102;
	public final static int CLOSE_CHAT = 103;

	
	
	/**
	 * Every lookup goes through this context, so it must stay usable for as long as the object is
	 * used.
	 */
	private Context context;
	
	public ResultCode(Context context) {
		this.context = context;
	}
	
	public String getResult(final String resultCode) {
		final Resources res = context.getResources();
		final String pkgName = context.getPackageName();
		final int resourcesid = res.getIdentifier(resultCode, "string", pkgName);
		String resultString = null;
		try {
			resultString = context.getString(resourcesid);
		} catch (Exception e) {
			resultString = e.getMessage();
		}
		return resultString;
	}
	
	public int getResult(final String name ,String src) {
		final Resources res = context.getResources();
		final String pkgName = context.getPackageName();
		final int resourcesid = res.getIdentifier(name, src, pkgName);
		return resourcesid;
	}
	
}
