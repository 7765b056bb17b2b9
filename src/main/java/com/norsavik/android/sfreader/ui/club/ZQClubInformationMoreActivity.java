/*
 * Shows the more-news list for one club column in a window without a title bar, relaying events
 * through ZQBinder. Push events go to the root view, starting with event 14, which onCreate sends
 * with the launching intent. Pop events raised by the views finish this activity or start the
 * detail, login or video activity.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.brarovan.httpsdk.bean.ZQVideo;

public class ZQClubInformationMoreActivity extends BaseBusinessActivity {

	ZQClubInformationMoreRootView mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because requesting a window feature after content
		// has been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mRootView = ZQClubInformationMoreRootView.newZQClubInformationMoreRootView(this);
		setContentView(mRootView);

		// init event, carries the launching intent
		ZQBinder.dispatchPushEvent(this, 14, new ZQBinder.BinderData().setObject(getIntent()), 0);
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data){
		mRootView.handleEvent(nEvent, data);
	}

	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data){

		if(18 == nEvent){  // finish
			finish();
		}
		else if(42 == nEvent){  // open news detail page
			Intent intent = new Intent(this, ZQEnterpriseInformationInfoActivity.class);
			// The string payload of event 42 is passed on as the message_id extra.
			intent.putExtra("message_id", data.getString());
			startActivity(intent);
		}
		else if(12 == nEvent){  // open login page
			Intent intent = new Intent(this, ZQLoginActivity.class);
			startActivity(intent);
		}
		else if(60 == nEvent){  // 播放视频
			Intent intent = new Intent(this, VideoPlayActivity.class);
			// Event 60 must carry a ZQVideo object, or this cast fails.
			ZQVideo videoInfo = (ZQVideo) data.getObject();
			intent.putExtra("videoinfo",videoInfo);
			startActivity(intent);
		}
	}

}
