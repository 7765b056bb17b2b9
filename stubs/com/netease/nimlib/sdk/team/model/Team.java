// Stand-in for NetEase NIM SDK (网易云信) public API: a team (group chat).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

public interface Team {
    String getId();

    String getName();

    TeamTypeEnum getType();

    String getCreator();

    int getMemberCount();
}
