package com.talletia.handservice.develop.http;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP helpers. getRequest(url, handler) fetches a page and posts its body as a SUCCESS
 * message, or a TIMEOUT message on any failure. The stream methods return the response stream, or
 * null on failure. postDataRequest and postJsonRequest only choose the content type for
 * postRequest. getResult reads a stream into a String, passing null through, so a caller can chain
 * a request into it and check for null once.
 */
public class HttpUtil {

	public static final int SUCCESS = 396384;
	public static final int NONETWORK = 396387;
	public static final int TIMEOUT = 396386;
	public static final String TAG = "HttpUtil";
	
	public static void getRequest(String url, Handler myHandler) {
		try {
			HttpGet request = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			// Connect timeout is 6 s and read timeout is 10 s. The HttpConnectionParams calls
			// below write the same two values again.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpParams parames = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(parames, 6000);
			HttpConnectionParams.setSoTimeout(parames, 10000);
			HttpResponse httpResp = httpClient.execute(request);
			String result = EntityUtils.toString(httpResp.getEntity());
			sendSuccessMessage(myHandler, result);
		} catch (Exception e) {
			sendNetworkMessage(myHandler);
			Log.e(TAG, "send data time out");
		}
	}
	
	public static void sendSuccessMessage(Handler myHandler, String result) {
		Log.e(TAG, "send success message");
		// myHandler must not be null: the message is obtained from it and sent back to it.
		Message msg = myHandler.obtainMessage();
		msg.what = SUCCESS;
		msg.obj = result;
		myHandler.sendMessage(msg);
	}
	
	public static void sendNetworkMessage(Handler myHandler) {
		Log.e(TAG, "send network message");
		Message msg = myHandler.obtainMessage();
		msg.what = TIMEOUT;
		myHandler.sendMessage(msg);
	}

	/**
	 * Returns the open response stream for the caller to read and close, or null when the URL is
	 * bad or the connection fails.
	 */
	public static InputStream getRequest(String urlPath) {
		try {
			URL url = new URL(urlPath);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.connect();
			return conn.getInputStream();
		} catch (ClientProtocolException e1) {
			Log.i("AppStore", "e1: " + e1.toString());
			e1.printStackTrace();
		} catch (IOException e2) {
			Log.i("AppStore", "e2: " + e2.toString());
			e2.printStackTrace();
		}
		return null;
	}

	public static InputStream postDataRequest(String urlPath, String params) {
		return HttpUtil.postRequest(urlPath, params, "application/x-www-form-urlencoded");
	}
	
	public static InputStream postJsonRequest(String urlPath, String params) {
		return HttpUtil.postRequest(urlPath, params, "application/json");
	}

	/**
	 * Both timeouts are 15 s. A null params string throws when written; that is caught and gives
	 * null. HttpURLConnection also throws from getInputStream on an HTTP error status, so error
	 * responses come back as null too.
	 */
	public static InputStream postRequest(String urlPath, String params, String ContentType) {
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (ContentType != null) {
				conn.setRequestProperty("Content-Type", ContentType);
			}
			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			osw.write(params);
			osw.flush();
			// Closing the writer finishes sending the request body before the response stream is
			// requested.
			osw.close();
			return conn.getInputStream();
		} catch (MalformedURLException e) {
			Log.i("Test", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.i("Test", e.toString());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads 1024-byte chunks into a buffer that starts at 8 KB and grows as needed. A 2500-byte
	 * body might arrive as reads of 1024, 1024 and 452 bytes before -1. The bytes are decoded with
	 * the platform default charset, UTF-8 on Android. An empty body gives "" rather than null.
	 */
	public static String getResult(InputStream is) {
		String result = null;
		if (is != null) {
			try {
				byte[] b = new byte[1024];
				ByteArrayBuffer buffer = new ByteArrayBuffer(8*1024);
				for (;;) {
					int rc = is.read(b);
					if (rc == -1)
						break;
					buffer.append(b, 0, rc);
				}
				// If reading fails partway, result stays null and the partial data is dropped.
				result = new String(buffer.toByteArray());
			} catch (Exception e) {
				Log.i("Test", e.toString());
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not reading succeeded.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Returns null when the URL cannot be opened or the data cannot be decoded as an image.
	 */
	public static Drawable getImage(String url) {
		Drawable drawable = null;
		try {
			URL imgUrl = new URL(url);
			InputStream is = imgUrl.openStream();
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
}
