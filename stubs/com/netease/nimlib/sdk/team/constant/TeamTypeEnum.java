// Stand-in for NetEase NIM SDK (网易云信) public API: kind of team (group chat).
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}
