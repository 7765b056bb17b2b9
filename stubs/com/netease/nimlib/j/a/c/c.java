// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// NOS URL helpers.
package com.netease.nimlib.j.a.c;

public class c {
    /** Full URL of a stored file: an absolute URL stays as it is, an object key is put under host. */
    public static String a(String url, String host) {
        if (url == null || url.length() == 0 || url.contains("://") || host == null) {
            return url;
        }
        return host + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** Query part asking for a thumbnail of this kind and size. */
    public static String a(d type, int width, int height) {
        String mode = type == d.Crop ? "z" : type == d.External ? "x" : "y";
        return "imageView&thumbnail=" + width + mode + height;
    }
}
