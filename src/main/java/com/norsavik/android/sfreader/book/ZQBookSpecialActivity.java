/*
 * Hosts the book special screen: it installs a ZQBookSpecialRootView, pushes event 14 with the
 * launching Intent through ZQBinder, and finishes on pop event 18. Pop event 44 opens the book
 * info screen with the event's data. Resume, pause and destroy are relayed to the root view as
 * push events 69, 70 and 71 with null data.
 */
package com.norsavik.android.sfreader.book;

import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

public class ZQBookSpecialActivity extends BaseBusinessActivity {
	
	ZQBookSpecialRootView mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = ZQBookSpecialRootView.newZQBookSpecialRootView(this);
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
		} else if (44 == nEvent) {
			ZQUtils.startZQBookInfoActivity(this, aData);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and calls handlePushEvent directly rather than going through
		// ZQBinder.
		handlePushEvent(71, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		handlePushEvent(69, null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		handlePushEvent(70, null);
	}
	
}
