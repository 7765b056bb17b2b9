/*
 * Holds one news-list content view built at construction time; the frame adds no behaviour of its
 * own beyond relaying binder events to it.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQClubInformationMoreContentView full size (enterprise news list) and forwards its events.
 */
public class ZQClubInformationMoreRootView extends FrameLayout
{
	public static ZQClubInformationMoreRootView newZQClubInformationMoreRootView(Context context)
	{
		return new ZQClubInformationMoreRootView(context);
	}

	private ZQClubInformationMoreRootView(Context context)
	{
		super(context);

		// Must run here so mContentView exists before the first handleEvent.
		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		mContentView = ZQClubInformationMoreContentView.newZQClubInformationMoreContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		// Nothing is filtered or translated; every event code and its data go straight through.
		mContentView.handleEvent(nEvent, data);
	}


	/**
	 * Package-private field holding the sole child, assigned once.
	 */
	ZQClubInformationMoreContentView mContentView;
}
