/*
 * Builds its splash content view inside the constructor and afterwards acts only as a
 * pass-through, handing every binder event to that one child.
 */
package com.norsavik.android.sfreader.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQSplashContentView full size (splash screen) and forwards its events.
 */
public class ZQSplashRootView extends FrameLayout
{
    /**
     * Only entry point, as the constructor is private.
     */
    public static ZQSplashRootView newZQSplashRootView(Context context)
    {
        return new ZQSplashRootView(context);
    }

    private ZQSplashRootView(Context context)
    {
        super(context);

        buildLayoutTree(context);
    }


    private void buildLayoutTree(Context context)
    {
        mContentView = ZQSplashContentView.newZQSplashContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    public void handleEvent(int nEvent, ZQBinder.BinderData data)
    {
        // Event code and data reach the content view unchanged; mContentView is never null here
        // because the constructor already built it.
        mContentView.handleEvent(nEvent, data);
    }


    ZQSplashContentView mContentView;
}
