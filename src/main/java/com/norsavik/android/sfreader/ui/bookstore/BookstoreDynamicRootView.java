/*
 * Wraps a single full-size BookstoreDynamicContentView and forwards every event to it unchanged.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

public class BookstoreDynamicRootView extends FrameLayout
{
	Context	mContext;

	BookstoreDynamicContentView mContentView;

	public static BookstoreDynamicRootView newBookstoreDynamicRootView(Context context)
	{
		return new BookstoreDynamicRootView(context);
	}

	private BookstoreDynamicRootView(Context context)
	{
		super(context);
		mContext = context;
		buildLayoutTree(context);
	}

	private void buildLayoutTree(Context context)
	{
		// The content view sends its column request while it is being constructed, so building
		// this root view starts loading.
		mContentView = BookstoreDynamicContentView.newBookstoreDynamicContentView(context);
		FrameLayout.LayoutParams contentViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		addView(mContentView,contentViewLp);
	}

	public void handleEvent(int nEvent,ZQBinder.BinderData data)
	{
		// No filtering here; the content view acts on events 14 and 36 and ignores others.
		mContentView.handleEvent(nEvent,data);
	}
}
