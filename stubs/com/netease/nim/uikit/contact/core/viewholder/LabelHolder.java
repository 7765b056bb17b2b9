// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): title row of a group.
package com.netease.nim.uikit.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.UiKitViews;
import com.netease.nim.uikit.contact.core.item.LabelItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;

public class LabelHolder extends AbsContactViewHolder<LabelItem> {
    private TextView label;

    @Override
    public View inflate(LayoutInflater inflater) {
        label = UiKitViews.text(context, "", 13);
        label.setBackgroundColor(0xFFF0F0F0);
        int p = UiKitViews.dp(context, 4);
        label.setPadding(p * 3, p, p * 3, p);
        return label;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        label.setText(item.getText());
    }
}
