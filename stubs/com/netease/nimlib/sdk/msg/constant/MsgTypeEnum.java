// Stand-in for NetEase NIM SDK (网易云信) public API: kind of message content.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, custom, notification, tip
}
