// Stand-in for NetEase NIM SDK (网易云信) public API: whether a message was sent or received by this client.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
