// Stand-in for NetEase NIM SDK (网易云信) public API: teams of the logged-in account.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public interface TeamService {
    /** Creates a team owned by the logged-in account with it and the given accounts as members. */
    AbortableFuture<Team> createTeam(String name, TeamTypeEnum type, List<String> members);

    AbortableFuture<Void> addMembers(String teamId, List<String> accounts);

    List<Team> queryTeamListBlock();

    Team queryTeamBlock(String teamId);

    /** Member accounts, creator first; empty for an unknown team. */
    List<String> queryMemberListBlock(String teamId);
}
