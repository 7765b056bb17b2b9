/*
 * Hosts the guide pages and relays events through ZQBinder. onCreate sets up the root view and
 * dispatches push event 14, and pushed events are forwarded to the root view. Pop event 12 opens
 * the login screen with this activity's extras and finishes.
 */
package com.norsavik.android.sfreader.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQBinder.BinderData;
import com.quavivex.android.sfreader.util.QASNetStat;

public class ZQPageGuideActivity extends BaseBusinessActivity {
	// 视图控件树
	ZQPageGuideRootView mRootView;
	
	/**
	 * Set just before finish on the login path so onDestroy can tell that hand-off from any other
	 * exit.
	 */
	private boolean mIsGotoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = ZQPageGuideRootView.newZQPageGuideRootView(this);
		setContentView(mRootView);
		// Dispatched after setContentView so mRootView already exists when events are forwarded to
		// it.
		ZQBinder.dispatchPushEvent(this, 14, null, 0L);
	}

	@Override
	public void handlePushEvent(int nEvent, BinderData data) {
		mRootView.handleEvent(nEvent, data);
	}

	@Override
	public void handlePopEvent(int nEvent, BinderData data) {
		if(12 == nEvent) {
			Intent intent = new Intent(this, ZQLoginActivity.class);
			intent.putExtras(this.getIntent());
			startActivity(intent);
			mIsGotoLogin = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Net stats are told to exit only when the activity ends without going on to login.
		if(!mIsGotoLogin) {
			QASNetStat.getInstance().exit();
		}
	}
}
