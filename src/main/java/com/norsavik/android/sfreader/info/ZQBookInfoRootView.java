/*
 * A full-size frame that holds one `ZQBookInfoContentView`, built in the constructor.
 * `handleEvent` forwards each event and its data unchanged to that content view.
 */
package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

public class ZQBookInfoRootView extends FrameLayout
{
	public static ZQBookInfoRootView newZQBookInfoRootView(Context context)
	{
		return new ZQBookInfoRootView(context);
	}

	private ZQBookInfoRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	/**
	 * The single child fills the frame in both directions.
	 */
	private void buildLayoutTree(Context context)
	{
		mContentView = ZQBookInfoContentView.newZQBookInfoContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	ZQBookInfoContentView mContentView;
}
