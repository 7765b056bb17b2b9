// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): teams and team members of the UIKit's account.
package com.netease.nim.uikit.cache;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamDataCache {
    private static final TeamDataCache INSTANCE = new TeamDataCache();

    private final Map<String, List<String>> members = new HashMap<String, List<String>>();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized void buildCache() {
        members.clear();
        for (Team t : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            members.put(t.getId(), NimCloud.members(t.getId()));
        }
    }

    public synchronized void clear() {
        members.clear();
    }

    public Team getTeamById(String teamId) {
        return NimCloud.team(teamId);
    }

    /** Loads the member accounts of the team into the cache; callback (may be null) gets them, or false for an unknown team. */
    public void fetchTeamMemberList(final String teamId, final SimpleCallback<List<String>> callback) {
        final Team team = NimCloud.team(teamId);
        final List<String> list = NimCloud.members(teamId);
        synchronized (this) {
            if (team != null) {
                members.put(teamId, list);
            }
        }
        if (callback != null) {
            NimCloud.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(team != null, team != null ? list : null);
                }
            });
        }
    }

    /** Cached member accounts of the team (empty until fetched). */
    public synchronized List<String> getTeamMemberList(String teamId) {
        List<String> list = members.get(teamId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public boolean isMyTeam(String teamId) {
        return NimCloud.members(teamId).contains(NimUIKit.getAccount());
    }
}
