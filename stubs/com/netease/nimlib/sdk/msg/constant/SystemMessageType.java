// Stand-in for NetEase NIM SDK (网易云信) public API: kind of system message.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    TeamInvite, ApplyJoinTeam, AddFriend, undefined
}
