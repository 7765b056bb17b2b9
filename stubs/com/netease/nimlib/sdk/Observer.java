// Stand-in for NetEase NIM SDK (网易云信) public API: observer callback handed to the *Observe services.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
