package com.norsavik.android.sfreader.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of the media addresses the server wraps (AES/ECB/PKCS5Padding, the 128-bit key
 * being the MD5 digest of the key text).
 */
public class AESUtil {

	/**
	 * Plain text of the data, or "" when it cannot be decrypted.
	 */
	public static String decrypt(byte[] data, String key) {
		if (data == null || data.length == 0) {
			return "";
		}
		try {
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
