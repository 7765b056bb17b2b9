// Stand-in for NetEase NIM SDK (网易云信) public API: a system notice (team invitation and the like).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

public interface SystemMessage {
    long getMessageId();

    SystemMessageType getType();

    String getFromAccount();

    /** Team id for team notices, account for friend notices. */
    String getTargetId();

    String getContent();

    long getTime();

    boolean isUnread();
}
