// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): friends of the logged-in account.
package com.netease.nim.uikit.contact;

import java.util.List;

public interface ContactProvider {
    List<String> getMyFriendAccounts();

    int getMyFriendsCount();
}
