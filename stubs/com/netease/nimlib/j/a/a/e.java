// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// listener of one download.
package com.netease.nimlib.j.a.a;

public interface e {
    /** Bytes received so far. */
    void a(long bytes);

    /** Total size, once known. */
    void b(long total);

    /** Started. */
    void a();

    /** Finished; the file is saved. */
    void b();

    /** Failed. */
    void c();

    /** Cancelled. */
    void d();
}
