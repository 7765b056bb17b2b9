/*
 * Shows the user's reading history in two sections and pages through it from the server, ten
 * records per request. Books whose createTime passes TimeUtil.isEarly with a 30-day interval go to
 * the recent section, and all others go to the earlier section. onCreate builds the adapter, wires
 * the views and triggers onRefresh, which resets to page 1 and calls dispatchQueryIfNeeded.
 * Results arrive in listener callbacks and are posted through mH to transformData, which appends
 * the page and tells both the activity and the adapter whether another page exists. Scrolling onto
 * the footer requests the next page, and tapping a book goes to openBook, which opens the reader
 * or the audio player.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryAudioBookDetailByColumnIdAction;
import com.brarovan.httpsdk.http.face.norsavik.QryReadFootPrintListAction;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import logic.bean.ReadBook;
import logic.bean.ReadBookColumnInfo;
import logic.bean.ReadBookResult;
import logic.hzdracom.reader.bean.AudioBookDetail;
import logic.util.NetWorkUtil;
import logic.util.Utils;

/**
 * Receives refresh gestures from the SwipeRefreshLayout and book taps from both inner adapters
 * through OnOpenBookListener.
 */
public class ReadFootPrintActivity extends ToolBarActivity
	implements SwipeRefreshLayout.OnRefreshListener, OnOpenBookListener
{
	//书籍最近阅读类型
	private static final int RECENT_MONTH_READ_ID = 0;
	//书籍更早阅读类型
	private static final int MORE_EARLY_READ_ID = 1;
	//根据服务器返回的数据，切分日期的相隔天数
	private static final int INTERVAL_DAYS = 30;
	//服务器数据类型
	private static final int BOOK_MARK_TYPE = 1;
	//加载更多的状态标识
	private boolean isLoadEnable = false;
	/**
	 * Activity-side gate for scroll-triggered paging, separate from the adapter's own footer flag;
	 * loadMore clears it at once so further scroll events cannot send a second request before the
	 * current one answers.
	 */
	private RecyclerView mRecyclerView;
	//刷新控件
	private SwipeRefreshLayout mSwipeRefreshLayout;

	//适配器
	private ReadFootPrintAdapter mReadFootPrintAdapter;

	/**
	 * Kept so anonymous listeners and handlers can reach the activity as a Context.
	 */
	private Context mContext;

	//当前请求数据的页码
	private int mPageNum = 1;
	//服务器返回的总页码数
	private int mTotalPage = 1;
	//每页请求的数据条数
	private static final int PAGE_NUM = 10;
	/**
	 * Last visible position recorded by getLastPosition when paging was triggered;
	 * notifyLoadMoreFinish later removes the footer at this index.
	 */
	private int loadMorePosition;

	//阅读数据
	private ReadBookColumnInfo mRecentMonthInfo;
	/**
	 * Both column objects are created once in onRefresh and reused, so their lists are cleared
	 * rather than replaced on later refreshes.
	 */
	private ReadBookColumnInfo mMoreEarlyInfo;
	/**
	 * Holds the two columns in the order recent first, earlier second, which ReadFootPrintAdapter
	 * relies on because it treats position 0 as the recent section.
	 */
	private List<ReadBookColumnInfo> mColumnList;
	/**
	 * Accumulates books across pages and is only emptied by onRefresh.
	 */
	private List<ReadBook> mRecentMonthList;
	private List<ReadBook> mMoreEarlyList;

	/**
	 * Created with the activity, so every Runnable posted from a request callback runs on the main
	 * thread and may touch views.
	 */
	private Handler mH = new Handler();


	public void setLoadEnable(boolean loadEnable)
	{
		isLoadEnable = loadEnable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initData must run before initView, because initView attaches the adapter that initData
		// creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_foot_print);
		initData();
		initView();
		// Deferred through post so the spinner is set after the layout is attached and the first
		// request starts automatically.
		startSwipe();
	}

	/**
	 * 初始化数据资源
	 */
	private void initData()
	{
		mContext = this;
		mColumnList = new ArrayList<>(2);
		mRecentMonthList = new ArrayList<>();
		mMoreEarlyList = new ArrayList<>();
		mReadFootPrintAdapter = new ReadFootPrintAdapter(this);
		mReadFootPrintAdapter.setRecentReadListener(this);
		mReadFootPrintAdapter.setMoreEarlyListener(this);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView()
	{
		initToolBar(R.string.zq_account_read_footprint);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mReadFootPrintAdapter);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// Three conditions must all hold before another page is requested: paging is
				// enabled, the list is scrolling down, and the last adapter item (the footer while
				// it is shown) is visible.
				if (isLoadEnable)
				{
					if (dy > 0)
					{
						int lastVisiblePosition = getLastPosition();
						if (lastVisiblePosition + 1 == mReadFootPrintAdapter.getItemCount())
						{
							loadMore();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the last visible adapter position and also stores it in loadMorePosition; a layout
	 * manager other than LinearLayoutManager falls back to the last item index.
	 */
	private int getLastPosition()
	{
		RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
		int lastVisiblePosition;
		if (layoutManager instanceof LinearLayoutManager)
		{
			lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else
		{
			lastVisiblePosition = layoutManager.getItemCount() - 1;
		}
		loadMorePosition = lastVisiblePosition;
		return lastVisiblePosition;
	}


	private void startSwipe()
	{
		mSwipeRefreshLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 设置刷新的旋转动画
				mSwipeRefreshLayout.setRefreshing(true);
				// 手动调用刷新方法刷新数据
				onRefresh();
			}
		});
	}

	/**
	 * 请求服务器
	 */
	private void dispatchQueryIfNeeded()
	{
		// Sends a request only when the network is available, a phone number is set and user_id is
		// positive; otherwise it falls through to onQueryFailed at once, so the spinner still
		// stops.
		Context context = mContext;
		if (NetWorkUtil.isNetAvailable(context) &&
			Util.isNotEmpty(ActionConstant.phone_number)) //网络已连接且已登录
		{
			if (ActionConstant.user_id > 0)  //是登录状态
			{
				// Requests page mPageNum with PAGE_NUM records per page and type BOOK_MARK_TYPE
				// for the account's phone number.
				QryReadFootPrintListAction action =
					new QryReadFootPrintListAction(
						context,
						ActionConstant.phone_number,
						0L,
						mPageNum, PAGE_NUM,
						BOOK_MARK_TYPE,
						new ActionListenerStub()
						{
							@Override
							public void OK(Object data)
							{
								// A null result is treated the same as an error response.
								final ReadBookResult result = (ReadBookResult) data;
								if (result != null)
								{
									mH.post(new Runnable()
									{
										@Override
										public void run()
										{
											// mTotalPage must be updated before transformData,
											// which compares it with mPageNum to decide whether
											// paging continues.
											mTotalPage = result.getTotalPage();
											transformData(result);
										}
									});

								} else
								{
									mH.post(new Runnable()
									{
										@Override
										public void run()
										{
											onQueryFailed();
										}
									});
								}
							}

							@Override
							public void ERROR(int resultCode, String message)
							{
								mH.post(new Runnable()
								{
									@Override
									public void run()
									{
										onQueryFailed();
									}
								});
							}

							@Override
							public void HTTPERROR(int statusCode)
							{
								mH.post(new Runnable()
								{
									@Override
									public void run()
									{
										onQueryFailed();
									}
								});
							}
						});
				ZQThreadDispatcher.dispatch(action);
				return;
			}
		}
		onQueryFailed();
	}

	private void onQueryFailed()
	{
		mSwipeRefreshLayout.setRefreshing(false);
		// After a failed page 3, mPageNum goes back to 2 and paging is re-enabled, so the next
		// scroll retries page 3; a failed first page only stops the spinner.
		if (mPageNum > 1)
		{
			mPageNum--;
			setLoadEnable(true);
		}
	}

	/**
	 * 根据返回的阅读数据进行分类
	 */
	private void transformData(final ReadBookResult readBookResult)
	{
		// An empty or missing page stops the spinner and turns paging off without touching the
		// existing columns.
		if (readBookResult.getReadBookInfos() != null &&
			readBookResult.getReadBookInfos().size() != 0 &&
			!readBookResult.getReadBookInfos().isEmpty())
		{
			// On the first page the column list is rebuilt so the adapter sees exactly the two
			// columns in their fixed order.
			if (mPageNum == 1)
			{
				mColumnList.clear();
				mColumnList.add(mRecentMonthInfo);
				mColumnList.add(mMoreEarlyInfo);
			}
			List<ReadBook> readBookList = readBookResult.getReadBookInfos();
			int length = readBookList.size();
			for (int i = 0; i < length; i++)
			{
				ReadBook readBook = readBookList.get(i);
				// Null entries are skipped; every other book lands in exactly one of the two
				// lists.
				if (readBook != null)
				{
					if (TimeUtil.isEarly(INTERVAL_DAYS, readBook.createTime))
					{
						mRecentMonthList.add(readBook);
					} else
					{
						mMoreEarlyList.add(readBook);
					}
				}
			}
			mRecentMonthInfo.setReadBookInfos(mRecentMonthList);
			mMoreEarlyInfo.setReadBookInfos(mMoreEarlyList);
			mReadFootPrintAdapter.setColumns(mColumnList);
			mSwipeRefreshLayout.setRefreshing(false);
			// For example, with totalPage 3, page 2 keeps paging on and page 3 turns it off.
			if (mPageNum < mTotalPage)
			{
				notifyLoadMoreFinish(true);
			} else
			{
				notifyLoadMoreFinish(false);
			}
		} else
		{
			mSwipeRefreshLayout.setRefreshing(false);
			notifyLoadMoreFinish(false);
		}

	}

	/**
	 * 通知适配器加载完毕
	 * @param enable	标识适配器是否有加载更多的功能
	 */
	private void notifyLoadMoreFinish(boolean enable)
	{
		// Updates the activity's scroll gate first, then redraws with the adapter's footer still
		// counted.
		setLoadEnable(enable);
		mReadFootPrintAdapter.notifyDataSetChanged();
		if (!enable)
		{
			// After a later page, the footer stays on screen for one second before it is removed
			// at loadMorePosition; on the first page it is simply hidden.
			if (mPageNum != 1)
			{
				mH.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mReadFootPrintAdapter.setLoadEnable(false);
						mReadFootPrintAdapter.notifyItemRemoved(loadMorePosition);
					}
				}, 1000);
			} else
			{
				mReadFootPrintAdapter.setLoadEnable(false);
			}

		}
	}

	@Override
	public void onRefresh()
	{
		// Resets paging and empties both sections before the new first page is requested, so
		// results from earlier pages are not merged with the fresh ones.
		mPageNum = 1;
		if (mRecentMonthInfo == null)
		{
			mRecentMonthInfo = new ReadBookColumnInfo(RECENT_MONTH_READ_ID);
		} else
		{
			mRecentMonthInfo.getReadBookInfos().clear();
		}
		if (mMoreEarlyInfo == null)
		{
			mMoreEarlyInfo = new ReadBookColumnInfo(MORE_EARLY_READ_ID);
		} else
		{
			mMoreEarlyInfo.getReadBookInfos().clear();
		}
		mRecentMonthList.clear();
		mMoreEarlyList.clear();

		// Shows the footer while the first page loads; transformData or notifyLoadMoreFinish hides
		// it again when no further page exists.
		mReadFootPrintAdapter.setLoadEnable(true);
		dispatchQueryIfNeeded();
	}

	private void loadMore()
	{
		// The page number is advanced before the request; onQueryFailed steps it back if the
		// request fails.
		mPageNum++;
		setLoadEnable(false);
		mReadFootPrintAdapter.setLoadEnable(true);
		dispatchQueryIfNeeded();
	}

	@Override
	public void openBook(ReadBook readBook)
	{
		Context context = mContext;
		// Every book type except audio needs a network here before anything opens.
		if (2 == readBook.bookType2 || checkWhetherThisBookIsAvailable())    // 书籍是否可用
		{
			// bookType2: 2 有声书, 1/3/4 其他书籍类型
			if (2 == readBook.bookType2)
			{
				readAudioBook(readBook);
			} else
			{
				ZQBookInfo bookInfo = new ZQBookInfo();
				bookInfo.bookId = readBook.bookId;
				bookInfo.name = readBook.name;
				if (1 == readBook.bookType2)
				{
					BaseReaderActivity.openReader(
						context, readBook.bookId, readBook.name,
						"1",
						"", true, bookInfo);
				} else if (3 == readBook.bookType2)
				{
					BaseReaderActivity.openReader(
						context, readBook.bookId, readBook.name,
						"3",
						"", true, bookInfo);
				} else if (4 == readBook.bookType2)
				{
					BaseReaderActivity.openReader(
						context, readBook.bookId, readBook.name,
						"6",
						"", true, bookInfo);
				} else if (TextUtils.isEmpty(readBook.getContentType()) || String.valueOf(
					readBook.getContentType()).equals("0"))
				{
					BaseReaderActivity.openReader(
						context, readBook.bookId, readBook.name,
						"10",
						"", true, bookInfo);
				}
			}
		}
	}

	/**
	 * Builds the player's detail object from the history record alone, so a downloaded audio book
	 * can be played without a server call.
	 */
	private void readLocalAudioBook(ReadBook readBook)
	{
		AudioBookDetail bookDetail = new AudioBookDetail();
		bookDetail.status = 4;
		bookDetail.cover = readBook.logoUrl;
		bookDetail.bookName = readBook.name;
		bookDetail.authorName = readBook.author;
		PlayerActivity.start(mContext, readBook.bookId, bookDetail, 0);
	}

	private void readAudioBook(ReadBook readBook)
	{
		// Offline, playback is possible only from files already downloaded for this bookId, and a
		// toast is shown if there are none; online, the full detail is fetched first and the
		// player opens in the callback.
		if (!NetUtil.isNetworkConnected(mContext))
		{
			if (!AudioBookDownLoadService.isDownloadFiles(mContext, readBook.bookId))
			{
				Utils.showToast(mContext, "没有下载的本地文件");
				return;
			} else
			{
				readLocalAudioBook(readBook);
			}
		} else
		{
			ZQThreadDispatcher.dispatch(new QryAudioBookDetailByColumnIdAction(
				mContext,
				readBook.bookId,
				new AudioInfoActionListener(readBook.bookId)));
		}
	}

	/**
	 * Carries the bookId into the callback because the response only supplies the detail object;
	 * every outcome is posted to the main thread.
	 */
	private class AudioInfoActionListener implements ActionListener
	{
		public AudioInfoActionListener(String bookId)
		{
			this.bookId = bookId;
		}

		private String bookId;

		@Override
		public void OK(Object data)
		{
			final AudioBookDetail audioBookinfo = (AudioBookDetail) data;
			mH.post(new Runnable()
			{
				@Override
				public void run()
				{
					PlayerActivity.start(mContext, bookId, audioBookinfo, 0);
				}
			});
		}

		@Override
		public void ERROR(int resultCode, String message)
		{
			mH.post(new Runnable()
			{
				@Override
				public void run()
				{
					Utils.showToast(mContext, "获取有声书籍的详细信息出错");
				}
			});
		}

		@Override
		public void HTTPERROR(int statusCode)
		{
			mH.post(new Runnable()
			{
				@Override
				public void run()
				{
					Utils.showToast(mContext, "获取有声书籍的详细信息出错");
				}
			});
		}
	}

	/**
	 * 检查是否有网络
	 */
	private boolean checkWhetherThisBookIsAvailable()
	{
		// Shows a toast and returns false when the network is unavailable, and returns true
		// otherwise.
		Context context = mContext;
		boolean canRead = false;
		if (!NetWorkUtil.isNetAvailable(context))
		{
			Utils.showToast(context, "网络未连接，请检查网络设置！");
		} else
		{
			canRead = true;
		}
		return canRead;
	}

	@Override
	protected void onDestroy()
	{
		if (mH != null)
		{
			// Drops queued request results and the delayed footer removal so none of them run
			// against the views after the activity is destroyed.
			mH.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
