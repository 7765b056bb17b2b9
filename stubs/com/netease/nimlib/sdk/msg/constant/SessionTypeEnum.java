// Stand-in for NetEase NIM SDK (网易云信) public API: kind of conversation.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team, System
}
