package cn.com.talletia.android.securityauth.interfaces;

import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;

/**
 * What the caller hears from SSOAuthDeviceManager.authDevice().
 */
public interface SSOAuthDeviceCallBack {
	/** This device is registered to the user; the login's auth data is saved. */
	void onDeviceRegSuccess(String userId);

	/**
	 * The server refused the device with this code and message (code "2": the user must add the
	 * device or unbind another); the login reply is handed back for a retry.
	 */
	void onDeviceRegFail(String userId, String strCode, String strMsg, SSOLoginHttpResponse loginHttpResponse);

	/** The account app is not installed. */
	void onMOANotInstalled();

	/** The sign-in server could not be reached or answered with an HTTP error. */
	void onHttpError(String strCode, String strMsg);
}
