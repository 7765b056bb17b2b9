/*
 * Creation runs the factory, the private constructor and then buildLayoutTree, which creates the
 * content view before anything can send it events; from then on handleEvent passes each event on
 * untouched.
 */
package com.norsavik.android.sfreader.register;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQRegisterContentView full size (registration form) and forwards its events.
 */
public class ZQRegisterRootView extends FrameLayout
{
    /**
     * The constructor is private, so this is the only way to get an instance.
     */
    public static ZQRegisterRootView newZQRegisterRootView(Context context)
    {
        return new ZQRegisterRootView(context);
    }

    private ZQRegisterRootView(Context context)
    {
        super(context);

        buildLayoutTree(context);
    }


    private void buildLayoutTree(Context context)
    {
        mContentView = ZQRegisterContentView.newZQRegisterContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    public void handleEvent(int nEvent, ZQBinder.BinderData data)
    {
        mContentView.handleEvent(nEvent, data);
    }


    /**
     * Set once during construction and never replaced; package-private, so classes in this package
     * can reach the content view.
     */
    ZQRegisterContentView mContentView;
}
