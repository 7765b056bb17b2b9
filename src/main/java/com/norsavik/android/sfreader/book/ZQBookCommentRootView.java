package com.norsavik.android.sfreader.book;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQBookCommentContentView full size (book comments) and forwards its events.
 */
public class ZQBookCommentRootView extends FrameLayout
{
	public static ZQBookCommentRootView newZQBookCommentRootView(Context context)
	{
		return new ZQBookCommentRootView(context);
	}

	private ZQBookCommentRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		mContentView = ZQBookCommentContentView.newZQBookCommentContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	/**
	 * Forwards every event unchanged to the content view.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	ZQBookCommentContentView mContentView;
}
