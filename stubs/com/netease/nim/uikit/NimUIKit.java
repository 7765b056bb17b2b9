// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): the UIKit facade. Users, friends and teams come from the
// NIM SDK stand-in (com.netease.nimlib.cloud.NimCloud).
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.contact.ContactEventListener;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.activity.MessageActivity;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

public final class NimUIKit {
    private static String account;
    private static SessionCustomization p2pCustomization;
    private static SessionCustomization teamCustomization;

    private static UserInfoProvider userInfoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return NimCloud.user(account);
        }
    };

    private static final ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<String> getMyFriendAccounts() {
            return FriendDataCache.getInstance().getMyFriendAccounts();
        }

        @Override
        public int getMyFriendsCount() {
            return getMyFriendAccounts().size();
        }
    };

    /** By default a tap on a contact opens the chat with it; a long press does nothing. */
    private static ContactEventListener contactEventListener = new ContactEventListener() {
        @Override
        public void onItemClick(Context context, String account) {
            startP2PSession(context, account);
        }

        @Override
        public void onItemLongClick(Context context, String account) {
        }
    };

    private NimUIKit() {
    }

    /** The UIKit's account; before setAccount it is the SDK's logged-in account. */
    public static String getAccount() {
        return account != null && account.length() > 0 ? account : NimCloud.currentAccount();
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    /** Drops the cached friends and teams (logout). */
    public static void clearCache() {
        DataCacheManager.clearDataCache();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setUserInfoProvider(UserInfoProvider provider) {
        if (provider != null) {
            userInfoProvider = provider;
        }
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    public static ContactEventListener getContactEventListener() {
        return contactEventListener;
    }

    public static void setContactEventListener(ContactEventListener listener) {
        contactEventListener = listener;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        teamCustomization = customization;
    }

    public static SessionCustomization getSessionCustomization(SessionTypeEnum type) {
        return type == SessionTypeEnum.Team ? teamCustomization : p2pCustomization;
    }

    /** Opens the contact picker; the picked accounts come back as the "RESULT_DATA" string list. */
    public static void startContactSelect(Context context, ContactSelectActivity.Option option, int requestCode) {
        ContactSelectActivity.startActivityForResult(context, option, null, requestCode);
    }

    public static void startP2PSession(Context context, String account) {
        MessageActivity.start(context, account, SessionTypeEnum.P2P, 0);
    }

    public static void startTeamSession(Context context, String teamId) {
        MessageActivity.start(context, teamId, SessionTypeEnum.Team, 0);
    }

    /** Starts an activity from any context (a non-activity one needs a new task). */
    public static void startActivity(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
