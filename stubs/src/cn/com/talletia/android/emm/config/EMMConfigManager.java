/*
 * Stand-in for the maker's device-management config library (outside code that cannot be had):
 * fetches the config for a signed-in token from the sign-in server, off the main thread, and keeps
 * it in the app's files directory (emm_config.json).
 */
package cn.com.talletia.android.emm.config;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EMMConfigManager {
	private static final String TAG = "EMMConfigManager";
	public static final String CONFIG_FILE = "emm_config.json";
	private final Context context;

	public EMMConfigManager(Context context) {
		this.context = context;
	}

	public void downloadConfig(final String token, final boolean serverHttpsFlag, final String ip,
			final String port) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL((serverHttpsFlag ? "https://" : "http://") + ip
							+ (port == null || port.length() == 0 ? "" : ":" + port)
							+ "/emm/config/download?token=" + URLEncoder.encode(String.valueOf(token), "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
					in.close();
					FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), CONFIG_FILE));
					out.write(buf.toByteArray());
					out.close();
					Log.i(TAG, "config downloaded");
				} catch (Exception e) {
					Log.w(TAG, "downloadConfig failed", e);
				}
			}
		}).start();
	}
}
