// Stand-in for NetEase NIM SDK (网易云信) public API: source of user names and avatars.
package com.netease.nimlib.sdk.uinfo;

public interface UserInfoProvider {
    interface UserInfo {
        String getAccount();

        String getName();

        String getAvatar();
    }

    /** Null for an unknown account. */
    UserInfo getUserInfo(String account);
}
