package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQNewsInfoContentView full size (news web page) and forwards its events.
 */
public class ZQNewsInfoRootView extends FrameLayout
{
    public static ZQNewsInfoRootView newZQNewsInfoRootView(Context context)
    {
        return new ZQNewsInfoRootView(context);
    }

    private ZQNewsInfoRootView(Context context)
    {
        super(context);

        buildLayoutTree(context);
    }


    private void buildLayoutTree(Context context)
    {
        mContentView = ZQNewsInfoContentView.newZQNewsInfoContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    /**
     * Forwards every event unchanged to the content view.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data)
    {
        mContentView.handleEvent(nEvent, data);
    }


    ZQNewsInfoContentView mContentView;
}
