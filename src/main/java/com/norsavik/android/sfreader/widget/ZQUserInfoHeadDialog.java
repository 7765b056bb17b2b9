package com.norsavik.android.sfreader.widget;

import android.content.Context;

/**
 * Avatar source picker of the user info screen (take a photo or pick a local picture). It is the
 * bottom menu of UserInfoMenuDialog, whose OnUserinfoMenuClickListener it reports to.
 */
public class ZQUserInfoHeadDialog extends UserInfoMenuDialog {

    public ZQUserInfoHeadDialog(Context context, OnUserinfoMenuClickListener menuClickListener) {
        super(context, menuClickListener);
    }
}
