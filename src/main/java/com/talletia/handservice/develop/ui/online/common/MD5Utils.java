/*
 * Computes a file's MD5 digest and checks it against an expected value. md5sum streams the file
 * through a MessageDigest and turns the result into lowercase hex with toHexString. checksum then
 * compares that hex to the given string. Any failure to open or read the file is logged and gives
 * a null digest rather than an exception.
 */
package com.talletia.handservice.develop.ui.online.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5校验
 */
public class MD5Utils {
    private static final String ALGORITHM = "MD5";

    /**
     * Tag passed to LogUtils for every message written by this class.
     */
    private static String LOG_TAG = MD5Utils.class.getName();

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Each byte becomes two characters, high nibble first, so the output length is twice the input
     * length. A null array throws NullPointerException.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The mask is needed because Java bytes are signed and widen with sign extension. For
            // byte -1 (0xff), masking with 0xf0 and shifting gives 15, so 'f' is appended, and the
            // next line adds a second 'f'.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0xf]);
        }
        return sb.toString();
    }

    public static String md5sum(String filename) {
        InputStream fis;
        byte[] buffer = new byte[1024];
        int numRead;
        MessageDigest md5;
        String ret = null;

        try {
            fis = new FileInputStream(filename);
            try {
                md5 = MessageDigest.getInstance("MD5");
                // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
                // bytes is fed to the digest.
                while ((numRead = fis.read(buffer)) > 0) {
                    md5.update(buffer, 0, numRead);
                }
                // MD5 yields 16 bytes, so the result is always 32 lowercase hex characters.
                ret = toHexString(md5.digest());
            } catch (Exception ex) {
                LogUtils.error(LOG_TAG,ex.getMessage() + "\n" + ex);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e1) {
            // This catch covers a failed FileInputStream open, such as a missing file, so ret
            // stays null.
            LogUtils.error(LOG_TAG,e1.getMessage() + "\n" + e1);
        }
        return ret;
    }

    public static boolean checksum(String fileName, String MD5Str) {
        String md5 = md5sum(fileName);
        LogUtils.fatal(LOG_TAG,"文件:"+fileName+ "\n原MD5:" + MD5Str + "\n新MD5:" + md5);
        // The expected string is trimmed and compared ignoring case, so an uppercase or padded
        // value still matches. If md5sum returned null the result is false. A null MD5Str throws
        // NullPointerException.
        return MD5Str.trim().equalsIgnoreCase(md5);
    }
}
