package com.norsavik.android.sfreader.account.userinfo;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQUserInfoContentView full size (user profile) and forwards its events.
 */
public class ZQUserInfoRootView extends FrameLayout
{
    public static ZQUserInfoRootView newZQUserInfoRootView(Context context)
    {
        return new ZQUserInfoRootView(context);
    }

    private ZQUserInfoRootView(Context context)
    {
        super(context);

        buildLayoutTree(context);
    }


    private void buildLayoutTree(Context context)
    {
        mContentView = ZQUserInfoContentView.newZQUserInfoContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    /**
     * Forwards every event unchanged to the content view.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data)
    {
        mContentView.handleEvent(nEvent, data);
    }


    ZQUserInfoContentView mContentView;
}
