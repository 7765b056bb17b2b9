// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): the row of one contact.
package com.netease.nim.uikit.contact.core.item;

import com.netease.nim.uikit.contact.core.model.IContact;
import com.netease.nim.uikit.contact.core.util.ContactHelper;

public class ContactItem extends AbsContactItem {
    private final IContact contact;
    private final int type;

    public ContactItem(IContact contact, int type) {
        this.contact = contact;
        this.type = type;
    }

    public IContact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /** Initial letter of the name (pinyin initial for Chinese), "#" for anything else. */
    @Override
    public String belongsGroup() {
        return ContactHelper.getLetter(contact.getDisplayName());
    }
}
