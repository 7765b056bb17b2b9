package com.brarovan.httpsdk.util.norsavik;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 helpers of the request signature (cid).
 */
public class Base64 {

	/**
	 * Keyed signature of a request: Base64 (no line breaks) of HMAC-SHA1 over the data, both
	 * taken in the given charset. Returns "" when the signature cannot be computed.
	 */
	public static String base64Encode(String data, String key, String charset) {
		try {
			Charset cs = Charset.forName(charset);
			byte[] keyBytes = (key == null ? "" : key).getBytes(cs);
			if (keyBytes.length == 0) {
				keyBytes = new byte[] { 0 };
			}
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
			byte[] sign = mac.doFinal((data == null ? "" : data).getBytes(cs));
			return android.util.Base64.encodeToString(sign, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes Base64 text; an empty array when the text is not Base64.
	 */
	public static byte[] decode(String data) {
		if (data == null) {
			return new byte[0];
		}
		try {
			return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
}
