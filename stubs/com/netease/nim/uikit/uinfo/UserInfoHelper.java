// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): user name lookup and user info observers.
package com.netease.nim.uikit.uinfo;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class UserInfoHelper {
    private static final UserInfoObservable OBSERVABLE = new UserInfoObservable();

    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        OBSERVABLE.registerObserver(observer);
    }

    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        OBSERVABLE.unregisterObserver(observer);
    }

    /** The user's name, or the account itself when the user is unknown. */
    public static String getUserName(String account) {
        UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        return info != null && info.getName() != null ? info.getName() : account;
    }
}
