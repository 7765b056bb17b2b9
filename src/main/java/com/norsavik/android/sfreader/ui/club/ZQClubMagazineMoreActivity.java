/*
 * Shows the enterprise magazine list screen, with ZQClubMagazineMoreRootView as its content. Push
 * events go on to that view, and pop events become navigation: 18 closes the screen, 42 opens the
 * information detail screen and 12 opens login.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;

/**企业杂志更多*/
public class ZQClubMagazineMoreActivity extends BaseBusinessActivity {

	ZQClubMagazineMoreRootView mRootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = ZQClubMagazineMoreRootView.newZQClubMagazineMoreRootView(this);
		setContentView(mRootView);
		// Sends push event 14 with the launching Intent, once the root view exists.
		ZQBinder.dispatchPushEvent(this, 14, new ZQBinder.BinderData().setObject(getIntent()), 0);
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
		mRootView.handleEvent(nEvent, data);
	}

	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
		if(18 == nEvent){
			finish();
		}else if(42 == nEvent) {
			Intent intent = new Intent(this, ZQEnterpriseInformationInfoActivity.class);
        	// The event's string, a news id, is passed under "message_id".
        	intent.putExtra("message_id", data.getString());
		    startActivity(intent);
		}else if(12 == nEvent) {
			Intent intent = new Intent(this, ZQLoginActivity.class);
		    startActivity(intent);
		}
	}

}
