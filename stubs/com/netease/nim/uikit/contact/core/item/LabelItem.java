// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): the title row of a group.
package com.netease.nim.uikit.contact.core.item;

public class LabelItem extends AbsContactItem {
    public static final int TYPE = -1;

    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }

    @Override
    public String belongsGroup() {
        return text;
    }
}
