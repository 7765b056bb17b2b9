/*
 * Shows a column's books with a row of sub-column tags and page-by-page loading. Event 14 reaches
 * handleInitData, which reads the Intent extras, builds one tag per column and lays the tags out
 * to the screen width. dispatchQueryIfNeeded then resets paging and fetches page 1; scrolling to
 * the end fetches later pages through FuzzyResultListener2. Tag clicks arrive at mH as message 36.
 * Each listener captures mQueryGeneration when it is created, so results from an earlier tag's
 * query are dropped. mH also polls every five seconds to show or hide the go-top button.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.ZQBaseLoadMoreListView;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryBookListBySecondColumnsIdAction;

import java.util.ArrayList;

import logic.bean.SearchBookResultColumninfos;
import logic.util.NetWorkUtil;

public class ZQCityClassifyInfoContentView extends FrameLayout {
	/**
	 * Index into mClassifyTagViewList: 0 queries the parent column itself, and i + 1 queries
	 * mClassifyInfo.childList[i].
	 */
	int mCurrentClassifyInfoIndex = 0;
	/**
	 * One-based page last requested for the current tag.
	 */
	int mCurrentClassifyInfoPage = 1;
	/**
	 * Taken from the first-page response only; until then it stays 1, so no further pages are
	 * requested.
	 */
	int mTotalClassifyInfoPages = 1;
	/**
	 * Incremented on every new tag query; listeners compare their captured copy with it to detect
	 * stale responses.
	 */
	int mQueryGeneration = 0;
	/**
	 * Passed unchanged as the first numeric argument of every query; nothing here changes it.
	 */
	int mCurrentClassifyHeaderSelector = 1;
	ZQClassifyInfo mClassifyInfo;
	ZQBaseLoadMoreListView mClassifyInfoListView;
	ZQCityClassifyInfoTagViewGroup mClassifyTagViewGroup;
	ZQCityClassifyInfoTagViewGroup mClassifyTagViewGroupPopup;
	FrameLayout mClassifyTagViewLayout;
	ZQCityClassifyInfoListAdapter mClassifyInfoListAdapter;
	ZQCityClassifyInfoTagView mClassifyTagViewMore;
	/**
	 * Tags in index order, starting with index 0. The "more" tag is kept separately and is never
	 * part of this list.
	 */
	ArrayList<ZQCityClassifyInfoTagView> mClassifyTagViewList = new ArrayList<ZQCityClassifyInfoTagView>();
	/**
	 * Books collected across all loaded pages, and the adapter's only data source; cleared
	 * whenever a new tag query starts.
	 */
	ArrayList<ZQBookInfo> mClassifyInfoListBooks = new ArrayList<ZQBookInfo>();
	Context mContext;
	
	private ZQCityClassifyInfoContentView(Context c){
		super(c);
		this.mContext = c;
		buildLayoutTree(c);
	}
	
	public static ZQCityClassifyInfoContentView newZQCityClassifyInfoContentView(Context c){
		return new ZQCityClassifyInfoContentView(c);
	}

	private void buildLayoutTree(final Context c){
		View v = View.inflate(c, R.layout.zq_city_classify_info, null);
		FrameLayout.LayoutParams flps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(v, flps);
		mClassifyTagViewLayout = (FrameLayout) v.findViewById(R.id.zqCityClassifyInfoTagLayout);
		mClassifyInfoListView = (ZQBaseLoadMoreListView) v.findViewById(R.id.zqCityClassifyInfoListView);
		//Go Top
		v.findViewById(R.id.zqListViewGoTop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClassifyInfoListView.smoothScrollToPosition(0);
			}
		});
		//ListView
		mClassifyInfoListAdapter = new ZQCityClassifyInfoListAdapter();
		mClassifyInfoListView.setAdapter(mClassifyInfoListAdapter);
		mClassifyInfoListView.setListViewCallback(new ZQBaseLoadMoreListView.ZQBaseLoadMoreListViewCallback() {
			@Override
			public void onLoadMore() {
				// Fetches only while pages remain and the network is up. For example, with a total
				// of 3 and page 3 already loaded, it sends 8 instead.
				if (mTotalClassifyInfoPages > mCurrentClassifyInfoPage && NetWorkUtil.isNetAvailable(c)){
					// Incremented before dispatch; FuzzyResultListener2 decrements it on failure
					// so that the next attempt requests the same page.
					mCurrentClassifyInfoPage++;
					int index = mCurrentClassifyInfoIndex;
					if(0 == index){
						ZQThreadDispatcher.dispatch(new QryBookListBySecondColumnsIdAction(c, mCurrentClassifyHeaderSelector, (int)mClassifyInfo.id, mCurrentClassifyInfoPage, 10, new FuzzyResultListener2()));
					} else{
						// Tag index i + 1 maps to childList[i]. The long id is cast to int for the
						// request.
						long columnId = mClassifyInfo.childList.get(index - 1).id;
						ZQThreadDispatcher.dispatch(new QryBookListBySecondColumnsIdAction(c, mCurrentClassifyHeaderSelector, (int)columnId, mCurrentClassifyInfoPage, 10, new FuzzyResultListener2()));
					}
				}else{
					mClassifyInfoListView.getHandler().sendEmptyMessage(8);
				}
			}
		});
		mClassifyInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against clicks that arrive while the list is empty, for example right
				// after a new tag query cleared it.
				if (mClassifyInfoListBooks.size() > 0){
					ZQBookInfo info = mClassifyInfoListBooks.get(position);
					ZQBinder.dispatchPopEvent(c, 44, new ZQBinder.BinderData().setObject(info), 0L);
				}
			}
		});
		//Handling
		mH.sendEmptyMessageDelayed(0x00, 5 * 1000);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pending polls are removed first so that re-attaching does not run two polling chains at
		// once.
		mH.removeMessages(0x00);
		mH.sendEmptyMessageDelayed(0x00, 5 * 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		mH.removeMessages(0x00);
		super.onDetachedFromWindow();
	}

	public void handleEvent(int nEvent, ZQBinder.BinderData data){
		if(14 == nEvent){
			handleInitData(data);
		}
	}
	
	/**
	 * Expects an Intent whose extras hold "name" and a serializable ZQClassifyInfo under "data",
	 * and a context that is an AppCompatActivity. Each call appends a full set of tags, so tag
	 * indices match positions in mClassifyTagViewList only after a single call.
	 */
	protected void handleInitData(ZQBinder.BinderData data){
		Context c = mContext;
		Intent intent = (Intent)data.getObject();
		String name = intent.getExtras().getString("name");
		ZQUtils.buildToolBar((AppCompatActivity)c, name);
		mClassifyInfo = (ZQClassifyInfo)(intent.getExtras().getSerializable("data"));
		{
			ZQCityClassifyInfoTagView mClassifyTagView = new ZQCityClassifyInfoTagView(c, 0);
			// Empty text leaves the constructor's catalog-total label, because setData ignores
			// empty strings.
			mClassifyTagView.setData("", mH);
			mClassifyTagViewList.add(mClassifyTagView);
		}
		ArrayList<ZQClassifyInfo> list = mClassifyInfo.childList;
		for(int i = 0, length = list.size(); i < length; i++){
			ZQCityClassifyInfoTagView mClassifyTagView = new ZQCityClassifyInfoTagView(c, 1 + i);
			mClassifyTagView.setData(list.get(i).name, mH);
			mClassifyTagViewList.add(mClassifyTagView);
		}
		{
			// The "more" tag is shown only if the other tags overflow the screen width.
			mClassifyTagViewMore = new ZQCityClassifyInfoTagView(c, -1);
			mClassifyTagViewMore.setData("", mH);
		}
		loadClassifyTagView(c);
		dispatchQueryIfNeeded();
	}
	
	/**
	 * Always starts a new page-1 query for the current tag. It resets paging, bumps the generation
	 * so older responses are ignored, empties the list, marks the tag as selected and sends 6 to
	 * the list view's handler. FuzzyResultListener is used here because only it records the total
	 * page count.
	 */
	protected void dispatchQueryIfNeeded(){
		Context c = mContext;
		int index = mCurrentClassifyInfoIndex;
		mCurrentClassifyInfoPage = 1;
		mTotalClassifyInfoPages = 1;
		mQueryGeneration++;
		mClassifyInfoListBooks.clear();
		mClassifyInfoListAdapter.notifyDataSetChanged();
		mClassifyTagViewList.get(index).setSelectState();
		mClassifyInfoListView.getHandler().sendEmptyMessage(6);
		if(0 == index){
			ZQThreadDispatcher.dispatch(new QryBookListBySecondColumnsIdAction(c, mCurrentClassifyHeaderSelector, (int)mClassifyInfo.id, mCurrentClassifyInfoPage, 10, new FuzzyResultListener()));
		} else{
			long columnId = mClassifyInfo.childList.get(index - 1).id;
			ZQThreadDispatcher.dispatch(new QryBookListBySecondColumnsIdAction(c, mCurrentClassifyHeaderSelector, (int)columnId, mCurrentClassifyInfoPage, 10, new FuzzyResultListener()));
		}
	}
	
	/**
	 * Fits the tags into one row. computeLength starts at margin M and adds width + M for each
	 * tag. At the first tag i that exceeds the screen width, only tags 0..i-1 are kept. Example
	 * with width 300, M 10 and 100-wide tags: the running total goes 110, 220, then 330, so
	 * break_index is 1 at 220. A 60-wide "more" tag gives 290, which fits. A 90-wide one gives
	 * 320, so tag 1 is dropped and break_index becomes 0.
	 */
	protected void loadClassifyTagView(Context c){
		int computeLength = ZQCityClassifyInfoTagViewGroup.CHILDVIEW_MARGIN_X;
		int size = mClassifyTagViewList.size();
		int break_index = size - 1;
		for(int i = 0; i < size; i++){
			View child = mClassifyTagViewList.get(i);
			// A measure spec of 0 means UNSPECIFIED, so each tag reports the natural width of its
			// text.
			child.measure(0, 0);
			computeLength = computeLength + child.getMeasuredWidth() + ZQCityClassifyInfoTagViewGroup.CHILDVIEW_MARGIN_X;
			if(computeLength > ZQUtils.getScreenWidth()){
				break_index = i - 1;
				computeLength -= (child.getMeasuredWidth() + ZQCityClassifyInfoTagViewGroup.CHILDVIEW_MARGIN_X);
				break;
			}
		}
		mClassifyTagViewGroup = new ZQCityClassifyInfoTagViewGroup(c);
		if(break_index == size - 1){
			for (int i = 0; i <= break_index; i++){
				mClassifyTagViewGroup.addView(mClassifyTagViewList.get(i));
			}
		}else{
			mClassifyTagViewMore.measure(0, 0);
			computeLength = computeLength + mClassifyTagViewMore.getMeasuredWidth() + ZQCityClassifyInfoTagViewGroup.CHILDVIEW_MARGIN_X;
			while (computeLength > ZQUtils.getScreenWidth()){
				View child = mClassifyTagViewList.get(break_index);
				computeLength -= (child.getMeasuredWidth() + ZQCityClassifyInfoTagViewGroup.CHILDVIEW_MARGIN_X);
				break_index--;
			}
			for (int i = 0; i <= break_index; i++){
				mClassifyTagViewGroup.addView(mClassifyTagViewList.get(i));
			}
			mClassifyTagViewGroup.addView(mClassifyTagViewMore);
		}
		// Tags go in from index 0 in order, so child position i in this group is tag index i,
		// which handleClassifyClickTagView relies on.
		mClassifyTagViewLayout.addView(mClassifyTagViewGroup);
	}

	protected void loadClassifyTagPopupView(){
		Context c = this.mContext;
		// The popup group is built once, with its own tag views for every index; later openings
		// reuse it. Its highlight is then kept in sync by handleClassifyClickTagView.
		if (null == mClassifyTagViewGroupPopup) {
			mClassifyTagViewGroupPopup = new ZQCityClassifyInfoTagViewGroup(c);
			{
				ZQCityClassifyInfoTagView mClassifyTagViewTagPopup = new ZQCityClassifyInfoTagView(c, 0);
				mClassifyTagViewTagPopup.setData("", mH);
				if(0 == mCurrentClassifyInfoIndex){
					mClassifyTagViewTagPopup.setSelectState();
				}
				mClassifyTagViewGroupPopup.addView(mClassifyTagViewTagPopup);
			}
			ArrayList<ZQClassifyInfo> list = mClassifyInfo.childList;
			for (int i = 0, length = list.size(); i < length; i++) {
				ZQCityClassifyInfoTagView mClassifyTagViewTagPopup = new ZQCityClassifyInfoTagView(c, 1 + i);
				mClassifyTagViewTagPopup.setData(list.get(i).name, mH);
				if((1 + i) == mCurrentClassifyInfoIndex){//Highlight
					mClassifyTagViewTagPopup.setSelectState();
				}
				mClassifyTagViewGroupPopup.addView(mClassifyTagViewTagPopup);
			}
		}
		ZQCityClassifyInfoTagPopupWindow.show(mClassifyTagViewLayout, mClassifyTagViewGroupPopup);
	}
	
	protected void handleClassifyClickTagView(final int index){
		// Clicking the tag that is already current does nothing, so no repeat query is made.
		if(index != mCurrentClassifyInfoIndex){
			mCurrentClassifyInfoIndex = index;
			{
				int count = mClassifyTagViewGroup.getChildCount();
				for(int i = 0; i < count; i++){
					ZQCityClassifyInfoTagView tag = (ZQCityClassifyInfoTagView)mClassifyTagViewGroup.getChildAt(i);
					// Child position is compared with the tag index, based on the index order in
					// which both groups were filled.
					if(i != index){
						tag.clearSelectState();
					} else{
						tag.setSelectState();
					}
				}
				mClassifyTagViewGroup.invalidate();
			}
			if(null != mClassifyTagViewGroupPopup){
				int _count = mClassifyTagViewGroupPopup.getChildCount();
				for(int i = 0; i < _count; i++){
					ZQCityClassifyInfoTagView tag = (ZQCityClassifyInfoTagView)mClassifyTagViewGroupPopup.getChildAt(i);
					if(i != index){
						tag.clearSelectState();
					} else{
						tag.setSelectState();
					}
				}
				mClassifyTagViewGroupPopup.invalidate();
			}
			ZQCityClassifyInfoTagPopupWindow.dismiss();
			// Runs after the selection update; it clears the list and fetches page 1 of the newly
			// chosen column.
			dispatchQueryIfNeeded();
		}
	}
	
	protected class ZQCityClassifyInfoListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mClassifyInfoListBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassifyInfoListBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ZQListViewHolder holder = null;
			// Creates a row and its holder only when no recycled view is offered; otherwise it
			// reuses the holder stored in the tag.
			if (convertView == null) {
				holder = new ZQListViewHolder();
				view = View.inflate(mContext, R.layout.zq_city_recommend_list_item_list_item, null);
				holder.ivType = ((ImageView) view.findViewById(R.id.zqCityRecommendListItemType));
				holder.ivCover = ((ImageView) view.findViewById(R.id.zqCityRecommendListItemCover));
				holder.tvTtitle = ((TextView) view.findViewById(R.id.zqCityRecommendListItemTitle));
				holder.tvAuthor = ((TextView) view.findViewById(R.id.zqCityRecommendListItemAuthor));
				holder.tvShortInfo = ((TextView) view.findViewById(R.id.zqCityRecommendListItemShortInfo));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ZQListViewHolder) view.getTag();
			}
			ZQBookInfo info = mClassifyInfoListBooks.get(position);
			// The default cover is set before the async load, so a recycled row never shows the
			// previous book's image while loading.
			holder.ivCover.setImageBitmap(ZQUtils.getDefaultBookCover());
			ZQUtils.displayImageAsync(info.logoUrl, holder.ivCover, false);
			// Appending "" turns each field into a string, with null becoming "null". The icon
			// shows when either field equals "2" ignoring case.
			if ("2".compareToIgnoreCase(info.bookType2 + "") == 0 || "2".compareToIgnoreCase(info.type + "") == 0) {
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setBackgroundResource(R.drawable.readshelf_music_type);
			} else {
				holder.ivType.setVisibility(View.GONE);
			}
			holder.tvTtitle.setText(info.name);
			holder.tvAuthor.setText(info.author);
			holder.tvShortInfo.setText(ZQUtils.getBookDescriptor(info));
			return view;
		}
	}

	/**
	 * Handles page-1 results by passing them to mH, where the generation check and the total-page
	 * update happen.
	 */
	protected class FuzzyResultListener extends ActionListenerStub {
		/**
		 * Captured when the listener is built, which is when the query is dispatched.
		 */
		final int mGeneration = mQueryGeneration;

		@Override
		public void OK(Object obj) {
			// The generation goes in arg1 so that mH can discard results from a query that a later
			// tag click replaced.
			Message msg = mH.obtainMessage(4164, mGeneration, 0, obj);
			mH.sendMessage(msg);
		}

		@Override
		public void ERROR(int resultCode, String obj) {
			mClassifyInfoListView.getHandler().sendEmptyMessage(9);
		}

		@Override
		public void HTTPERROR(int statusCode) {
			mClassifyInfoListView.getHandler().sendEmptyMessage(9);
		}
	}

	/**
	 * Handles later pages. It does not update mTotalClassifyInfoPages, and it applies results on
	 * mH's thread after the same generation check.
	 */
	protected class FuzzyResultListener2 extends ActionListenerStub {
		final int mGeneration = mQueryGeneration;

		@Override
		public void OK(Object obj) {
			final SearchBookResultColumninfos resultInfo = (SearchBookResultColumninfos)obj;
			mH.post(new Runnable() {
				@Override
				public void run() {
					if (resultInfo != null && mGeneration == mQueryGeneration) {
						if (resultInfo.getBookList() != null && !resultInfo.getBookList().isEmpty()) {
							// Appends after the books already loaded, so the list grows page by
							// page.
							mClassifyInfoListBooks.addAll(resultInfo.getBookList());
							mClassifyInfoListAdapter.notifyDataSetChanged();
							mClassifyInfoListView.getHandler().sendEmptyMessage(7);
						} else {
							mClassifyInfoListView.getHandler().sendEmptyMessage(9);
						}
					}
				}
			});
		}

		@Override
		public void ERROR(int resultCode, String obj) {
			onLoadMoreFailed();
		}

		@Override
		public void HTTPERROR(int statusCode) {
			onLoadMoreFailed();
		}

		private void onLoadMoreFailed() {
			mH.post(new Runnable() {
				@Override
				public void run() {
					// Decrements only for the current query, since a newer query has already reset
					// the page counter to 1.
					if (mGeneration == mQueryGeneration) {
						mCurrentClassifyInfoPage--;
						mClassifyInfoListView.getHandler().sendEmptyMessage(9);
					}
				}
			});
		}
	}

	private static final class ZQListViewHolder {
		ImageView ivType;
		ImageView ivCover;
		TextView tvTtitle;
		TextView tvAuthor;
		TextView tvShortInfo;
	}
	
	/**
	 * Bound to the looper of the thread that builds this view. It handles the poll (0x00), tag
	 * clicks (36, with the tag index in arg1) and page-1 results (4164).
	 */
	protected Handler mH = new Handler(){
		@Override
		public void handleMessage(Message m) {
			int what = m.what;
			if (0x00 == what) {
				// Periodically show or hide the go-top button depending on scroll position
				int fv = mClassifyInfoListView.getFirstVisiblePosition();
				// The go-top button appears once the first visible row is at position 5 or later.
				if (5 <= fv) {
					findViewById(R.id.zqListViewGoTop).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
				}
				// Re-arms itself, so polling continues until onDetachedFromWindow removes the
				// message.
				sendEmptyMessageDelayed(0x00, 5 * 1000);
			} else if(36 == what){
				if(-1 == m.arg1){
					loadClassifyTagPopupView();
				} else{
					handleClassifyClickTagView(m.arg1);
				}
			} else if (4164 == what) {
				SearchBookResultColumninfos resultInfo = (SearchBookResultColumninfos)m.obj;
				if (resultInfo != null && m.arg1 == mQueryGeneration) {
					// Only page-1 results reach this code, so the total page count is read once
					// per query.
					mTotalClassifyInfoPages = resultInfo.getTotalPage();
					if (resultInfo.getBookList() != null && !resultInfo.getBookList().isEmpty()) {
						mClassifyInfoListBooks.addAll(resultInfo.getBookList());
						mClassifyInfoListAdapter.notifyDataSetChanged();
						mClassifyInfoListView.getHandler().sendEmptyMessage(7);
					} else {
						// An empty first page sends 8, the same message onLoadMore sends when no
						// pages remain.
						mClassifyInfoListView.getHandler().sendEmptyMessage(8);
					}
				}
			}
		};
	};
}
