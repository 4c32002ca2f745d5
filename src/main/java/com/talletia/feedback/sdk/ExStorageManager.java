/*
 * Keeps string key-value pairs in a properties file under external storage at
 * feedback/feedback.dat. Nothing is cached: each putData reloads the whole file, sets one key and
 * rewrites it, and each getData reloads it.
 */
package com.talletia.feedback.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Values handed to the feedback client through a file on the external storage, which both apps
 * can read.
 */
public class ExStorageManager {

	private final File file;

	public ExStorageManager() {
		file = new File(Environment.getExternalStorageDirectory(), "feedback/feedback.dat");
	}

	private Properties load() {
		Properties props = new Properties();
		// A missing file, or one that fails to load, yields empty Properties rather than an error.
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				props.load(in);
			} catch (Exception e) {
				LogHelper.i("ExStorageManager load failed.", e);
			} finally {
				try {
					if (in != null) in.close();
				} catch (Exception e) {
				}
			}
		}
		return props;
	}

	public void putData(String key, String value) {
		// A null value is ignored, so a key cannot be removed through this method.
		if (value == null) {
			return;
		}
		Properties props = load();
		props.setProperty(key, value);
		OutputStream out = null;
		try {
			// Creates the feedback directory first, because FileOutputStream does not create
			// parent folders.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			props.store(out, null);
		} catch (Exception e) {
			LogHelper.i("ExStorageManager save failed.", e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	public Object getData(String key) {
		// Null when the key is absent or the file cannot be read.
		return load().getProperty(key);
	}

	public void deleteFile() {
		file.delete();
	}
}
