// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// one download: where from, where to, who to tell.
package com.netease.nimlib.j.a.a;

public class d {
    final String url;
    final String savePath;
    final e listener;
    volatile boolean cancelled;

    public d(String url, String savePath, e listener) {
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
    }
}
