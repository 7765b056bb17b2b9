// Stand-in for NetEase NIM SDK (网易云信) public API: builds outgoing messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.cloud.NimMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new NimMessage(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return new NimMessage(sessionId, sessionType, MsgTypeEnum.custom, "", attachment);
    }

    /** A new message to another session with the same content and payload. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        return new NimMessage(sessionId, sessionType, message.getMsgType(), message.getContent(), message.getAttachment());
    }
}
