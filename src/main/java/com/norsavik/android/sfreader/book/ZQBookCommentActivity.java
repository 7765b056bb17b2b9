/*
 * Hosts the book comment screen: it installs a ZQBookCommentRootView, then dispatches push event
 * 14 through ZQBinder carrying the launching Intent. Push events are forwarded to the root view's
 * handleEvent; pop event 18 finishes the activity, and other pop events are ignored.
 */
package com.norsavik.android.sfreader.book;

import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;

public class ZQBookCommentActivity extends BaseBusinessActivity {
	
	ZQBookCommentRootView mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android refuses feature requests after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = ZQBookCommentRootView.newZQBookCommentRootView(this);
		setContentView(mRootView);
		ZQBinder.dispatchPushEvent(this, 14, new ZQBinder.BinderData().setObject(this.getIntent()), 0);
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData aData) {
		mRootView.handleEvent(nEvent, aData);
	}
	
	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData aData) {
		if (18 == nEvent) {
			finish();
		}
	}
	
}
