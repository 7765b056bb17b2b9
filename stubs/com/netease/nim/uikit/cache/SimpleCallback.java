// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): result callback of the data caches.
package com.netease.nim.uikit.cache;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result);
}
