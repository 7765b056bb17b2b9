/*
 * Hosts ZQEnterpriseInformationInfoRootView as the detail screen for one information item and
 * relays lifecycle moments to it as numbered push events: 14 with the launching Intent at
 * creation, 69 on resume, 70 on pause and 71 on destroy. Pop event 18 finishes the activity, and
 * 12 opens the login screen. It also times the visit and records share and open view points keyed
 * by the "message_id" extra.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.NimSharePOP;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;

import logic.action.AddViewPointAction;
import logic.util.Utils;

public class ZQEnterpriseInformationInfoActivity extends BaseBusinessActivity {

	ZQEnterpriseInformationInfoRootView mRootView;

	long startTime = 0;
	String informationId = "";
	private MenuItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = ZQEnterpriseInformationInfoRootView.newZQEnterpriseInformationInfoRootView(this);
		
		setContentView(mRootView);
		startTime = System.currentTimeMillis();
		// This is null when the extra is absent; every later use checks it with TextUtils.isEmpty.
		informationId = getIntent().getStringExtra("message_id");
		// The whole launching Intent goes to the root view, which reads its extras itself.
		ZQBinder.dispatchPushEvent(this, 14, 
				new ZQBinder.BinderData().setObject(getIntent()), 0);
	}
	
	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
		mRootView.handleEvent(nEvent, data);
	}
	
	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
		if (18 == nEvent) {
			finish();
		} else if (12 == nEvent) {
			Intent intent = new Intent(this, ZQLoginActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.zq_menu_share, menu);
		item = menu.findItem(R.id.menu_share);
		item.setVisible(true);
		// The cached column is read once, when the menu is built, and the share popup uses that
		// snapshot for its title.
		final NewEnterpriseInfo.NewEnterpriseColumn enterprisColumn = ZQUtils.getClubEnterpriseColumnInfo();
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem pItem) {
				boolean isShared = false;
				// Without an id no popup opens, a toast is shown and the click reports false.
				if (!TextUtils.isEmpty(informationId)) {
					AddViewPointAction.start("informationDetailShare_" + informationId);
					new NimSharePOP(mRootView, "4", informationId, enterprisColumn.title, "");
					isShared = true;
				} else {
					Utils.showToast(ZQEnterpriseInformationInfoActivity.this, "分享失败");
				}
				return isShared;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		long endTime = System.currentTimeMillis();
		// Time on screen in milliseconds from onCreate to onDestroy; created at 1000 and destroyed
		// at 6500 gives a suffix of "_5500".
		long time = endTime - startTime;
		// Calls handlePushEvent directly instead of going through ZQBinder, so the root view gets
		// event 71 synchronously.
		handlePushEvent(71, null);
		if (!TextUtils.isEmpty(informationId)) {
			AddViewPointAction.start("informationDetailOpen_" + informationId + "_" + time);
		}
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
