// Stand-in for NetEase NIM SDK (网易云信) public API: messages and sessions of the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Sends as the logged-in account; returns false when nobody is logged in or the target is unknown. */
    boolean sendMessage(IMMessage message, boolean resend);

    int getTotalUnreadCount();

    List<RecentContact> queryRecentContactsBlock();

    List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType);

    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);

    /** The session on screen: its messages are read at once and raise no notification. Null for none. */
    void setChattingAccount(String sessionId, SessionTypeEnum sessionType);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
