/*
 * Creates the recommend-more content view during construction and relays each binder event to it
 * without inspecting or filtering it.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQCityRecommendMoreContentView full size (column "more" list) and forwards its events.
 */
public class ZQCityRecommendMoreRootView extends FrameLayout
{
	public static ZQCityRecommendMoreRootView newZQCityRecommendMoreRootView(Context context)
	{
		// Instances come only from here because the constructor is private.
		return new ZQCityRecommendMoreRootView(context);
	}

	private ZQCityRecommendMoreRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		mContentView = ZQCityRecommendMoreContentView.newZQCityRecommendMoreContentView(context);
		// Both dimensions match the parent, so the content view covers the whole frame.
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	/**
	 * Assigned once in buildLayoutTree; never null after construction.
	 */
	ZQCityRecommendMoreContentView mContentView;
}
