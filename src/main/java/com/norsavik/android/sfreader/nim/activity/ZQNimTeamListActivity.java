/*
 * Lists the IM teams the user belongs to, filtered to one team kind chosen by an intent extra.
 * Callers pass 131073 for discussion groups or 131074 for advanced teams to `start`; onCreate maps
 * that value to a TeamTypeEnum and builds the titled list page. Each onResume reloads the team
 * list from the SDK and keeps only teams of that kind. Tapping a row opens that team's chat
 * session.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.nim.utils.ZQNimViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的群列表，按类型筛选（131073 讨论组，131074 高级群）；点击进入群聊。
 */
public class ZQNimTeamListActivity extends BaseBusinessActivity {

    private static final String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";
    public static final int TYPE_NORMAL_TEAM = 131073;
    public static final int TYPE_ADVANCED_TEAM = 131074;

    private final List<Team> teams = new ArrayList<Team>();
    private BaseAdapter adapter;
    private TeamTypeEnum teamType;

    /**
     * teamItemTypes is expected to be TYPE_NORMAL_TEAM or TYPE_ADVANCED_TEAM.
     */
    public static void start(Context context, int teamItemTypes) {
        Intent intent = new Intent(context, ZQNimTeamListActivity.class);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, teamItemTypes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives ZQNimUtils a context if none has been set yet, before anything here relies on it.
        if (ZQNimUtils.getContext() == null) {
            ZQNimUtils.setContext(this);
        }
        // A missing extra defaults to advanced teams.
        int type = getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, TYPE_ADVANCED_TEAM);
        // Only 131073 selects normal teams; any other value, such as 0 or 131074, selects advanced
        // teams.
        teamType = type == TYPE_NORMAL_TEAM ? TeamTypeEnum.Normal : TeamTypeEnum.Advanced;
        FrameLayout content = new FrameLayout(this);
        ListView listView = ZQNimViewHelper.list(this, "暂无群组", content);
        setContentView(ZQNimViewHelper.page(this, teamType == TeamTypeEnum.Normal ? "讨论组" : "高级群", content));
        adapter = new TeamAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the session by the team's id, taken from the same filtered list the
                // adapter shows.
                ZQNimSessionHelper.startTeamSession(ZQNimTeamListActivity.this, teams.get(position).getId());
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading in onResume rather than onCreate makes teams joined or left in another screen
        // show up when the user comes back.
        super.onResume();
        teams.clear();
        for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            // Teams of the other kind are skipped, so one screen never mixes discussion groups and
            // advanced teams.
            if (team.getType() == teamType) {
                teams.add(team);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class TeamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id; the team id is a string and cannot be returned
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Team team = teams.get(position);
            // Second line is the member count with "人", for example "12人" for twelve members.
            return ZQNimViewHelper.row(ZQNimTeamListActivity.this, null, ZQNimUtils.filterTeamName(team),
                    team.getMemberCount() + "人", null);
        }
    }
}
