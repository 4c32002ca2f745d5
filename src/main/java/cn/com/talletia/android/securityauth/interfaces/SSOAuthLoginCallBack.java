package cn.com.talletia.android.securityauth.interfaces;

/**
 * What the caller hears from SSOAuthLoginManager.
 */
public interface SSOAuthLoginCallBack {
	/** Signed in; the auth data is saved. */
	void onLoginSuccess();

	/** The sign-in server refused the login with this code and message. */
	void onLoginFail(String strCode, String strMsg);

	/** The account app is not installed. */
	void onMOANotInstalled();

	/** The sign-in server could not be reached or answered with an HTTP error. */
	void onHttpError(String strCode, String strMsg);
}
