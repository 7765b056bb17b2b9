// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): what a tap on a contact does.
package com.netease.nim.uikit.contact;

import android.content.Context;

public interface ContactEventListener {
    void onItemClick(Context context, String account);

    void onItemLongClick(Context context, String account);
}
