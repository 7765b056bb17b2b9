/*
 * Stand-in for org.apache.http.util.EncodingUtils from Android's removed legacy Apache HTTP library
 * (not in the android-all class path). Only the member the project calls.
 */
package org.apache.http.util;

import java.io.UnsupportedEncodingException;

public final class EncodingUtils {

    private EncodingUtils() {
    }

    /** Decodes the bytes with the named charset, falling back to the platform default if it is unknown. */
    public static String getString(byte[] data, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
