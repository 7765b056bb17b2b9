package com.norsavik.android.sfreader.book;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQBookCatalogContentView full size (book catalog) and forwards its events.
 */
public class ZQBookCatalogRootView extends FrameLayout
{
	public static ZQBookCatalogRootView newZQBookCatalogRootView(Context context)
	{
		return new ZQBookCatalogRootView(context);
	}

	private ZQBookCatalogRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		mContentView = ZQBookCatalogContentView.newZQBookCatalogContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	/**
	 * Forwards every event unchanged to the content view.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	ZQBookCatalogContentView mContentView;
}
