// Stand-in for NetEase NIM SDK (网易云信) public API: handle of an asynchronous request that can be aborted.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);

    boolean abort();
}
