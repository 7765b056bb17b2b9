// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// listener of one upload (the project's e$3 implements it).
package com.netease.nimlib.j.a.b;

public interface b {
    /** Bytes sent so far of total. */
    void a(long transferred, long total);

    /** Done; the file can be downloaded from url. */
    void a(String url);

    /** Failed with this code. */
    void a(int code);

    /** Cancelled. */
    void a();
}
