/*
 * Holds integer codes for chat, queue and connection outcomes, and looks up app resources by name
 * at runtime through the Context kept by each instance. getResult(String) resolves a string
 * resource of that name in the app's own package and returns its text. getResult(String, String)
 * returns only the resource id for a given name and resource type.
 */
package com.talletia.handservice.develop.ui.labour.util;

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
	public final static int INVITING = 10;
	public final static int SUCCESS = 0;
	public final static int FAILED = 9999;
	/**
	 *登出
	 */
	public final static int LOGINOUT = 101;
	public final static int QUIT = 102;
	public final static int CLOSE_CHAT = 103;

	public final static int CAN_SEND_USER_INPUT = 106;
	public final static int NO_SERVICE_TIME = 105;
	public final static int LABOUR_CHAT_OK = 107;
	public final static int SENDRESULT = 110;
	public final static int NOACCTIVETOOFFLINE = 111;
	public final static int CUSTERTOM_QUEUE_WAIT = 112;
	public final static int  FAILD_CONNECT_LABOUR = 113;
	
	private Context context;
	
	public ResultCode(Context context) {
		this.context = context;
	}
	
	public String getResult(final String resultCode) {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		// getIdentifier returns 0 when nothing matches, and getString(0) then throws, so the
		// returned text can be an exception message instead of resource text.
		int resourcesid = res.getIdentifier(resultCode, "string", pkgName);
		String resultString = null;
		try {
			resultString = context.getString(resourcesid);
		} catch (Exception e) {
			resultString = e.getMessage();
		}
		return resultString;
	}
	
	public int getResult(final String name ,String src) {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		// The id is 0 when no resource of that name and type exists in the package.
		int resourcesid = res.getIdentifier(name, src, pkgName);
		return resourcesid;
	}
	
}
