// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): source of the rows of a contacts list.
package com.netease.nim.uikit.contact.core.query;

import com.netease.nim.uikit.contact.core.item.AbsContactItem;

import java.util.List;

public interface IContactDataProvider {
    List<AbsContactItem> provide(String query);
}
