// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): row of a contact (avatar and name).
package com.netease.nim.uikit.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.UiKitViews;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class ContactHolder extends AbsContactViewHolder<ContactItem> {
    private ImageView avatar;
    private TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        avatar = UiKitViews.avatar(context, 40, null);
        name = UiKitViews.text(context, "", 16);
        return UiKitViews.row(context, avatar, name);
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        name.setText(item.getContact().getDisplayName());
        UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(item.getContact().getContactId());
        UiKitViews.showAvatar(avatar, info == null ? null : info.getAvatar());
    }
}
