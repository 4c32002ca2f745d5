/*
 * Posts sign-in server requests as UTF-8 JSON, each call on a fresh thread of its own. login,
 * token and regDevice each fill a request bean with the caller's values plus facts read through
 * the Context: the app version, the active network type and a device id. Each then hands the bean
 * to post, which builds the URL and body and has a worker thread send them over an
 * HttpURLConnection. The worker passes the reply text to the handler's success or failure message.
 * Calls share only the Context, and each gets its own thread and connection.
 */
package cn.com.talletia.android.securityauth.appservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The sign-in server's calls. Each posts its request bean as JSON to the bean's URL on its own
 * thread; the handler reports the reply on the main thread.
 */
public class SSOAppService {
	private static final String TAG = SSOAppService.class.getSimpleName();
	/**
	 * 15 000 ms, used for both the connect timeout and the read timeout, so each phase gives up
	 * after about 15 seconds.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private Context context;

	public SSOAppService(Context context) {
		this.context = context;
	}

	/**
	 * Login with an encrypted token (account and password, or account and stored crypto password).
	 * @param loginFlag "0" account and password, "1" stored crypto password
	 */
	public void login(String eToken, String appId, String loginFlag,
			BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> handler) {
		SSOLoginHttpRequest request = new SSOLoginHttpRequest();
		request.setEToken(eToken);
		request.setAppId(appId);
		request.setLF(loginFlag);
		// May be null when the package lookup fails; the bean then carries no version.
		request.setAppVer(getAppVersion());
		// Null when there is no active network, so the server may see no net type.
		request.setNet(getNetType());
		post(request, handler);
	}

	/** Checks a stored token. */
	public void token(String userId, String token, String appId,
			BaseAsyncHttpResponseHandler<SSOTokenHttpResponse> handler) {
		SSOTokenHttpRequest request = new SSOTokenHttpRequest();
		request.setUserId(userId);
		request.setToken(token);
		request.setAppId(appId);
		request.setNet(getNetType());
		post(request, handler);
	}

	/**
	 * Registers this device to the user.
	 * @param flag "0" check and bind, "1" add this device
	 */
	public void regDevice(String userId, String token, String appId, String flag,
			BaseAsyncHttpResponseHandler<SSODeviceHttpResponse> handler) {
		SSODeviceHttpRequest request = new SSODeviceHttpRequest();
		request.setUserId(userId);
		request.setToken(token);
		request.setAppId(appId);
		request.setFlag(flag);
		// A telephony id when one can be read, otherwise the ANDROID_ID setting.
		request.setDID(getDeviceId());
		request.setNet(getNetType());
		post(request, handler);
	}

	private void post(final BaseHttpRequest request, final BaseAsyncHttpResponseHandler<?> handler) {
		// URL and JSON are built on the calling thread before the worker starts, so the worker
		// sends the bean as it was at this moment.
		final String url = request.genRequestUrl();
		final String body = JsonUtil.toJson(request);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					Log.i(TAG, "post " + url);
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					// Needed before getOutputStream, or the connection will not accept a request
					// body.
					conn.setDoOutput(true);
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					// The body must be fully written and closed before getResponseCode sends the
					// request and waits for the reply.
					out.close();
					int status = conn.getResponseCode();
					// Any 2xx counts as success; a 204 with no body reaches the handler as an
					// empty string.
					if (status >= 200 && status < 300) {
						handler.sendSuccessMessage(read(conn.getInputStream()));
					} else {
						InputStream err = conn.getErrorStream();
						// The error stream can be null (no error body), so the failure carries the
						// status with a null body.
						handler.sendFailureMessage(status, new IOException("HTTP " + status),
								err == null ? null : read(err));
					}
				} catch (Exception e) {
					Log.e(TAG, "post " + url + " failed", e);
					// Exceptions thrown in the try, such as a timeout or an unreachable host,
					// report code 0 with no body, which keeps them apart from real HTTP statuses.
					handler.sendFailureMessage(0, e, null);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Copies the stream in 4 KB chunks until read returns -1 (or 0), then decodes the bytes as
	 * UTF-8; the stream is closed even when reading throws.
	 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private String getAppVersion() {
		try {
			// Any exception here, such as the package not being found, gives null instead of
			// failing the request.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	private String getNetType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network gives null; otherwise a name such as "WIFI" or
		// "MOBILE".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}

	private String getDeviceId() {
		String id = null;
		try {
			// A null manager or a refused permission throws and is caught here, and so does a null
			// id; each of these falls back to ANDROID_ID below.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			Log.i(TAG, "no device id: " + e);
		}
		return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
