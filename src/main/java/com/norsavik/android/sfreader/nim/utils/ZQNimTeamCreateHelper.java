package com.norsavik.android.sfreader.nim.utils;

import android.content.Context;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用选中的联系人创建高级群，成功后进入群聊。
 */
public class ZQNimTeamCreateHelper {

    private static final int NAME_MEMBERS = 3;

    public static void createAdvancedTeam(final Context context, ArrayList<String> accounts) {
        List<String> members = accounts == null ? new ArrayList<String>() : accounts;
        NIMClient.getService(TeamService.class).createTeam(buildTeamName(members), TeamTypeEnum.Advanced, members)
                .setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team team) {
                        Toast.makeText(context, "创建群成功", Toast.LENGTH_SHORT).show();
                        ZQNimSessionHelper.startTeamSession(context, team.getId());
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(context, "创建群失败，错误码：" + code, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(context, "创建群失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 群名称取创建者与前几位成员的名字，例如“张三、李四、王五等”。
     */
    private static String buildTeamName(List<String> members) {
        List<String> accounts = new ArrayList<String>();
        accounts.add(NimUIKit.getAccount());
        accounts.addAll(members);
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < accounts.size() && i < NAME_MEMBERS; i++) {
            if (i > 0) {
                name.append("、");
            }
            name.append(UserInfoHelper.getUserName(accounts.get(i)));
        }
        if (accounts.size() > NAME_MEMBERS) {
            name.append("等");
        }
        return name.toString();
    }
}
