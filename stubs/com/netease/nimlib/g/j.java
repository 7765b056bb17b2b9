// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// the transaction of one service call, committed with a result or an error code.
package com.netease.nimlib.g;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.RequestCallback;

public class j {
    private static final ThreadLocal<j> PENDING = new ThreadLocal<j>();

    private int code = 200;
    private Object result;
    private boolean committed;
    private RequestCallback callback;

    static j c() {
        j t = new j();
        PENDING.set(t);
        return t;
    }

    /** Takes the transaction opened last on this thread (used by the future built for it). */
    static j d() {
        j t = PENDING.get();
        PENDING.remove();
        return t;
    }

    /** Marks the call failed with this code. */
    public j a(int code) {
        this.code = code;
        return this;
    }

    /** Marks the call successful with this result. */
    public j b(Object result) {
        this.result = result;
        this.code = 200;
        return this;
    }

    /** Commits: the callback (now or once set) gets the result on the main thread. */
    public void a() {
        RequestCallback cb;
        synchronized (this) {
            committed = true;
            cb = callback;
        }
        if (cb != null) {
            deliver(cb);
        }
    }

    void a(RequestCallback cb) {
        boolean done;
        synchronized (this) {
            callback = cb;
            done = committed;
        }
        if (done && cb != null) {
            deliver(cb);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final RequestCallback cb) {
        NimCloud.post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    cb.onSuccess(result);
                } else {
                    cb.onFailed(code);
                }
            }
        });
    }
}
