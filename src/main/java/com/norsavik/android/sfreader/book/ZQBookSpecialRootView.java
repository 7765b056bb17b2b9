package com.norsavik.android.sfreader.book;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQBookSpecialContentView full size (special web page) and forwards its events.
 */
public class ZQBookSpecialRootView extends FrameLayout
{
	public static ZQBookSpecialRootView newZQBookSpecialRootView(Context context)
	{
		return new ZQBookSpecialRootView(context);
	}

	private ZQBookSpecialRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		mContentView = ZQBookSpecialContentView.newZQBookSpecialContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	/**
	 * Forwards every event unchanged to the content view.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	ZQBookSpecialContentView mContentView;
}
