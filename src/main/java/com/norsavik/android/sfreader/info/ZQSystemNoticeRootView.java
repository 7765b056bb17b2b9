package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQSystemNoticeContentView full size (system notice) and forwards its events.
 */
public class ZQSystemNoticeRootView extends FrameLayout
{
    public static ZQSystemNoticeRootView newZQSystemNoticeRootView(Context context)
    {
        return new ZQSystemNoticeRootView(context);
    }

    private ZQSystemNoticeRootView(Context context)
    {
        super(context);

        buildLayoutTree(context);
    }


    private void buildLayoutTree(Context context)
    {
        mContentView = ZQSystemNoticeContentView.newZQSystemNoticeContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    /**
     * Forwards every event unchanged to the content view.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data)
    {
        mContentView.handleEvent(nEvent, data);
    }


    ZQSystemNoticeContentView mContentView;
}
