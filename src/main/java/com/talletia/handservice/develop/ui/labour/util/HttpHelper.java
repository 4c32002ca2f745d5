/*
 * Both public calls open a connection and hand it to one shared post routine, the HTTPS one after
 * setting a MyHostnameVerifier on it. That routine form-encodes the parameters, sends the session
 * cookie when one is given, and reads the whole reply into memory. It then picks the JSESSIONID
 * out of the reply's Set-Cookie headers. Exceptions pass to the caller, and the connection is
 * disconnected either way.
 */
package com.talletia.handservice.develop.ui.labour.util;

import android.util.Log;

import com.talletia.handservice.develop.ui.labour.domain.HttpResponseEntity;
import com.talletia.handservice.develop.util.Constant;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Form POSTs to the chat server. The session travels as the JSESSIONID cookie; the reply's
 * stream, session id and HTTP status come back in an HttpResponseEntity.
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";

	public static HttpResponseEntity sendPost(String url, Map<String, Object> params, String charset,
			String jsessionid) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return post(conn, params, charset, jsessionid);
	}

	public static HttpResponseEntity sendHttpsPost(String url, Map<String, Object> params, String charset,
			String jsessionid) throws Exception {
		HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
		conn.setHostnameVerifier(new MyHostnameVerifier());
		return post(conn, params, charset, jsessionid);
	}

	private static HttpResponseEntity post(HttpURLConnection conn, Map<String, Object> params, String charset,
			String jsessionid) throws Exception {
		// 参数以表单形式编码, 空值不发送
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// A null value drops its key too. Only values are URL-encoded, so keys go out as
				// given. For a=1, b=null, c="x y" the body is "a=1&c=x+y", in the map's iteration
				// order.
				if (entry.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
			}
		}
		byte[] data = body.toString().getBytes(charset);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constant.SO_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			if (jsessionid != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + jsessionid);
			}
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();

			HttpResponseEntity entity = new HttpResponseEntity();
			entity.resultCode = conn.getResponseCode();
			entity.jsessionid = sessionOf(conn.getHeaderFields());
			// A status of 400 or more is read from the error stream because getInputStream throws
			// for it. A null error stream gives an empty reply.
			InputStream in = entity.resultCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			byte[] reply = in == null ? new byte[0] : StreamTool.read(in);
			// The bytes stay readable after the disconnect in finally. An empty reply gives a null
			// inStream, so callers must check for null.
			entity.inStream = reply.length == 0 ? null : new ByteArrayInputStream(reply);
			Log.d(TAG, conn.getURL() + " " + entity.resultCode);
			return entity;
		} finally {
			conn.disconnect();
		}
	}

	/** The JSESSIONID of the reply's Set-Cookie headers, or null. */
	private static String sessionOf(Map<String, List<String>> headers) {
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			// Header names are matched ignoring case. The status line sits under a null key and is
			// skipped.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String cookie : header.getValue()) {
				for (String part : cookie.split(";")) {
					part = part.trim();
					// The first part starting with JSESSIONID= wins, so "JSESSIONID=abc; Path=/"
					// gives "abc".
					if (part.startsWith("JSESSIONID=")) {
						return part.substring("JSESSIONID=".length());
					}
				}
			}
		}
		return null;
	}
}
