// Stand-in for NetEase NIM SDK (网易云信) public API: payload of a custom message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
