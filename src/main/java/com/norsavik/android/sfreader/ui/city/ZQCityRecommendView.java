/*
 * Shows a recommendation list in a RecyclerView: a banner carousel row once banners arrive, then
 * for each column a title row followed by book rows. Building the view fires a banner query and a
 * column query. Their listeners post results to mH, which updates the shared lists
 * mCityBannerData, mCityColumnInfo and mRecyclerDataList and then notifies the adapter. The
 * adapter picks one of four holders from each row's mDataType. While the view is attached, mH
 * polls every five seconds to show or hide the go-to-top button, and a failed column query is
 * retried after a minute. Clicks become ZQBinder pop events once a network check passes.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.BannerView;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQCityColumnInfo;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryBookShelfViewAction;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseZoneBannerAction;

import java.util.ArrayList;
import java.util.List;

import logic.action.AddViewPointAction;
import logic.hzdracom.reader.bean.ZQBannerInfo;
import logic.util.NetWorkUtil;
import logic.util.Utils;

import net.cpacm.library.SimpleSliderLayout;
import net.cpacm.library.indicator.ViewpagerIndicator.CirclePageIndicator;
import net.cpacm.library.slider.BaseSliderView;
import net.cpacm.library.slider.OnSliderClickListener;

public class ZQCityRecommendView extends FrameLayout
{
	/**
	 * Assigned in buildLayoutTree; the go-top click handler and the handler poll both rely on it
	 * being set there.
	 */
	RecyclerView mRecyclerView;

	/**
	 * Private, so instances are made through newZQCityRecommendView; mContext must be set before
	 * buildLayoutTree, since the queries it dispatches read it.
	 */
	private ZQCityRecommendView(Context context)
	{
		super(context);

		this.mContext = context;

		// The other fields already hold their initial values here, because field initializers run
		// before the constructor body. The handler and the data lists are therefore ready when the
		// first query is scheduled.
		buildLayoutTree(context);
	}

	public static ZQCityRecommendView newZQCityRecommendView(Context context)
	{
		return new ZQCityRecommendView(context);
	}

	/**
	 * Inflates the list layout without a parent and adds it so it fills this frame, then wires up
	 * the recycler view. The adapter is attached while mRecyclerDataList is still empty, so the
	 * list shows nothing until a query listener fills it.
	 */
	protected void buildLayoutTree(Context context)
	{
		View view = inflate(context, R.layout.zq_city_recommend_list, null);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		addView(view, lp);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.zqCityRecommendRecyclerView);
		view.findViewById(R.id.zqListViewGoTop).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRecyclerView.smoothScrollToPosition(0);
			}
		});

		// Kept in a field because the go-top poll asks it for the first visible position.
		mLinearLayoutManager = new LinearLayoutManager(context);
		mRecyclerViewDataAdapter = new ZQCityRecommendRecyclerViewDataAdapter();

		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setAdapter(mRecyclerViewDataAdapter);

		// Runs the first load right away; within this class, later loads come through
		// MSG_QUERYDATA after a column query fails.
		dispatchQueryIfNeeded();
	}

	
	public void handleEvent(int nEvent, ZQBinder.BinderData inData)
	{
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Starts the go-top poll. The first check comes five seconds after attaching, so until
		// then the button keeps the visibility set in the layout.
		mH.sendEmptyMessageDelayed(MSG_REPEAT_SETGOTOPICONSTATE, MSG_REPEAT_SETGOTOPICONSTATE_DELAYTIME);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Removing pending polls breaks the self-reposting loop, so the handler stops touching the
		// views of a detached list.
		mH.removeMessages(MSG_REPEAT_SETGOTOPICONSTATE);
		super.onDetachedFromWindow();
	}

	/**
	 * Created during field initialization with the no-argument Handler constructor, so it runs on
	 * the looper of the thread that builds the view; the query listeners post here so the lists
	 * and adapter change on that thread.
	 */
	protected Handler mH = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_REPEAT_SETGOTOPICONSTATE:
				// Shows the button once the first visible row is at position 2 or later. With an
				// empty list, findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1),
				// so the button is hidden. With the banner header present, position 2 is the first
				// book row under the first column title.
				if (FindPosition_ListViewGotoTopByCnt <= mLinearLayoutManager.findFirstVisibleItemPosition())
				{
					findViewById(R.id.zqListViewGoTop).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
				}
				// Re-posting here keeps the poll running while the view is attached.
				mH.sendEmptyMessageDelayed(MSG_REPEAT_SETGOTOPICONSTATE, MSG_REPEAT_SETGOTOPICONSTATE_DELAYTIME);
				break;
			case MSG_QUERYDATA:
				// Retries both queries, not only the failed column query; the banner reply
				// replaces mCityBannerData and does not add a second header.
				dispatchQueryIfNeeded();
				break;
			}
		}
	};

	protected void dispatchQueryIfNeeded()
	{
		Context context = mContext;

		// Both queries go to ZQThreadDispatcher and may finish in either order. The banner
		// listener inserts its header at index 0 and column rows are appended, so the final order
		// is the same either way.
		From_tag_enum from_tag = From_tag_enum.BANNER;
		QryBannerActionListener aListener_QryBannerActionListener = new QryBannerActionListener();
		QryEnterpriseZoneBannerAction action_banner_list = new QryEnterpriseZoneBannerAction(context,
				ActionConstant.phone_number, "0", from_tag, aListener_QryBannerActionListener);
		ZQThreadDispatcher.dispatch(action_banner_list);

		int n = 3;
		BSActionListener listener_bssel = new BSActionListener();
		int cn = 6;
		QryBookShelfViewAction action_bssel = new QryBookShelfViewAction(context, ActionConstant.phone_number, n, cn,
				From_tag_enum.BOOKREADSHELF, listener_bssel);

		ZQThreadDispatcher.dispatch(action_bssel);
	}

	/**
	 * Opens a book by dispatching pop event 44 with the book and the BOOKCITY tag; without a
	 * network it only shows a toast and dispatches nothing.
	 */
	protected void handleZQBookClick(ZQBookInfo bookInfo)
	{
		Context context = mContext;
		if (!NetWorkUtil.isNetAvailable(context))
		{
			Utils.showToast(mContext, "网络未连接，请检查网络设置！");
			return;
		}
		ZQBinder.BinderData data = new ZQBinder.BinderData().setObject(bookInfo).setString(From_tag_enum.BOOKCITY.getValue());
		ZQBinder.dispatchPopEvent(context, 44, data, 0);
	}

	/**
	 * Opens whatever a banner points to, chosen by its type: 3 opens its first book, 4 passes its
	 * name and content, and 6 opens its video. Any other type does nothing after the view point is
	 * logged.
	 */
	protected void handleClickBanner(ZQBannerInfo bannerInfo, int _index)
	{
		Context context = mContext;

		if (!NetWorkUtil.isNetAvailable(mContext))
		{
			Utils.showToast(mContext, "网络未连接，请检查网络设置！");
			return;
		}

		// The source tag is the BANNER tag with its semicolons removed, plus the slide index,
		// ending in one semicolon; for example, a tag value of ab; at index 2 gives ab_2;.
		String strFrom_index = From_tag_enum.BANNER.getValue().replace(";", "") + "_" + _index + ";";
		// Logged before the type check, so it is recorded even when the banner then only shows a
		// toast or matches no type.
		AddViewPointAction.start("bannerContentOpen_" + bannerInfo.getBannerId());
		if (3 == bannerInfo.getType())
		{
			List<?> bookList = bannerInfo.getBooks();
			if (null != bookList && 0 < bookList.size())
			{
				// Only the first of the banner's books is opened. It uses the same event 44 as
				// plain book clicks, but is tagged with the banner source string.
				ZQBookInfo bookInfo1 = (ZQBookInfo) bannerInfo.getBooks().get(0);
				ZQBinder.BinderData data = new ZQBinder.BinderData().setString(strFrom_index).setObject(bookInfo1);
				ZQBinder.dispatchPopEvent(context, 44, data, 0);
			}
			else
			{
				Utils.showToast(mContext, "该书已下架");
			}
		}
		else if (4 == bannerInfo.getType())
		{
			// setObject2 carries the content alongside the banner name in setObject; event 46
			// receives both together with the source tag.
			ZQBinder.BinderData data = new ZQBinder.BinderData().setString(strFrom_index).setObject(bannerInfo.getBannerName()).setObject2(bannerInfo.getContent());
			ZQBinder.dispatchPopEvent(context, 46, data, 0);
		}
		else if (6 == bannerInfo.getType())
		{
			ZQVideo videoInfo = bannerInfo.getVideo();
			if (null == videoInfo)
			{
				Utils.showToast(mContext, "该视频已下架");
			}
			else
			{
				// Unlike the other two branches, the video event 60 carries no source tag string.
				ZQBinder.BinderData data = new ZQBinder.BinderData().setObject(videoInfo);
				ZQBinder.dispatchPopEvent(context, 60, data, 0);
			}
		}
	}

	Context mContext;

	/**
	 * Message codes for mH. They must differ so the poll and the retry are told apart and
	 * removeMessages clears only the poll.
	 */
	final static int MSG_REPEAT_SETGOTOPICONSTATE = 0;
	/**
	 * Poll period in milliseconds.
	 */
	final static long MSG_REPEAT_SETGOTOPICONSTATE_DELAYTIME = 5000;

	final static int MSG_QUERYDATA = 3;

	/**
	 * First visible row position from which the go-top button is shown.
	 */
	final static int FindPosition_ListViewGotoTopByCnt = 2;

	LinearLayoutManager mLinearLayoutManager;

	/**
	 * Receives the column list. On success it swaps in the new columns and rebuilds rows on mH's
	 * thread. On either kind of failure it schedules MSG_QUERYDATA sixty seconds later, which
	 * re-runs both queries.
	 */
	protected class BSActionListener implements ActionListener
	{
		@Override
		public void OK(Object data)
		{
			mH.post(new Runnable()
			{
				@Override
				public void run()
				{
					// A null result leaves the current rows as they are.
					if (null != data)
					{
						ArrayList<ZQCityColumnInfo> columnInfo = (ArrayList<ZQCityColumnInfo>) data;
						// Clear followed by addAll keeps the same list object, which column
						// holders read by index.
						mCityColumnInfo.clear();
						mCityColumnInfo.addAll(columnInfo);
						// buildRecyclerViewData appends to mRecyclerDataList; notifyDataSetChanged
						// then makes the adapter re-read the whole list.
						buildRecyclerViewData();
						mRecyclerViewDataAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void HTTPERROR(int statusCode)
		{
			mH.sendEmptyMessageDelayed(MSG_QUERYDATA, 60000);
		}

		@Override
		public void ERROR(int resultCode, String errorMsg)
		{
			mH.sendEmptyMessageDelayed(MSG_QUERYDATA, 60000);
		}
	}

	/**
	 * Receives banner data. Only OK is overridden here; other outcomes fall to ActionListenerStub.
	 */
	protected class QryBannerActionListener extends ActionListenerStub
	{
		@Override
		public void OK(Object data)
		{
			// The cast happens on the callback's thread, while copying into mCityBannerData waits
			// for mH's thread.
			final ArrayList<ZQBannerInfo> banners = (ArrayList<ZQBannerInfo>) data;
			mH.post(new Runnable()
			{
				@Override
				public void run()
				{
					mCityBannerData.clear();
					mCityBannerData.addAll(banners);
					// A banner response inserts the header row at position 0 only if none is there
					// yet. The header holder reads mCityBannerData directly, so the row carries no
					// data of its own.
					if (mRecyclerDataList.isEmpty() || RECYCLER_DATA_TYPE_HEADER != mRecyclerDataList.get(0).mDataType)
					{
						RecyclerViewData data = new RecyclerViewData(0);
						data.mDataType = RECYCLER_DATA_TYPE_HEADER;
						mRecyclerDataList.add(0, data);
					}
					mRecyclerViewDataAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	ArrayList<ZQBannerInfo> mCityBannerData = new ArrayList<ZQBannerInfo>();
	ArrayList<ZQCityColumnInfo> mCityColumnInfo = new ArrayList<ZQCityColumnInfo>();

	/**
	 * Row kinds, stored in RecyclerViewData.mDataType and returned as view types. Each needs a
	 * matching branch in onCreateViewHolder and a holder class handled in onBindViewHolder.
	 */
	private final static int RECYCLER_DATA_TYPE_COLUMN = 1;
	private final static int RECYCLER_DATA_TYPE_BOOK = 2;
	private final static int RECYCLER_DATA_TYPE_LAYOUT = 3;
	private final static int RECYCLER_DATA_TYPE_HEADER = 4;

	/**
	 * One list row. mColumnIndex indexes mCityColumnInfo for COLUMN rows and is 0 for the other
	 * kinds. mBookList holds one book for BOOK rows, one to three for LAYOUT rows, and none for
	 * COLUMN and HEADER rows.
	 */
	protected static class RecyclerViewData
	{
		RecyclerViewData(int columnIndex)
		{
			mColumnIndex = columnIndex;
		}

		int mColumnIndex;
		ArrayList<ZQBookInfo> mBookList = new ArrayList<ZQBookInfo>();
		int mDataType;
	}

	/**
	 * Flat row list behind the adapter, indexed by adapter position.
	 */
	ArrayList<RecyclerViewData> mRecyclerDataList = new ArrayList<RecyclerViewData>();

	ZQCityRecommendRecyclerViewDataAdapter mRecyclerViewDataAdapter;

	/**
	 * Turns each column into a COLUMN title row plus book rows, appended after whatever
	 * mRecyclerDataList already holds. For example, a first column of 5 books gives a title and 3
	 * BOOK rows. A second column of 7 books gives a title and LAYOUT rows holding books 0–2, 3–5
	 * and 6, so the two columns give 8 rows in all.
	 */
	protected void buildRecyclerViewData()
	{
		ArrayList<ZQCityColumnInfo> columnInfoList = mCityColumnInfo;
		for (int i = 0; i < columnInfoList.size(); ++i)
		{
			RecyclerViewData data = new RecyclerViewData(i);
			data.mDataType = RECYCLER_DATA_TYPE_COLUMN;
			mRecyclerDataList.add(data);
			ArrayList<ZQBookInfo> bookList = null;
			if (0 == i)
			{
				// first column: up to three single-book rows
				bookList = columnInfoList.get(i).bookInfos;
				// Math.min stops a column with fewer than three books, or none, from reading past
				// the end of its list.
				for (int z = 0; z < Math.min(3, bookList.size()); ++z)
				{
					ZQBookInfo bookInfo = bookList.get(z);
					RecyclerViewData _data = new RecyclerViewData(0);
					_data.mDataType = RECYCLER_DATA_TYPE_BOOK;
					_data.mBookList.add(bookInfo);
					mRecyclerDataList.add(_data);
				}
			}
			else
			{
				// other columns: rows of up to three books each
				bookList = columnInfoList.get(i).bookInfos;
				for (int z = 0; z < bookList.size(); z += 3)
				{
					// Each LAYOUT row takes books z to z+2, cut off at the end of the list, so
					// only the last row may hold fewer than three.
					int _nMaxLimit = z + 3;
					RecyclerViewData _data = new RecyclerViewData(0);
					_data.mDataType = RECYCLER_DATA_TYPE_LAYOUT;
					mRecyclerDataList.add(_data);
					for (int _z = z; _z < Math.min(_nMaxLimit, bookList.size()); ++_z)
					{
						ZQBookInfo bookInfo = bookList.get(_z);
						_data.mBookList.add(bookInfo);
					}
				}
			}
		}
	}

	/**
	 * Serves mRecyclerDataList. The view type of a position is that row's mDataType, which picks
	 * both the layout inflated and the holder that binds it.
	 */
	protected class ZQCityRecommendRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View rootView = null;
			RecyclerView.ViewHolder rvHolderActor = null;
			Context context = mContext;
			if (RECYCLER_DATA_TYPE_COLUMN == viewType)
			{
				rootView = LayoutInflater.from(context).inflate(R.layout.zq_city_recommend_list_item, parent, false);
				RecyclerViewHolder_Column holder = new RecyclerViewHolder_Column(rootView);
				rvHolderActor = holder;
			}
			else if (RECYCLER_DATA_TYPE_BOOK == viewType)
			{
				rootView = LayoutInflater.from(context).inflate(R.layout.zq_city_recommend_list_item_list_item, parent, false);
				RecyclerViewHolder_Book holder = new RecyclerViewHolder_Book(rootView);
				rvHolderActor = holder;
			}
			else if (RECYCLER_DATA_TYPE_LAYOUT == viewType)
			{
				rootView = LayoutInflater.from(context).inflate(R.layout.zq_city_recommend_list_item_list_item_ex, parent, false);
				RecyclerViewHolder_Layout holder = new RecyclerViewHolder_Layout(rootView);
				rvHolderActor = holder;
			}
			else if(RECYCLER_DATA_TYPE_HEADER== viewType)
			{
				rootView=LayoutInflater.from(context).inflate(R.layout.recycler_banner,parent,false);
				RecyclerViewHolder_Header holder=new RecyclerViewHolder_Header(rootView);
				rvHolderActor=holder;
			}
			return rvHolderActor;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// Rows are looked up by position on each bind. The header holder ignores its row and
			// reads mCityBannerData instead.
			RecyclerViewData data = mRecyclerDataList.get(position);
			if (holder instanceof RecyclerViewHolder_Column)
			{
				RecyclerViewHolder_Column vHolder = (RecyclerViewHolder_Column) holder;
				vHolder.updateData(data);
			}
			else if (holder instanceof RecyclerViewHolder_Book)
			{
				RecyclerViewHolder_Book vHolder = (RecyclerViewHolder_Book) holder;
				vHolder.updateData(data);
			}
			else if (holder instanceof RecyclerViewHolder_Layout)
			{
				RecyclerViewHolder_Layout vHolder = (RecyclerViewHolder_Layout) holder;
				vHolder.updateData(data);
			}
			else
			{
				if(holder instanceof RecyclerViewHolder_Header)
				{
					RecyclerViewHolder_Header vHolder=(RecyclerViewHolder_Header)holder;
					vHolder.updateData();
				}
			}
		}

		@Override
		public int getItemViewType(int position)
		{
			RecyclerViewData data = mRecyclerDataList.get(position);
			return data.mDataType;
		}

		@Override
		public int getItemCount()
		{
			return mRecyclerDataList.size();
		}

		/**
		 * Holds three book slots: left, middle and right. Index 0, 1 and 2 refer to the same slot
		 * in all five lists, in the order they are added below.
		 */
		protected class RecyclerViewHolder_Layout extends RecyclerView.ViewHolder
		{
			ArrayList<View> mRootList = new ArrayList<View>();
			ArrayList<TextView> mTitleList = new ArrayList<TextView>();
			ArrayList<TextView> mAuthorList = new ArrayList<TextView>();
			ArrayList<ImageView> mTypeList = new ArrayList<ImageView>();
			ArrayList<ImageView> mCoverList = new ArrayList<ImageView>();

			public RecyclerViewHolder_Layout(View itemView)
			{
				super(itemView);

				mRootList.add(itemView.findViewById(R.id.zqCityRecommendListRootL));
				mRootList.add(itemView.findViewById(R.id.zqCityRecommendListRootM));
				mRootList.add(itemView.findViewById(R.id.zqCityRecommendListRootR));

				mTypeList.add((ImageView) itemView.findViewById(R.id.zqCityRecommendListItemTypeL));
				mTypeList.add((ImageView) itemView.findViewById(R.id.zqCityRecommendListItemTypeM));
				mTypeList.add((ImageView) itemView.findViewById(R.id.zqCityRecommendListItemTypeR));

				mCoverList.add((ImageView) itemView.findViewById(R.id.zqCityRecommendListItemCoverL));
				mCoverList.add((ImageView) itemView.findViewById(R.id.zqCityRecommendListItemCoverM));
				mCoverList.add((ImageView) itemView.findViewById(R.id.zqCityRecommendListItemCoverR));

				mTitleList.add((TextView) itemView.findViewById(R.id.zqCityRecommendListItemTitleL));
				mTitleList.add((TextView) itemView.findViewById(R.id.zqCityRecommendListItemTitleM));
				mTitleList.add((TextView) itemView.findViewById(R.id.zqCityRecommendListItemTitleR));

				mAuthorList.add((TextView) itemView.findViewById(R.id.zqCityRecommendListItemAuthorL));
				mAuthorList.add((TextView) itemView.findViewById(R.id.zqCityRecommendListItemAuthorM));
				mAuthorList.add((TextView) itemView.findViewById(R.id.zqCityRecommendListItemAuthorR));
			}

			public void updateData(RecyclerViewData data)
			{
				ArrayList<ZQBookInfo> bookInfoList = data.mBookList;

				int z = 0;

				// Every slot starts INVISIBLE, so a row with fewer than three books keeps the
				// space of its empty slots and the shown slots stay aligned with full rows. A
				// recycled holder also drops its stale books this way.
				for (z = 0; z < mRootList.size(); ++z)
				{
					mRootList.get(z).setVisibility(View.INVISIBLE);
				}

				// z stays below 3 because buildRecyclerViewData puts at most three books in a
				// LAYOUT row.
				for (z = 0; z < bookInfoList.size(); ++z)
				{
					final ZQBookInfo _info = bookInfoList.get(z);
					// The badge is shown when bookType2, turned into a string, equals 2; any other
					// value hides it.
					if ("2".compareToIgnoreCase("" + _info.bookType2) == 0)
					{
						mTypeList.get(z).setVisibility(View.VISIBLE);
						mTypeList.get(z).setBackgroundResource(R.drawable.readshelf_music_type);
					}
					else
					{
						mTypeList.get(z).setVisibility(View.GONE);
					}
					mRootList.get(z).setVisibility(View.VISIBLE);
					// Setting the default cover first keeps a recycled slot from showing the
					// previous book's cover while the async load is pending.
					mCoverList.get(z).setImageBitmap(ZQUtils.getDefaultBookCover());
					ZQUtils.displayImageAsync(_info.logoUrl, mCoverList.get(z),false);
					mTitleList.get(z).setText(_info.name);
					mAuthorList.get(z).setText(_info.author);
					mRootList.get(z).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							handleZQBookClick(_info);
						}
					});
				}
			}
		}

		/**
		 * Banner carousel at list position 0. It cycles automatically and shows a circle
		 * indicator, both wired up in the constructor.
		 */
		protected class RecyclerViewHolder_Header extends RecyclerView.ViewHolder {
			private SimpleSliderLayout simpleSliderLayout;
			private CirclePageIndicator circlePageIndicator;
			public RecyclerViewHolder_Header(View itemView) {
				super(itemView);
				simpleSliderLayout= (SimpleSliderLayout) itemView.findViewById(R.id.simple_slider);
				simpleSliderLayout.setCycling(true);
				simpleSliderLayout.setAutoCycling(true);
				circlePageIndicator= (CirclePageIndicator) itemView.findViewById(R.id.circle_indicator);
				simpleSliderLayout.setViewPagerIndicator(circlePageIndicator);
			}
			public void updateData(){
				// Each bind rebuilds every slide from mCityBannerData, so a new banner reply shows
				// up after notifyDataSetChanged.
				simpleSliderLayout.removeAllSlider();
				for(int i=0;i<mCityBannerData.size();i++){
					final ZQBannerInfo bean=mCityBannerData.get(i);
					// The slide index is captured on each pass of the loop and becomes the _index
					// that handleClickBanner puts into the source tag.
					final int index=i;
					BannerView sliderView = new BannerView(ZQCityRecommendView.this.getContext(),bean.getType());
					ZQUtils.displayImageAsync(bean.getImgUrl(),sliderView.getImageView(),false);
					simpleSliderLayout.addSlider(sliderView);
					sliderView.setOnSliderClickListener(new OnSliderClickListener() {
						@Override
						public void onSliderClick(BaseSliderView slider) {
							handleClickBanner(bean,index);
						}
					});
				}
				// Refreshed after all slides are added, so the indicator follows the new set of
				// slides.
				circlePageIndicator.notifyDataSetChanged();
			}
		}

		protected class RecyclerViewHolder_Book extends RecyclerView.ViewHolder
		{
			private View mItemView;
			private ImageView mType;
			private ImageView mCover;
			private TextView mTitle;
			private TextView mAuthor;
			private TextView mShortInfo;

			public RecyclerViewHolder_Book(View itemView)
			{
				super(itemView);
				mItemView = itemView;
				mType = (ImageView) mItemView.findViewById(R.id.zqCityRecommendListItemType);
				mCover = (ImageView) mItemView.findViewById(R.id.zqCityRecommendListItemCover);
				mTitle = (TextView) mItemView.findViewById(R.id.zqCityRecommendListItemTitle);
				mAuthor = (TextView) mItemView.findViewById(R.id.zqCityRecommendListItemAuthor);
				mShortInfo = (TextView) mItemView.findViewById(R.id.zqCityRecommendListItemShortInfo);
			}

			public void updateData(RecyclerViewData data)
			{
				// BOOK rows always carry exactly one book, added in buildRecyclerViewData.
				final ZQBookInfo bookInfo = data.mBookList.get(0);

				mCover.setImageBitmap(ZQUtils.getDefaultBookCover());
				ZQUtils.displayImageAsync(bookInfo.logoUrl, mCover,false);
				if ("2".compareToIgnoreCase("" + bookInfo.bookType2) == 0)
				{
					mType.setVisibility(View.VISIBLE);
					mType.setBackgroundResource(R.drawable.readshelf_music_type);
				}
				else
				{
					mType.setVisibility(View.GONE);
				}

				mTitle.setText(bookInfo.name);
				mAuthor.setText(bookInfo.author);
				mShortInfo.setText(ZQUtils.getBookDescriptor(bookInfo));
				mItemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						handleZQBookClick(bookInfo);
					}
				});
			}
		}

		protected class RecyclerViewHolder_Column extends RecyclerView.ViewHolder
		{
			private TextView mColumnName;
			private TextView mColumnMore;

			public RecyclerViewHolder_Column(View itemView)
			{
				super(itemView);
				mColumnName = (TextView) itemView.findViewById(R.id.zqCityRecommendColumnName);
				mColumnMore = (TextView) itemView.findViewById(R.id.zqCityRecommendColumnMore);
			}

			public void updateData(RecyclerViewData data)
			{
				final Context context = mContext;
				// The row's column index points into mCityColumnInfo, which the column listener
				// filled before these rows were built.
				final ZQCityColumnInfo columnInfo = mCityColumnInfo.get(data.mColumnIndex);
				mColumnName.setText(columnInfo.columnName);
				mColumnMore.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The network check runs at click time rather than bind time, so a tap
						// made after the connection drops only shows a toast.
						if (!NetWorkUtil.isNetAvailable(context))
						{
							Utils.showToast(mContext, "网络未连接，请检查网络设置！");
							return;
						}
						// Event 34 receives the column id, its first sort id and its name.
						ZQBinder.BinderData bd = new ZQBinder.BinderData().setInt(columnInfo.columnId)
								.setLong(columnInfo.firstSortId).setString(columnInfo.columnName);
						ZQBinder.dispatchPopEvent(context, 34, bd, 0);
					}
				});
			}
		}
	}
}
