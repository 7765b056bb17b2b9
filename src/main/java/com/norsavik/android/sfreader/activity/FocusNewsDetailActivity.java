/*
 * Opens one news item by id in a FocusNewsDetailView, fetches its content with
 * GetNewsDetailByIdAction on the thread dispatcher, and applies the result on the main thread
 * through mH. The menu adds a font setting button, which sends push event 61, and a share button.
 * Push events go straight to the view, and pop event 18 closes the screen. On destroy, the time
 * spent on the screen is reported as a view point.
 */
package com.norsavik.android.sfreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.NimSharePOP;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.focusNews.FocusNewsDetailView;
import com.norsavik.android.sfreader.ui.focusNews.menu.FocusNewsFontSettingActionProvider;
import com.quavivex.android.sfreader.data.FocusNews;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.GetNewsDetailByIdAction;

import logic.action.AddViewPointAction;
import logic.util.Utils;

public class FocusNewsDetailActivity extends BaseBusinessActivity {
	private static final String EXTRA_FOCUS_NEWS_ID = "EXTRA_FOCUS_NEWS_ID";
	private static final String EXTRA_FOCUS_NEWS_TITLE = "EXTRA_FOCUS_NEWS_TITLE";
	FocusNewsDetailView mRootView;
	String focusNewsId;
	long startTime;

	/**
	 * Does nothing for a null or empty id, so the screen is never opened without an item to load.
	 */
	public static void openFocusNewsDetailActivity(Context context, String focusNesId, String title) {
		if (null == focusNesId || focusNesId.isEmpty())
			return;
		Intent intent = new Intent(context, FocusNewsDetailActivity.class);
		intent.putExtra(EXTRA_FOCUS_NEWS_ID, focusNesId);
		intent.putExtra(EXTRA_FOCUS_NEWS_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Time on screen in milliseconds: opened at 1000 and destroyed at 6000 gives
		// "informationDetailOpen_" plus the id plus "_5000".
		long endTime = System.currentTimeMillis();
		long time = endTime - startTime;
		AddViewPointAction.start("informationDetailOpen_" + focusNewsId + "_" + time);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		focusNewsId = getIntent().getStringExtra(EXTRA_FOCUS_NEWS_ID);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = new FocusNewsDetailView(this, focusNewsId);
		setContentView(mRootView);
		
		startTime = System.currentTimeMillis();
		
		// Event 14 goes out before the first detail query is dispatched.
		ZQBinder.dispatchPushEvent(this, 14, null, 0L);
		dispatchQueryIfNeeded();
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
		mRootView.handleEvent(nEvent, data);
	}

	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
		switch (nEvent) {
		case 18:
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.focus_news_detail_menu, menu);

		MenuItem menuItem = menu.findItem(R.id.font_setting_icon);
		// mActionProvider is set only once the menu has been created.
		mActionProvider = (FocusNewsFontSettingActionProvider) MenuItemCompat.getActionProvider(menuItem);
		mActionProvider.setOnClickListener(mFontSettingMenuClick);

		MenuItem item = menu.findItem(R.id.menu_share);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = false;
				// Sharing needs an id; without one, a toast reports failure and false is returned.
				if (null != focusNewsId && !focusNewsId.isEmpty()) {
					AddViewPointAction.start("informationDetailShare_" + focusNewsId);
					new NimSharePOP(mRootView, "3", focusNewsId, getIntent().getStringExtra(EXTRA_FOCUS_NEWS_TITLE),"");
					result = true;
				} else {
					Utils.showToast(FocusNewsDetailActivity.this, "分享失败");
				}
				return result;
			}
		});
		return true;
	}

	private View.OnClickListener mFontSettingMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZQBinder.dispatchPushEvent(FocusNewsDetailActivity.this, 61, null, 0L);
		}
	};

	protected Handler mH = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			// Message 3 runs the detail query again.
			if (3 == what) {
				dispatchQueryIfNeeded();
			}
		};

	};

	protected void dispatchQueryIfNeeded() {
		ZQThreadDispatcher.dispatch(new GetNewsDetailByIdAction(FocusNewsDetailActivity.this,
				new GetNewsDetailByIdActionListener(), focusNewsId));
	}

	protected class GetNewsDetailByIdActionListener extends ActionListenerStub {

		@Override
		public void OK(Object obj) {
			// Results that are not FocusNews are ignored; the view is updated inside mH.post so
			// the update runs on the main thread.
			if (obj instanceof FocusNews) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						mRootView.setData((FocusNews) obj);
						mRootView.refreshUI();
					}
				});
			}
		}

		@Override
		public void ERROR(int resultCode, String message) {
		}

		@Override
		public void HTTPERROR(int statusCode) {
		}

	}

	FocusNewsFontSettingActionProvider mActionProvider;
}
