// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// the AbortableFuture returned by a service call, bound to the call's transaction.
package com.netease.nimlib.g;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

public abstract class g<T> implements AbortableFuture {
    /** The running task or host that abort() stops. */
    protected T c;
    private final j transaction;

    public g(T host) {
        c = host;
        transaction = j.d();
    }

    @Override
    public void setCallback(RequestCallback callback) {
        if (transaction != null) {
            transaction.a(callback);
        }
    }

    @Override
    public abstract boolean abort();
}
