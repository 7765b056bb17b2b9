package com.norsavik.android.sfreader.account.message;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * Thin wrapper that hosts ZQUserMessageContentView full size (message center) and forwards its events.
 */
public class ZQUserMessageRootView extends FrameLayout
{
	public static ZQUserMessageRootView newZQUserMessageRootView(Context context)
	{
		return new ZQUserMessageRootView(context);
	}

	private ZQUserMessageRootView(Context context)
	{
		super(context);

		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context context)
	{
		mContentView = ZQUserMessageContentView.newZQUserMessageContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	/**
	 * Forwards every event unchanged to the content view.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		mContentView.handleEvent(nEvent, data);
	}


	ZQUserMessageContentView mContentView;
}
