/*
 * A full-size frame that holds one `ZQBookInfoMusicContentView`, built in the constructor.
 * `handleEvent` passes every event and its data to that content view unchanged.
 */
package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

public class ZQBookInfoMusicRootView extends FrameLayout
{
	public static ZQBookInfoMusicRootView newZQBookInfoMusicRootView(Context context)
	{
		return new ZQBookInfoMusicRootView(context);
	}
	private ZQBookInfoMusicRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	/**
	 * The content view is created through its factory and stretched to fill this frame in both
	 * directions.
	 */
	private void buildLayoutTree(Context context)
	{
		mContentView = ZQBookInfoMusicContentView.newZQBookInfoMusicContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	ZQBookInfoMusicContentView mContentView;
}
