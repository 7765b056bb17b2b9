/*
 * Hosts the classify-info screen by wrapping a ZQCityClassifyInfoRootView. onCreate builds that
 * view, sets it as the content, then pushes event 14 carrying the launching Intent so the view can
 * read its extras. Push events are forwarded to the root view. Pop events finish the screen (18),
 * open a book through ZQUtils (44) or start the login screen (12).
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

public class ZQCityClassifyInfoActivity extends BaseBusinessActivity {
	ZQCityClassifyInfoRootView mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = ZQCityClassifyInfoRootView.newZQCityClassifyInfoRootView(this);
		setContentView(mRootView);
		// Sent after mRootView is assigned, because handlePushEvent forwards to mRootView and
		// would fail if it were still null.
		ZQBinder.dispatchPushEvent(this, 14, new ZQBinder.BinderData().setObject(getIntent()), 0L);
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
		mRootView.handleEvent(nEvent, data);
	}

	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
		if(18 == nEvent){
			finish();
		} else if(44 == nEvent) {
			ZQUtils.startZQBookInfoActivity(this, data);
		} else if(12 == nEvent) {
			Intent goLogin = new Intent(this, ZQLoginActivity.class);
			this.startActivity(goLogin);
		}
	}
}
