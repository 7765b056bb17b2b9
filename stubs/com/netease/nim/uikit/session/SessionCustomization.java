// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): how the app shows and opens its own (custom) messages in a session.
package com.netease.nim.uikit.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class SessionCustomization {
    /** Text shown for the message, or null for the default text. */
    public abstract String getMessageText(IMMessage message);

    /** A tap on the message. */
    public abstract void onMessageClick(Context context, IMMessage message);
}
