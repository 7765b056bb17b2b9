/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex. Returns null for null input
 * or any exception.
 */
package logic.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

    /**
     * 返回UTF-8编码后的MD5摘要，32位小写十六进制；输入为null时返回null
     */
    public static String MD5Encode(String origin) {
        if (origin == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(origin.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, and the padding zero keeps every byte
                // at two digits: 0x0a becomes 0a. The result is therefore always 32 characters.
                int v = b & 0xff;
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
