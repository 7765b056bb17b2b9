// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// SDK settings.
package com.netease.nimlib.d;

public class c {
    /** Base of NOS download URLs; the files live in the in-memory store of NimCloud. */
    public static String e() {
        return "nos://nim/";
    }
}
