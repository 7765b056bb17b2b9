package com.norsavik.android.sfreader.login;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQLoginContentView full size (login form) and forwards its events.
 */
public class ZQLoginRootView extends FrameLayout
{
    public static ZQLoginRootView newZQLoginRootView(Context context)
    {
        return new ZQLoginRootView(context);
    }

    private ZQLoginRootView(Context context)
    {
        super(context);

        buildLayoutTree(context);
    }


    private void buildLayoutTree(Context context)
    {
        mContentView = ZQLoginContentView.newZQLoginContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    /**
     * Forwards every event unchanged to the content view.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data)
    {
        mContentView.handleEvent(nEvent, data);
    }


    ZQLoginContentView mContentView;
}
