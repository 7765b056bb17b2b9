// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): a contact shown in lists and pickers.
package com.netease.nim.uikit.contact.core.model;

public interface IContact {
    /** Type of a user contact. */
    int TYPE_USER = 1;

    String getContactId();

    String getDisplayName();

    int getContactType();
}
