// Stand-in for NetEase NIM SDK (网易云信) public API: turns a received custom payload back into an attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
