/*
 * Talks to the statistics server over HttpURLConnection in two ways: a GET of the configuration,
 * whose JSON keys are copied into a map, and a POST of one JSON payload. Neither call throws.
 * Failures are logged and come back as an empty map or false, and each connection is disconnected
 * in finally. Both calls read GlobalInfo.URL_BASE, and the configuration call also reads
 * GlobalInfo.apiKey, so GlobalInfo must be filled first.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.GlobalInfo;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The statistics server's two calls under GlobalInfo.URL_BASE: "configuration" answers the app's
 * switches (metrics_enabled, event_enabled, exception_enabled, activity_enabled) and "collect"
 * takes one payload.
 */
public class ZTEStatisticsClient {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;

    public ZTEStatisticsClient() {
    }

    /**
     * The configuration as the server answers it; empty when it can't be had.
     */
    public HashMap<String, Object> getAppConfiguration(String androidId) {
        HashMap<String, Object> config = new HashMap<String, Object>();
        HttpURLConnection con = null;
        try {
            // Both query values are URL-encoded, and a null one goes as an empty value, so a null
            // androidId sends "&did=".
            String url = GlobalInfo.URL_BASE + "configuration?appid=" + encode(GlobalInfo.apiKey)
                    + "&did=" + encode(androidId);
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            // Any status other than 200 leaves the map empty and logs nothing. Values keep the
            // types org.json parsed them as.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(read(con.getInputStream()));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    config.put(key, json.get(key));
                }
            }
        } catch (Exception e) {
            Log.e("Fetching the app configuration failed.", e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return config;
    }

    /**
     * Posts one payload; true when the server took it.
     */
    public boolean sendPayload(String json) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(GlobalInfo.URL_BASE + "collect").openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // The status is taken before the body is read. For 400 or more, getInputStream throws,
            // which lands in the catch and returns false.
            int code = con.getResponseCode();
            read(con.getInputStream());
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e("Sending a payload failed.", e);
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String encode(String s) throws Exception {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        // The loop stops when read returns -1 or 0. The whole buffer is decoded at once, so a
        // UTF-8 character split across two 1024-byte chunks stays whole.
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
