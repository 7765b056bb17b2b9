/*
 * Holds process-wide static state for the NIM chat integration: the current account, a designated
 * team id, a login flag, an application Context and a notification config. setAccount also pushes
 * the account into NimUIKit. logout resets the account and the kit's cached data. filterTeamName
 * uses the stored team id and Context to pick a display name.
 */
package com.norsavik.android.sfreader.nim.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norsavik.android.sfreader.R;
import com.netease.nim.uikit.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * 网易云相关参数的存取管理 (封装为了外界方便调用)
 */
public class ZQNimUtils {

    /**
     * Team id that filterTeamName replaces with the localized default name; empty until setKeyTeam
     * is called.
     */
    static String team = "";
    static String account = "";
    static boolean loginStatus;
    /**
     * Application context rather than the caller's, so an Activity passed to setContext is not
     * retained; null until setContext runs.
     */
    static Context context;

    //用于自定义消息提醒
    private static StatusBarNotificationConfig notificationConfig;


    /**
     * Resets only the account; team, login flag, context and notification config keep their
     * values.
     */
    public static void clear() {
        account = "";
    }

    public static String getAccount() {
        return account;
    }

    /**
     * The flag can only be raised here; nothing in this class lowers it, logout included.
     */
    public static void setLoginStatus() {
        loginStatus = true;
    }

    public static boolean getLoginStatus() {
        return loginStatus;
    }

    public static String getKeyTeam() {
        return team;
    }

    public static void setKeyTeam(String teamId) {
        team = teamId;
    }

    public static void setAccount(String account) {
        ZQNimUtils.account = account;
        NimUIKit.setAccount(account);
    }

    public static void setNotificationConfig(final StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ZQNimUtils.context = context.getApplicationContext();
    }


    /**
     * 登出逻辑清空一些网易云key
     */
    public static void logout() {
        clear();
        NimUIKit.clearCache();
        LoginSyncDataStatusObserver.getInstance().reset();
    }

    /**
     * A team matching the stored id needs setContext to have run, since its name comes from
     * context resources. A null team gives an empty string, and a team with an empty name falls
     * back to its id.
     */
    public static String filterTeamName(Team team) {
        String teamName = "";
        if (team == null) {
            teamName = "";
        } else if (team.getId().equals(ZQNimUtils.team)) {
            // 默认teamId显示默认的群名称
            teamName = context.getResources().getString(R.string.zq_nim_default_team_name);
        } else if (TextUtils.isEmpty(team.getName())) {
            teamName = team.getId();
        } else {
            teamName = team.getName();

        }
        return teamName;
    }
}
