/*
 * Stand-in for the maker's file storage library (outside code that cannot be had): text kept
 * encrypted in a file under the app's files directory. Format (ours): Base64 of a 16-byte IV and
 * the AES/CBC/PKCS5 cipher text of the UTF-8 text, under the fixed key below; whoever shares the
 * auth file (the account app) writes the same format.
 */
package cn.com.talletia.android.filestorage;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileStorageManager {
	private static final byte[] KEY = "stand-in-store-k".getBytes(StandardCharsets.UTF_8);
	private final Context context;

	public FileStorageManager(Context context) {
		this.context = context;
	}

	public boolean encryptStringToFile(String dir, String name, String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		byte[] ct = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[iv.length + ct.length];
		System.arraycopy(iv, 0, all, 0, iv.length);
		System.arraycopy(ct, 0, all, iv.length, ct.length);
		File file = file(dir, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(Base64.encode(all, Base64.NO_WRAP));
		} finally {
			out.close();
		}
		return true;
	}

	/** The text, or null when there is no such file. */
	public String decryptStringFromFile(String dir, String name) throws Exception {
		File file = file(dir, name);
		if (!file.isFile()) {
			return null;
		}
		byte[] all = Base64.decode(read(file), Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
	}

	public boolean deleteFile(String dir, String name) {
		File file = file(dir, name);
		return !file.exists() || file.delete();
	}

	private File file(String dir, String name) {
		File base = dir == null || dir.length() == 0 ? context.getFilesDir() : new File(context.getFilesDir(), dir);
		return new File(base, name);
	}

	private static byte[] read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
