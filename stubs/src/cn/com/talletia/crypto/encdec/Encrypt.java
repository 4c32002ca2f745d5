/*
 * Stand-in for the maker's crypto library (outside code that cannot be had): seals an account and
 * password into one token for the sign-in server. Format (ours, opened by the sign-in stand-in):
 * Base64 of a 16-byte IV and the AES/CBC/PKCS5 cipher text of "account\npassword" under the fixed
 * key below.
 */
package cn.com.talletia.crypto.encdec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encrypt {
	private static final byte[] KEY = "stand-in-etoken!".getBytes(StandardCharsets.UTF_8);

	private Encrypt() {
	}

	/** The sealed token, or null if it cannot be made. */
	public static String EncryptEmployeeNoAndPasword(String employeeNo, String password) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			byte[] ct = cipher.doFinal((employeeNo + "\n" + password).getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[iv.length + ct.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(ct, 0, all, iv.length, ct.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (Exception e) {
			android.util.Log.e("Encrypt", "EncryptEmployeeNoAndPasword", e);
			return null;
		}
	}
}
