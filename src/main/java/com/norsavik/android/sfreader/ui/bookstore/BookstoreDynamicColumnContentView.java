/*
 * Shows one column's news items as a paged vertical list and loads them from the network, ten per
 * page. Construction inflates the layout, registers this view as the RefreshRecyclerView's refresh
 * listener and queues handler message 0 to start the swipe. Swipe refresh resets to page 1 and
 * load-more moves to the next page; both go through dispatchQueryIfNeeded, whose success callback
 * posts to mH before it touches mDynamicColumnDataList or the paging fields. A failed query ends
 * both spinners, shows a toast and retries through message 3 a minute later, and the timer is held
 * back while the view is detached. Tapping an item stores it and dispatches a pop event chosen by
 * its body form.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseNewsListByColumnIdAction;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;

import logic.util.NetWorkUtil;
import logic.util.Utils;

public class BookstoreDynamicColumnContentView extends FrameLayout implements RefreshRecyclerView.RefreshListener
{
	/**
	 * One-based page last requested, which the response's currentPage overwrites.
	 */
	int						mCurrentDynamicColumnContentPage	= 1;

	/**
	 * Page count from the last successful response; it starts at 1, so load-more stays off until a
	 * response reports more pages.
	 */
	int						mTotalDynamicColumnContentPages		= 1;

	String					mColumnId;

	/**
	 * Backing list for the adapter; pages are appended in arrival order and only onSwipeRefresh
	 * empties it.
	 */
	ArrayList<NewEnterpriseInfo.NewEnterpriseColumn>		mDynamicColumnDataList	= new ArrayList<NewEnterpriseInfo.NewEnterpriseColumn>();

	BookstoreDynamicColumnDataAdapter						mDynamicColumnDataAdapter;

	RefreshRecyclerView		mRefreshRecylerView;

	Context					mContext;

	/**
	 * Set when a retry is owed after a failure; it survives detachment so onAttachedToWindow can
	 * queue the retry again.
	 */
	boolean					mRetryPending;

	/**
	 * The constructor is private, so instances come only from this factory.
	 */
	public static BookstoreDynamicColumnContentView newBookstoreDynamicColumnContentView(Context context,String columnId)
	{
		return new BookstoreDynamicColumnContentView(context,columnId);
	}

	private BookstoreDynamicColumnContentView(Context context,String columnId)
	{
		super(context);
		mContext = context;
		mColumnId = columnId;
		buildLayoutTree(context);
	}

	private void buildLayoutTree(Context context)
	{
		View rootview = View.inflate(context,R.layout.channel_detail_layout,null);

		FrameLayout.LayoutParams rootViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		addView(rootview,rootViewLp);

		mRefreshRecylerView = (RefreshRecyclerView) (this.findViewById(R.id.recycler_view));
		mDynamicColumnDataAdapter = new BookstoreDynamicColumnDataAdapter();
		mRefreshRecylerView.setLayoutManager(new LinearLayoutManager(context));
		mRefreshRecylerView.setRefreshListener(this);
		mRefreshRecylerView.enableSwipeRefresh(false);
		mRefreshRecylerView.setAdapter(mDynamicColumnDataAdapter);
		// mH is an instance field initialised before the constructor body runs, so it already
		// exists here; the message makes startSwipeAfterViewCreate run on a later turn of the
		// handler's looper instead of during construction.
		mH.sendEmptyMessage(0);
	}

	public void handleEvent(int nEvent,ZQBinder.BinderData data)
	{
		// Event 14 is the only event acted on; all others are ignored.
		if(14 == nEvent)
		{
			handleInitData(data);
		}
	}

	/**
	 * Hook with an empty body here; event 14 reaches it.
	 */
	protected void handleInitData(ZQBinder.BinderData data)
	{
	}

	@Override
	public void onSwipeRefresh()
	{
		// Clearing before the query leaves the list empty until page 1 arrives, and a failed
		// refresh leaves it empty.
		mDynamicColumnDataList.clear();
		mTotalDynamicColumnContentPages = 1;
		mCurrentDynamicColumnContentPage = 1;
		dispatchQueryIfNeeded();
	}

	@Override
	public void onLoadMore()
	{
		Context context = mContext;
		// Requests the next page only when the server reported more pages and the network is up;
		// e.g. total 3 with current 2 asks for page 3, while total 3 with current 3 ends the
		// load-more spinner with false.
		if(mTotalDynamicColumnContentPages > mCurrentDynamicColumnContentPage && NetWorkUtil.isNetAvailable(context))
		{
			// Incremented before the request, so if it fails the retry from message 3 asks for
			// this same incremented page.
			mCurrentDynamicColumnContentPage++;
			dispatchQueryIfNeeded();
		}
		else
		{
			mRefreshRecylerView.notifyLoadMoreFinish(mTotalDynamicColumnContentPages > mCurrentDynamicColumnContentPage);
		}
	}

	protected void dispatchQueryIfNeeded()
	{
		Context context = mContext;

		// The page number is sent as a string, the page size is fixed at "10", and the listener
		// below receives the outcome.
		QryEnterpriseNewsListByColumnIdAction dynamicColumnContentAction = new QryEnterpriseNewsListByColumnIdAction(context,ActionConstant.phone_number,"" + mCurrentDynamicColumnContentPage,"10",mColumnId,From_tag_enum.INFORMATION,new ActionListenerStub()
		{
			@Override
			public void OK(final Object obj)
			{
				// Results are applied on mH's thread, so the list and paging fields change only
				// there.
				mH.post(new Runnable()
				{
					@Override
					public void run()
					{
						NewEnterpriseInfo dynamicColumnContentResponse = (NewEnterpriseInfo) obj;

						mDynamicColumnDataList.addAll(dynamicColumnContentResponse.list);
						buildRecyclerData();

						// The server's page numbers replace the local ones, so paging follows what
						// was actually returned.
						mCurrentDynamicColumnContentPage = dynamicColumnContentResponse.currentPage;
						mTotalDynamicColumnContentPages = dynamicColumnContentResponse.totalPage;
						// Page 1 means a refresh was answered: the swipe ends and load-more is
						// enabled only if more pages exist, e.g. totalPage 4 enables it and
						// totalPage 1 leaves it off; later pages end the load-more spinner with
						// the same more-pages flag.
						if(1 == mCurrentDynamicColumnContentPage)
						{
							mRefreshRecylerView.notifySwipeFinish();
							mRefreshRecylerView.setLoadEnable(mTotalDynamicColumnContentPages > mCurrentDynamicColumnContentPage);
						}
						else
						{
							mRefreshRecylerView.notifyLoadMoreFinish(mTotalDynamicColumnContentPages > mCurrentDynamicColumnContentPage);
						}
					}
				});
			}

			@Override
			public void ERROR(int resultCode,String message)
			{
				ToastUserOfNetworkError();
			}

			@Override
			public void HTTPERROR(int statusCode)
			{
				ToastUserOfNetworkError();
			}
		});

		// Hands the action to ZQThreadDispatcher; the result arrives only through the listener
		// above.
		ZQThreadDispatcher.dispatch(dynamicColumnContentAction);
	}

	/**
	 * Shared failure path for ERROR and HTTPERROR; all of its work is posted to mH.
	 */
	protected void ToastUserOfNetworkError()
	{
		mH.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Both spinners are ended because the failure may belong to either a refresh or a
				// load-more; passing true keeps load-more enabled.
				mRefreshRecylerView.notifySwipeFinish();
				mRefreshRecylerView.notifyLoadMoreFinish(true);

				ToastUtil.showToast(mContext,R.string.conection_unavailable);

				// retry the query after one minute
				mRetryPending = true;
				// A null window token means the view is detached; then only the flag is set, and
				// onAttachedToWindow schedules the delay later.
				if(getWindowToken() != null)
				{
					// The delay is 1 * 60 * 1000 = 60000 ms.
					mH.sendEmptyMessageDelayed(3,1 * 60 * 1000);
				}
			}
		});
	}

	protected void buildRecyclerData()
	{
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Queues the one-minute retry again after reattaching; the hasMessages check keeps two
		// retries from being queued at once.
		if(mRetryPending && !mH.hasMessages(3))
		{
			mH.sendEmptyMessageDelayed(3,1 * 60 * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Drops a queued retry while the view is off screen; mRetryPending stays true, so the
		// retry returns on reattach.
		mH.removeMessages(3);
		super.onDetachedFromWindow();
	}

	/**
	 * Message 0 starts the initial swipe; message 3 clears the pending flag and reruns the query
	 * for the current page. The no-argument Handler binds to the looper of the thread that
	 * constructs the view.
	 */
	protected Handler	mH	= new Handler()
							{
								public void handleMessage(Message msg)
								{
									int nMessageId = msg.what;
									if(0 == nMessageId)
									{
										mRefreshRecylerView.startSwipeAfterViewCreate();
									}
									else if(3 == nMessageId)
									{
										mRetryPending = false;
										dispatchQueryIfNeeded();
									}
								}
							};

	/**
	 * Single view type; each row reads straight from mDynamicColumnDataList by position.
	 */
	protected class BookstoreDynamicColumnDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder
		{
			View		mItemView;

			ImageView	mIvImage;

			TextView	mTvTitle;

			TextView	mTvSource;

			TextView	mTvTime;

			ImageView	mIvMask;

			TextView	mTvIntroduce;

			public RecyclerViewHolder_Data(View itemView)
			{
				super(itemView);
				mItemView = itemView;
				mIvImage = (ImageView) itemView.findViewById(R.id.information_layout_rlay_cover_iv);
				mTvTitle = (TextView) (itemView.findViewById(R.id.information_layout_rlay_title_tv));
				mTvSource = (TextView) (itemView.findViewById(R.id.information_layout_rlay_type_tv));
				mTvTime = (TextView) (itemView.findViewById(R.id.information_layout_rlay_time_tv));
				mIvMask = (ImageView) itemView.findViewById(R.id.information_layout_rlay_cover_iv_mask);
				mTvIntroduce = (TextView) (itemView.findViewById(R.id.information_layout_rlay_introduce_tv));

			}

			public void updateData(final NewEnterpriseInfo.NewEnterpriseColumn columnInfo)
			{
				Context context = mContext;

				// The listener is replaced on every bind, so a tap on a recycled holder opens the
				// item it shows now.
				mItemView.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						gotoNewsDetailPage(columnInfo);
					}
				});
				// The mask overlay appears only for body form "2", the same value
				// gotoNewsDetailPage routes to the video event.
				if(!TextUtils.isEmpty(columnInfo.bodyForms) && columnInfo.bodyForms.equals("2")) // 视频
				{
					mIvMask.setVisibility(View.VISIBLE);
				}
				else
				{
					mIvMask.setVisibility(View.GONE);
				}
				if(TextUtils.isEmpty(columnInfo.title))
				{
					// Fixed placeholder text for an empty or null title.
					mTvTitle.setText("空标题");
				}
				else
				{
					mTvTitle.setText(columnInfo.title);
				}
				// Resets the cover to the default first so a recycled holder never shows the
				// previous item's picture; the default stays when picUrl is empty.
				mIvImage.setImageBitmap(ZQUtils.getDefaultBookCover());
				if(Utils.isEmpty(columnInfo.source))
				{
					mTvSource.setVisibility(View.GONE);
				}
				else
				{
					mTvSource.setVisibility(View.VISIBLE);
					mTvSource.setText("来源: " + columnInfo.source);
				}
				if(TextUtils.isEmpty(columnInfo.publicTime))
				{
					mTvTime.setText("00:00:00");
				}
				else
				{
					// publicTime is parsed to a Date, and its epoch milliseconds go to
					// Utils.getTimeByDuration; an empty time shows the fixed zero clock above
					// instead.
					mTvTime.setText(Utils.getTimeByDuration(Utils.getStringtoDate(columnInfo.publicTime).getTime()));
				}

				if(Utils.isEmpty(columnInfo.shortDesc))
				{
					mTvIntroduce.setVisibility(View.GONE);
				}
				else
				{
					mTvIntroduce.setVisibility(View.VISIBLE);
					mTvIntroduce.setText(columnInfo.shortDesc);
				}
				if(Util.isNotEmpty(columnInfo.picUrl))
				{
					mIvImage.setVisibility(View.VISIBLE);
					// The URL's "fileDown.do" segment is rewritten to "downFile.do" before the
					// asynchronous load into the cover view.
					ZQUtils.displayImageAsync(columnInfo.picUrl.replace("fileDown.do","downFile.do"),mIvImage,false);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
		{
			Context context = mContext;
			View itemView = LayoutInflater.from(context).inflate(R.layout.information_layout,parent,false);

			return new RecyclerViewHolder_Data(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,int position)
		{
			// Position indexes the shared list directly, so list order is display order.
			NewEnterpriseInfo.NewEnterpriseColumn columnInfo = mDynamicColumnDataList.get(position);

			RecyclerViewHolder_Data recyclerViewHolder_Data = (RecyclerViewHolder_Data) holder;
			recyclerViewHolder_Data.updateData(columnInfo);
		}

		@Override
		public int getItemCount()
		{
			return mDynamicColumnDataList.size();
		}
	}

	/**
	 * Saves the item through ZQUtils.setClubEnterpriseColumnInfo before routing: body form "2"
	 * dispatches pop event 60 carrying the video object, and any other value dispatches pop event
	 * 42 carrying newsId as a string.
	 */
	void gotoNewsDetailPage(NewEnterpriseInfo.NewEnterpriseColumn columnInfo)
	{
		ZQUtils.setClubEnterpriseColumnInfo(columnInfo);

		if("2".equals(columnInfo.bodyForms))
		{
			ZQBinder.dispatchPopEvent(mContext,60,new ZQBinder.BinderData().setObject(columnInfo.video),0);
		}
		else
		{
			ZQBinder.dispatchPopEvent(mContext,42,new ZQBinder.BinderData().setString("" + columnInfo.newsId),0);
		}

	}

}
