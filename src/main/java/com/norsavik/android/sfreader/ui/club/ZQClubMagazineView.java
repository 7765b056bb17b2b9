/*
 * Shows enterprise journal items in a list that loads itself when built, retries after failures
 * and opens an item on click. buildLayoutTree dispatches QryEnterpriseJournalAction at once. A
 * success swaps mClubMagazineData on mH's thread and refreshes the adapter, while ERROR or
 * HTTPERROR schedule message 3, which reruns the query 60 seconds later. mH also polls with
 * message 0 every 5 seconds to show the go-top button once the list has scrolled. The attach and
 * detach callbacks stop the polling while detached and, through mDetached and mRetryPending, hold
 * any retry back until the view is attached again.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQClubInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseJournalAction;

import java.util.ArrayList;

import logic.util.NetWorkUtil;
import logic.util.Utils;

public class ZQClubMagazineView extends FrameLayout {

	Context mContext;
	ListView mListView;
	ZQClubMagazineListAdapter mListAdapter;
	/**
	 * Starts empty rather than null so the adapter can report size 0 before data arrives; the OK
	 * callback replaces the list reference instead of adding to it.
	 */
	ArrayList<ZQBookInfo> mClubMagazineData = new ArrayList<ZQBookInfo>();
	/**
	 * True from onDetachedFromWindow until the next attach; while set, mH drops every message it
	 * receives.
	 */
	boolean mDetached;
	/**
	 * Marks a retry that was held back while detached, so the next attach sends message 3
	 * immediately.
	 */
	boolean mRetryPending;

	private ZQClubMagazineView(Context context) {
		super(context);
		mContext = context;
		buildLayoutTree(context);
	}

	public static ZQClubMagazineView newZQClubMagazineView(Context context) {
		return new ZQClubMagazineView(context);
	}

	@SuppressWarnings("deprecation")
	protected void buildLayoutTree(Context c) {
		View v = View.inflate(c, R.layout.zq_club_magazine_list, null);
		addView(v, new LinearLayout.LayoutParams(-1, -1));

		mListView = (ListView) v.findViewById(R.id.zqClubMagazineList);
		mListAdapter = new ZQClubMagazineListAdapter();
		mListView.setAdapter(mListAdapter);
		v.findViewById(R.id.zqListViewGoTop).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The go-top button smoothly scrolls the list back to its first row.
				mListView.smoothScrollToPosition(0);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleZQMagazineClick(position);
			}
		});
		// The first query is sent while the view is being built, so loading starts before the view
		// is attached.
		dispatchQueryIfNeeded();
	}

	/**
	 * Message 0 re-arms itself every 5000 ms while the view is attached. Message 3 is
	 * the delayed retry of the query.
	 */
	protected Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			// A retry that arrives while detached is kept as mRetryPending instead of being lost,
			// and a dropped message 0 is not re-armed, which ends the polling until the next
			// attach.
			if (mDetached) {
				if (3 == msgId) {
					mRetryPending = true;
				}
				return;
			}
			if (0 == msgId) {
				// For example, a first visible position of 3 shows the go-top button, while 0 or 1
				// hides it.
				if (2 <= mListView.getFirstVisiblePosition()) {
					findViewById(R.id.zqListViewGoTop).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
				}
				// Re-arming here keeps the poll running every 5000 ms for as long as the view
				// stays attached.
				sendEmptyMessageDelayed(0, 5000L);
			} else if (3 == msgId) {
				dispatchQueryIfNeeded();
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mDetached = false;
		// Detach removes pending 0 messages, so each attach starts exactly one polling chain.
		mH.sendEmptyMessageDelayed(0, 5000L);
		if (mRetryPending) {
			mRetryPending = false;
			mH.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mDetached = true;
		// A retry still queued at detach time is turned into the flag before the queue is cleared,
		// so it fires on reattach instead of being discarded.
		if (mH.hasMessages(3)) {
			mRetryPending = true;
		}
		mH.removeMessages(0);
		mH.removeMessages(3);
		super.onDetachedFromWindow();
	}

	public void handleEvent(int nEvent, ZQBinder.BinderData data) {

	}
	
	protected void dispatchQueryIfNeeded() {
		ZQThreadDispatcher
				.dispatch(new QryEnterpriseJournalAction(
						mContext, ActionConstant.phone_number, 
						"1", "100", From_tag_enum.MAGAZINE, new ActionListenerStub() {
							@Override
							public void OK(Object data) {
								// A null reply or one that is not a ZQClubInfo is ignored, which
								// keeps the current list and schedules no retry.
								if (data != null && data instanceof ZQClubInfo) {
									// The list reference is swapped and the adapter refreshed
									// together on the handler's thread.
									final ArrayList<ZQBookInfo> list = ((ZQClubInfo) data).bookinfos;
									mH.post(new Runnable() {
										@Override
										public void run() {
											mClubMagazineData = list;
											mListAdapter.notifyDataSetChanged();
										}
									});
								}
							}

							@Override
							public void ERROR(int errorCode, String errorString) {
								// Retries after 60 * 1000 = 60000 ms; HTTPERROR below uses the
								// same delay.
								mH.sendEmptyMessageDelayed(3, 60 * 1000);
							}

							@Override
							public void HTTPERROR(int errorCode) {
								mH.sendEmptyMessageDelayed(3, 60 * 1000);
							}
						}));
	}

	protected void handleZQMagazineClick(int position) {
		// Without a network nothing opens; the user only gets a toast.
		if (!NetWorkUtil.isNetAvailable(mContext)) {
			Utils.showToast(mContext, "网络未连接，请检查网络设置！");
			return;
		}
		// The position indexes the same list the adapter draws from, so it matches the row that
		// was tapped.
		ZQBookInfo info = mClubMagazineData.get(position);
		// A missing or empty type is set to "3" on the list's own item, so the default stays for
		// later clicks too.
		if (info.type == null || info.type.isEmpty()) {
			info.type = "3";
		}
		// Opens the item through pop event 44, passing the ZQBookInfo as the object and MAGAZINE's
		// value as the string.
		ZQBinder.dispatchPopEvent(mContext, 44, new ZQBinder.BinderData().setObject(info)
				.setString(From_tag_enum.MAGAZINE.getValue()), 0);
	}

	private class ZQClubMagazineListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mClubMagazineData.size();
		}

		@Override
		public Object getItem(int position) {
			return mClubMagazineData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View holder pattern: child views are looked up once per inflated row and then read
			// back from the row's tag.
			ZQListViewHolder holder = null;
			if (convertView == null) {
				holder = new ZQListViewHolder();
				convertView = View.inflate(mContext, R.layout.zq_city_recommend_list_item_list_item, null);
				holder.ivType = (ImageView) convertView.findViewById(R.id.zqCityRecommendListItemType);
				holder.ivCover = (ImageView) convertView.findViewById(R.id.zqCityRecommendListItemCover);
				holder.tvTtitle = (TextView) convertView.findViewById(R.id.zqCityRecommendListItemTitle);
				holder.tvAuthor = (TextView) convertView.findViewById(R.id.zqCityRecommendListItemAuthor);
				holder.tvShortInfo = (TextView) convertView.findViewById(R.id.zqCityRecommendListItemShortInfo);
				convertView.setTag(holder);
			} else {
				holder = (ZQListViewHolder) convertView.getTag();
			}
			ZQBookInfo info = mClubMagazineData.get(position);
			// Setting the default cover first keeps a recycled row from showing the previous
			// item's image while the new one loads.
			holder.ivCover.setImageBitmap(ZQUtils.getDefaultBookCover());
			ZQUtils.displayImageAsync(info.logoUrl, holder.ivCover, false);
			// Concatenating with "" turns a null bookType2 into "null", which does not match; only
			// a value equal to "2", ignoring case, shows the music badge.
			if ("2".compareToIgnoreCase("" + info.bookType2) == 0) {
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setBackgroundResource(R.drawable.readshelf_music_type);
			} else {
				holder.ivType.setVisibility(View.GONE);
			}
			holder.tvTtitle.setText(info.name);
			holder.tvAuthor.setText("作者: " + info.author);
			holder.tvShortInfo.setText(info.shortIntro);
			return convertView;
		}
	}

	/**
	 * Cached in each row's tag so recycled rows skip findViewById.
	 */
	private static final class ZQListViewHolder {
		ImageView ivType;
		ImageView ivCover;
		TextView tvTtitle;
		TextView tvAuthor;
		TextView tvShortInfo;
	}
}
