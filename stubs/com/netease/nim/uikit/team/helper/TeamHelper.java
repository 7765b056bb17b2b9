// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): team helpers.
package com.netease.nim.uikit.team.helper;

import com.netease.nim.uikit.contact_selector.activity.ContactSelectActivity;

import java.util.ArrayList;

public class TeamHelper {

    /**
     * Picker settings for the members of a new team: several contacts, at least one, at most
     * teamCapacity - 1 (the creator takes a place); memberAccounts start picked (may be null).
     */
    public static ContactSelectActivity.Option getCreateContactSelectOption(ArrayList<String> memberAccounts, int teamCapacity) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "选择群成员";
        option.multi = true;
        option.allowSelectEmpty = false;
        option.showContactSelectArea = true;
        option.alreadySelectedAccounts = memberAccounts;
        option.minSelectNum = 1;
        option.minSelectedTip = "请至少选择1位联系人";
        option.maxSelectNum = teamCapacity - 1;
        option.maxSelectedTip = "最多只能选择" + option.maxSelectNum + "位联系人";
        return option;
    }
}
