/*
 * Shows a full-screen list of enterprise journal entries fetched over the network. Event 14 passed
 * to handleEvent shows the progress view and dispatches a QryEnterpriseJournalAction through
 * ZQThreadDispatcher. JournalActionListener turns the outcome into message 4174 or 4175 on mH,
 * which stores the reply in journalInfo, hides the progress view and refreshes
 * MagazineListAdapter. The adapter reads journalInfo directly, so the list is empty until the
 * first successful reply.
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

import logic.util.Utils;

@SuppressWarnings("deprecation")
public class ZQClubMagazineMoreContentView extends FrameLayout implements AdapterView.OnItemClickListener {

	Context					mContext;
	private TextView tvTitle;
	private ListView moreList;
	private View vProgress;
	private MagazineListAdapter bookAdapter;
	private ZQClubInfo journalInfo;

	/**
	 * The constructor is private, so instances are made only through this factory.
	 */
	public static ZQClubMagazineMoreContentView newZQClubMagazineMoreContentView(Context context) {
		return new ZQClubMagazineMoreContentView(context);
	}

	private ZQClubMagazineMoreContentView(Context context) {
		super(context);
		this.mContext = context;
		buildLayoutTree(context);
	}

	/**
	 * Inflates read_bookstore_more to fill this frame, wires the back button to a pop event and
	 * binds the adapter and click listener to the list.
	 */
	private void buildLayoutTree(Context c) {
		View v = View.inflate(c, R.layout.read_bookstore_more, null);
		// -1 is MATCH_PARENT, so the inflated tree fills this view in both directions.
		addView(v, new FrameLayout.LayoutParams(-1, -1));

		ImageView back = (ImageView) v.findViewById(R.id.common_title_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back press is not handled here; it is handed to ZQBinder as pop event 18.
				ZQBinder.dispatchPopEvent(mContext, 18, null, 0);
			}
		});
		bookAdapter = new MagazineListAdapter();
		tvTitle = (TextView) v.findViewById(R.id.common_title_tv);
		moreList = (ListView) v.findViewById(R.id.read_bookstore_more_list);
		vProgress = v.findViewById(R.id.read_bookstore_more_progress);

		tvTitle.setText("企业内刊");
		moreList.setAdapter(bookAdapter);
		moreList.setOnItemClickListener(this);
	}

	public void handleEvent(int nEvent, ZQBinder.BinderData data) {
		// Only event 14 starts a load; every other event number is ignored.
		if (14 == nEvent) {
			handleInitData(data);
		}
	}

	protected void handleInitData(ZQBinder.BinderData data) {
		// The progress view stays visible until mH handles message 4174 or 4175.
		vProgress.setVisibility(View.VISIBLE);
		// The request runs through ZQThreadDispatcher, and its listener reaches the views only by
		// messages to mH.
		ZQThreadDispatcher
				.dispatch(new QryEnterpriseJournalAction(
						mContext, ActionConstant.phone_number, 
						"1", "100", From_tag_enum.MAGAZINE, new JournalActionListener()));
	}

	/**
	 * 4174 carries the reply in msg.obj and replaces journalInfo, while 4175 stands for any
	 * failure and only hides the progress view, so the previously shown list stays as it was.
	 */
	protected Handler			mH	= new Handler() {

									@Override
									public void handleMessage(Message msg) {
										int msgId = msg.what;
										if (4174 == msgId) {
											// The cast assumes the reply is a ZQClubInfo; any
											// other object throws ClassCastException here.
											journalInfo = (ZQClubInfo) msg.obj;
											vProgress.setVisibility(View.GONE);
											bookAdapter.notifyDataSetChanged();
										} else if (4175 == msgId) {
											vProgress.setVisibility(View.GONE);
										}
									}
								};

	/**
	 * ERROR and HTTPERROR both become message 4175, so the view treats server and transport
	 * failures alike.
	 */
	protected class JournalActionListener extends ActionListenerStub {

		@Override
		public void OK(Object obj) {
			// A reply replaces the whole list at once when 4174 is handled, which also hides the
			// progress view and redraws the rows.
			mH.obtainMessage(4174, obj).sendToTarget();
		}

		@Override
		public void ERROR(int resultCode, String message) {
			mH.sendEmptyMessage(4175);
		}

		@Override
		public void HTTPERROR(int statusCode) {
			mH.sendEmptyMessage(4175);
		}
	}

	protected class MagazineListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Reports zero rows while journalInfo is null, so the list never asks getItem for a
			// row before data exists.
			return journalInfo == null ? 0:journalInfo.bookinfos.size();
		}

		@Override
		public Object getItem(int position) {
			return journalInfo.bookinfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to click listeners cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on every bind
			// because no holder is kept.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.read_bookstore_more_list_item, null);
			}

			ImageView ivCover = (ImageView) convertView.findViewById(R.id.read_bookstore_more_list_item_cover);
			TextView tvName = (TextView) convertView.findViewById(R.id.read_bookstore_more_list_item_name);
			TextView tvAuthor = (TextView) convertView.findViewById(R.id.read_bookstore_more_list_item_author);
			TextView tvIntroduce = (TextView) convertView.findViewById(R.id.read_bookstore_more_list_item_introduce);

			ZQBookInfo info = (ZQBookInfo) getItem(position);

			tvName.setText(info.name);
			// An empty author falls back to the book_author format filled with "本企业".
			if (Utils.isEmpty(info.author)) {
				tvAuthor.setText(mContext.getResources().getString(R.string.book_author, "本企业"));
			} else {
				tvAuthor.setText(mContext.getResources().getString(R.string.book_author, info.author));
			}
			tvIntroduce.setText(info.shortIntro);
			ZQUtils.displayImageAsync(info.logoUrl, ivCover, false);
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

}
