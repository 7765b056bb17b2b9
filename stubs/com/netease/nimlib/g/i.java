// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// base of the SDK's service implementations.
package com.netease.nimlib.g;

public class i {
    /** Opens the transaction of the current call; the future built next on this thread reports its result. */
    protected j b() {
        return j.c();
    }
}
