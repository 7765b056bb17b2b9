/*
 * Shows one catalog's books as a text list and opens the book detail screen on a tap. The first
 * attach to a window starts a background fetch through DataSaxParser. The result is copied into
 * mBooks and turned into rows on the UI thread, so each list position matches the same index in
 * mBooks. A failed fetch shows an error and lets the next attach try again.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.quavivex.android.sfreader.data.CatalogInfo;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.net.DataSaxParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个栏目的图书列表（书名、作者），点击打开图书详情。第一次显示时从服务器取数据。
 */
public class CommonCatalogView extends BasePanelView {

	private final Activity mActivity;
	private final CatalogInfo mCatalogInfo;
	private final String mChannelId;
	private final String mFeeType;
	private final String mCatalogKey;
	private final ListView mListView;
	private final TextView mEmptyView;
	private final List<ContentInfo> mBooks = new ArrayList<ContentInfo>();
	/**
	 * Set before the fetch starts so repeated attaches do not load twice; it goes back to false
	 * only when a load fails.
	 */
	private boolean mLoaded;

	public CommonCatalogView(Activity context, CatalogInfo catalogInfo, String channelId, String feeType, String catalogKey) {
		super(context);
		mActivity = context;
		mCatalogInfo = catalogInfo;
		mChannelId = channelId;
		mFeeType = feeType;
		mCatalogKey = catalogKey;
		mListView = new ListView(context);
		addView(mListView);
		mEmptyView = new TextView(context);
		mEmptyView.setText("正在加载...");
		mEmptyView.setTextColor(0xFF999999);
		mEmptyView.setGravity(android.view.Gravity.CENTER);
		addView(mEmptyView);
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContentInfo ci = mBooks.get(position);
				ZQBookInfo info = new ZQBookInfo();
				info.bookId = ci.contentID;
				info.name = ci.contentName;
				// A missing author is passed on as an empty string.
				info.author = ci.authorName != null ? ci.authorName : "";
				ZQUtils.startZQBookInfoActivity(mActivity, new ZQBinder.BinderData().setObject(info).setString("CommonCatalogView"));
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach calls onCreate; mLoaded limits this to one load unless the previous one
		// failed.
		onCreate();
	}

	@Override
	public void onCreate() {
		if (mLoaded) {
			return;
		}
		mLoaded = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ContentInfo> books = null;
				try {
					// A null catalog sends a null catalog id.
					books = DataSaxParser.getInstance(mActivity).getCatalogContentList(mCatalogInfo != null ? mCatalogInfo.catalogID : null,
							mChannelId, mFeeType, mCatalogKey);
				} catch (Exception e) {
					// Any exception becomes a null result, which the UI thread shows as a load
					// failure.
					books = null;
				}
				final List<ContentInfo> result = books;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							mEmptyView.setText("加载失败");
							mLoaded = false;
							return;
						}
						// From here the empty view reads as having no books, which shows only if
						// the result list is empty.
						mEmptyView.setText("暂无图书");
						mBooks.clear();
						mBooks.addAll(result);
						List<String> rows = new ArrayList<String>();
						for (ContentInfo ci : mBooks) {
							// Row text is the book name, with the author on a second line when
							// there is one.
							rows.add(ci.contentName + (ci.authorName != null ? "\n" + ci.authorName : ""));
						}
						mListView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, rows));
					}
				});
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		removeAllViews();
	}
}
