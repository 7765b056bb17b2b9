// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): which group (letter) a row goes in, their order and titles.
package com.netease.nim.uikit.contact.core.model;

import com.netease.nim.uikit.contact.core.item.AbsContactItem;

import java.util.HashMap;
import java.util.Map;

public class ContactGroupStrategy {
    /** Group of rows that name none. */
    public static final String GROUP_NULL = "?";

    private final Map<String, Integer> orders = new HashMap<String, Integer>();
    private final Map<String, String> titles = new HashMap<String, String>();

    /** A group with its sort order and title ("" for no title row). */
    public void add(String group, int order, String title) {
        orders.put(group, order);
        titles.put(group, title);
    }

    /** Groups A to Z at this order with their letters as titles, then "#" for the rest. */
    public void addABC(int order) {
        for (char c = 'A'; c <= 'Z'; c++) {
            add(String.valueOf(c), order, String.valueOf(c));
        }
        add("#", order + 1, "#");
    }

    public String belongs(AbsContactItem item) {
        String g = item.belongsGroup();
        return g != null && orders.containsKey(g) ? g : GROUP_NULL;
    }

    public int getOrder(String group) {
        Integer o = orders.get(group);
        return o == null ? Integer.MIN_VALUE : o;
    }

    public String getTitle(String group) {
        return titles.get(group);
    }
}
