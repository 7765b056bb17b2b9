/*
 * Builds the journal-list content view while being constructed, then hands every binder event it
 * receives to that child unchanged.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQClubMagazineMoreContentView full size (enterprise journal list) and forwards its events.
 */
public class ZQClubMagazineMoreRootView extends FrameLayout
{
	/**
	 * The private constructor leaves this factory as the only way in.
	 */
	public static ZQClubMagazineMoreRootView newZQClubMagazineMoreRootView(Context context)
	{
		return new ZQClubMagazineMoreRootView(context);
	}

	private ZQClubMagazineMoreRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		// The child exists before any event can arrive, so handleEvent needs no null check.
		mContentView = ZQClubMagazineMoreContentView.newZQClubMagazineMoreContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	/**
	 * Set once and never replaced.
	 */
	ZQClubMagazineMoreContentView mContentView;
}
