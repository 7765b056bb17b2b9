/*
 * Chapter picker for a comic series, opened for a result. onCreate checks the series and current
 * content ids from the launch intent, then initData shows a waiting dialog and loads the series
 * info on a background thread. That load tries loadManhuaSeriesInfos first, and
 * loadAndSaveManhuaSeriesInfos only when that yields null and a network is available. The grid is
 * then filled on the UI thread. Tapping a chapter returns its id, name and logo URL under the
 * public KEY_SELECT_ keys, and the sort button reverses the chapter order in place.
 */
package com.pelrotra.sfreader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;
import com.quavivex.android.sfreader.util.DialogUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.quavivex.android.util.ApnUtil;
import com.pelrotra.sfreader.ui.adapter.CartoonReaderCatalogAdapter;

import java.util.ArrayList;

public class CartoonReaderCatalogActivity extends Activity{
	/**
	 * Result extra keys the caller reads after a chapter is picked.
	 */
	public static final String KEY_SELECT_CONTENT_ID = "KEY_SELECT_CONTENT_ID";
	public static final String KEY_SELECT_CONTENT_NAME = "KEY_SELECT_CONTENT_NAME";
	public static final String KEY_SELECT_CONTENT_LOGO = "KEY_SELECT_CONTENT_LOGO";
	/**
	 * Launch keys, set only by openActivityForResult.
	 */
	private static final String KEY_SERIES_ID = "KEY_SERIES_ID";
	private static final String KEY_CURRENT_CONTENT_ID = "KEY_CURRENT_CONTENT_ID";
	private String mCurrentContentId = null;
	private String mSeriesId = null;
	/**
	 * Written on the loader thread and read in the UI callback it posts afterwards.
	 */
	private ContentInfo mContentInfo;
	/**
	 * The same list object the adapter is built on, so sortCatalogs can reorder it and just
	 * notify.
	 */
	private ArrayList<ContentInfo> catalogList;
	private Dialog mWaittingDialog = null;
	private GridView gridView;
	private ImageView imgSort;
	private CartoonReaderCatalogAdapter adapter;
	/**
	 * Self reference cleared in onDestroy; the loader callback checks it to drop results that
	 * arrive after destruction.
	 */
	private CartoonReaderCatalogActivity activity;
	
	/**
	 * The way to launch this screen: onCreate shows an error toast and finishes if either id is
	 * missing or empty.
	 */
	public static void openActivityForResult(Activity context, String mSeriesId, String mCurrentContentId, int requestCode) {
		Intent intent = new Intent(context, CartoonReaderCatalogActivity.class);
		intent.putExtra(KEY_SERIES_ID, mSeriesId);
		intent.putExtra(KEY_CURRENT_CONTENT_ID, mCurrentContentId);
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_reader_catalog);
		activity = this;
		mSeriesId = getIntent().getStringExtra(KEY_SERIES_ID);
		mCurrentContentId =	getIntent().getStringExtra(KEY_CURRENT_CONTENT_ID);
		if (TextUtils.isEmpty(mSeriesId) || TextUtils.isEmpty(mCurrentContentId)) {
			ToastUtil.showToastWithStatus(activity, "参数错误", false);
			// finish() only schedules the close, so return to skip the rest of onCreate, including
			// the load.
			finish();
			return;
		}
		gridView = (GridView) findViewById(R.id.gridview_cartoon_catalog);
		gridView.setOnItemClickListener(itemClickListener);
		imgSort = (ImageView) findViewById(R.id.image_chapter_sort);
		imgSort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortCatalogs();
			}
		});
		// Created before initData because initData shows it immediately.
		mWaittingDialog = DialogUtil.getWaittingDialog(activity, "目录加载中...");
		initData();
	}
	
	private void initData(){
		mWaittingDialog.show();
		Thread getContentInfoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mContentInfo = DownloadPresenter.loadManhuaSeriesInfos(mSeriesId);
				if ( mContentInfo == null && ApnUtil.isNetAvailable(CartoonReaderCatalogActivity.this)) {
					mContentInfo = DownloadPresenter.loadAndSaveManhuaSeriesInfos(mSeriesId, mCurrentContentId, true);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity may have been destroyed while loading
						if (activity == null) {
							return;
						}
						if (mContentInfo != null) {
							// A missing or empty chapter list both end with a toast and finish;
							// only a non-empty list fills the grid.
							if (mContentInfo.periodContentList != null && mContentInfo.periodContentList.size() > 0) {
								catalogList = mContentInfo.periodContentList;
								adapter = new CartoonReaderCatalogAdapter(activity, catalogList, mCurrentContentId);
								gridView.setAdapter(adapter);
							} else {
								// With a network the catalog error is shown, without one the
								// server error.
								if ( ApnUtil.isNetAvailable(activity) ) {
									ToastUtil.showToastWithStatus(activity, R.string.err_tip_get_cartoon_catalog, false);
									if (!activity.isFinishing()) {
										activity.finish();
									}
								} else {
									ToastUtil.showToastWithStatus(activity, R.string.err_tip_server_buy, false);
									if (!activity.isFinishing()) {
										activity.finish();
									}
								}
							}
						} else {
							ToastUtil.showToastWithStatus(activity, R.string.err_tip_get_cartoon_catalog, false);
							if (!activity.isFinishing()) {
								activity.finish();
							}
						}
						// Reached in every branch, including after finish(); onDestroy later
						// dismisses the dialog.
						mWaittingDialog.hide();
					}
				});
			}
		});
		getContentInfoThread.start();
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores taps before the list has loaded or with an out-of-range position.
			if (catalogList == null || position < 0 || position >= catalogList.size()) {
				return;
			}
			if (activity.isFinishing()) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString(KEY_SELECT_CONTENT_ID, catalogList.get(position).contentID);
			bundle.putString(KEY_SELECT_CONTENT_NAME, catalogList.get(position).contentName);
			bundle.putString(KEY_SELECT_CONTENT_LOGO, catalogList.get(position).logoUrl);
			// The extras are added to the launching intent, so the result also carries the series
			// and current content ids.
			activity.setResult(RESULT_OK, activity.getIntent().putExtras(bundle));
			activity.finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both this and the loader callback run on the UI thread, so clearing activity first makes
		// any later callback return before it touches the released dialog.
		activity = null;
		if (mWaittingDialog != null) {
			mWaittingDialog.dismiss();
			mWaittingDialog = null;
		}
		if (null != adapter) {
			adapter = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reverses the list in place by swapping ends toward the middle: with five chapters it swaps
	 * 0↔4 and 1↔3 and leaves 2. It does nothing before loading, while adapter is null, or with
	 * fewer than two chapters.
	 */
	private synchronized void sortCatalogs() {
		if ( adapter != null && catalogList.size() > 1 ) {
			for ( int i = 0; i < catalogList.size() / 2; i++ ) {
				ContentInfo temp = catalogList.get(i);
				catalogList.set(i, catalogList.get(catalogList.size() - 1 - i));
				catalogList.set(catalogList.size() - 1 - i, temp);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
}
