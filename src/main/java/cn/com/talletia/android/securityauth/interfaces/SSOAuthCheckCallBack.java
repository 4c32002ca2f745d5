package cn.com.talletia.android.securityauth.interfaces;

/**
 * What the app hears from SSOAuthCheckManager.check().
 */
public interface SSOAuthCheckCallBack {
	/** Valid auth data: the user is signed in. */
	void onAuthSuccess();

	/** The app is about to be closed (no account app, or the sign-in was handed to it). */
	void onAppClosePre();

	/** The account app is not installed. */
	void onMOANotInstalled();

	/** The sign-in server could not be reached or answered with an HTTP error. */
	void onHttpError(String strCode, String strMsg);
}
