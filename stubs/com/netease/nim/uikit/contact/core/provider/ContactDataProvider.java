// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): rows of the friends of the UIKit's account.
package com.netease.nim.uikit.contact.core.provider;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.IContact;
import com.netease.nim.uikit.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.contact.core.util.ContactHelper;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class ContactDataProvider implements IContactDataProvider {
    private final String filter;
    private final int[] itemTypes;

    /** filter: only names or accounts containing it ("" for all); itemTypes: row types wanted (1 = friends). */
    public ContactDataProvider(String filter, int... itemTypes) {
        this.filter = filter == null ? "" : filter;
        this.itemTypes = itemTypes;
    }

    @Override
    public List<AbsContactItem> provide(String query) {
        String q = query != null && query.length() > 0 ? query : filter;
        List<AbsContactItem> items = new ArrayList<AbsContactItem>();
        for (int type : itemTypes) {
            if (type != IContact.TYPE_USER) {
                continue;
            }
            for (String account : NimUIKit.getContactProvider().getMyFriendAccounts()) {
                UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
                IContact c = info != null ? ContactHelper.makeContactFromUserInfo(info) : ContactHelper.makeContact(account, account);
                if (q.length() == 0 || c.getDisplayName().contains(q) || account.contains(q)) {
                    items.add(new ContactItem(c, type));
                }
            }
        }
        return items;
    }
}
