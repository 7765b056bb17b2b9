/*
 * Wraps a single classified-list content view: the factory builds the frame, buildLayoutTree adds
 * the child, and from then on handleEvent is a straight relay.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQCityClassifyInfoContentView full size (classified book list) and forwards its events.
 */
public class ZQCityClassifyInfoRootView extends FrameLayout
{
	public static ZQCityClassifyInfoRootView newZQCityClassifyInfoRootView(Context context)
	{
		return new ZQCityClassifyInfoRootView(context);
	}

	private ZQCityClassifyInfoRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		// Created inside the constructor, so it exists before handleEvent can be called.
		mContentView = ZQCityClassifyInfoContentView.newZQCityClassifyInfoContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	/**
	 * Package-private; the one child of this frame, never reassigned.
	 */
	ZQCityClassifyInfoContentView mContentView;
}
