// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// file name helpers.
package com.netease.nimlib.q;

public class l {
    /** Extension of a file name without the dot, "" when it has none. */
    public static String a(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        return dot > slash && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }
}
