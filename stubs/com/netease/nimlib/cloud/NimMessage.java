// Part of the stand-in for NetEase NIM SDK (网易云信): a message as one account stores it.
// A custom payload travels as the JSON of MsgAttachment.toJson and is parsed again on the
// receiving side with the registered MsgAttachmentParser.
package com.netease.nimlib.cloud;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NimMessage implements IMMessage {
    String uuid;
    String sessionId;
    final SessionTypeEnum sessionType;
    String fromAccount;
    final MsgTypeEnum msgType;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    final String content;
    transient MsgAttachment attachment;
    String attachJson;
    long time;
    boolean unread;

    public NimMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content == null ? "" : content;
        this.attachment = attachment;
    }

    /** The copy that an account on the receiving side stores. */
    NimMessage copyFor(String viewSessionId) {
        NimMessage m = new NimMessage(viewSessionId, sessionType, msgType, content, null);
        m.uuid = uuid;
        m.fromAccount = fromAccount;
        m.direct = MsgDirectionEnum.In;
        m.attachJson = attachJson;
        m.time = time;
        m.unread = true;
        return m;
    }

    String key() {
        return NimCloud.key(sessionId, sessionType);
    }

    @Override
    public String getUuid() { return uuid; }

    @Override
    public String getSessionId() { return sessionId; }

    @Override
    public SessionTypeEnum getSessionType() { return sessionType; }

    @Override
    public String getFromAccount() { return fromAccount; }

    @Override
    public MsgTypeEnum getMsgType() { return msgType; }

    @Override
    public MsgDirectionEnum getDirect() { return direct; }

    @Override
    public String getContent() { return content; }

    @Override
    public MsgAttachment getAttachment() {
        if (attachment == null && attachJson != null) {
            attachment = NimCloud.parseAttachment(attachJson);
        }
        return attachment;
    }

    @Override
    public long getTime() { return time; }

    @Override
    public boolean isUnread() { return unread; }

    @Override
    public String toString() {
        return fromAccount + "->" + sessionType + ":" + sessionId + " " + msgType + " " + (attachJson != null ? attachJson : content);
    }
}
