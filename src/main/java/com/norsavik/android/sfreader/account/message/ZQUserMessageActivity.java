/*
 * Hosts the user message screen in a window without a title bar, with the message root view as its
 * content. Push events, including the toolbar and init-completed ones sent here, go down to the
 * root view. Pop events coming back up either finish the screen or start other screens. A
 * returning activity result is replayed as a push event keyed by its request code.
 */
package com.norsavik.android.sfreader.account.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.info.ZQSystemNoticeActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;

public class ZQUserMessageActivity extends BaseBusinessActivity {
	
	ZQUserMessageRootView mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform throws once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = ZQUserMessageRootView.newZQUserMessageRootView(this);
		setContentView(mRootView);
		// 14: init toolbar
		ZQBinder.dispatchPushEvent(this, 14, null, 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 31: activity init completed
		ZQBinder.dispatchPushEvent(this, 31, null, 0);
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
		mRootView.handleEvent(nEvent, data);
	}
	
	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
		// The numbers 44, 57, 60 and 42 match the pop events the message list sends, and those
		// branches read data, so they need a non-null BinderData. Any other event is ignored.
		if (18==nEvent) {
			finish();
		} else if (44==nEvent) {			
			ZQUtils.startZQBookInfoActivity(this, data);
		} else if (57==nEvent) {
			Intent intent = new Intent(ZQUserMessageActivity.this, ZQSystemNoticeActivity.class);
			intent.putExtra("notice", data.getString());
			startActivity(intent);
		} else if (12==nEvent) {
			Intent intent = new Intent(ZQUserMessageActivity.this, ZQLoginActivity.class);
			startActivity(intent);
		} else if (60==nEvent) {
			Intent intent = new Intent(ZQUserMessageActivity.this, VideoPlayActivity.class);
			intent.putExtra("message_id", data.getString());
			startActivity(intent);
		} else if (42==nEvent) {
			Intent intent = new Intent(ZQUserMessageActivity.this, ZQEnterpriseInformationInfoActivity.class);
			intent.putExtra("message_id", data.getString());
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code doubles as the event number, and the result code and the returned
		// intent are not passed on.
		ZQBinder.dispatchPushEvent(this, requestCode, null, 0);
	}

}
