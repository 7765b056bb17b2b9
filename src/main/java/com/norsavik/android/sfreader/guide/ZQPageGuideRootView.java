package com.norsavik.android.sfreader.guide;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQPageGuideContentView full size (first-run guide) and forwards its events.
 */
public class ZQPageGuideRootView extends FrameLayout
{
	public static ZQPageGuideRootView newZQPageGuideRootView(Context context)
	{
		return new ZQPageGuideRootView(context);
	}

	private ZQPageGuideRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		mContentView = ZQPageGuideContentView.newZQPageGuideContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	/**
	 * Forwards every event unchanged to the content view.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	ZQPageGuideContentView mContentView;
}
