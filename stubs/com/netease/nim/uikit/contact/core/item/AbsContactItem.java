// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): one row of a contacts list.
package com.netease.nim.uikit.contact.core.item;

public abstract class AbsContactItem {
    /** Row type: picks the view holder (-1 labels, 1 contacts). */
    public abstract int getItemType();

    /** Group the row belongs to (a letter), or null for the group of rows without one. */
    public abstract String belongsGroup();
}
