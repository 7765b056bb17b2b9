/*
 * Shows a paged list of enterprise journal entries in a refreshable RecyclerView and opens a
 * detail screen when an entry is tapped. The constructor sends message 0, and the handler then
 * starts the first swipe refresh. Both onSwipeRefresh and onLoadMore end in dispatchQueryIfNeeded.
 * Its listener appends results to mInternalPublishDataList, which the nested adapter reads row by
 * row. Listener callbacks are posted to mH, so the list and page counters change on the handler's
 * thread. After a failed request, message 3 sends the query again 60 seconds later, and attach and
 * detach hold that retry back while the view is off the window.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.norsavik.android.sfreader.widget.StarRankView;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQClubInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseJournalAction;

import java.util.ArrayList;

import logic.util.NetWorkUtil;
import logic.util.Utils;

public class BookstoreInternalPublishContentView extends FrameLayout implements RefreshRecyclerView.RefreshListener {
    Context mContext;

    RefreshRecyclerView mRefreshRecylerView;
    BookstoreInternalPublishDataAdapter mInternalPublishDataAdapter;

    /**
     * Page last requested or last reported by the server, starting at 1. It decides whether a
     * response or error closes the swipe refresh (page 1) or the load-more footer (later pages).
     */
    int mCurrentInternalPublishContentPage = 1;
    /**
     * Total page count from the last response. It starts at 1, so onLoadMore fetches nothing until
     * a response reports more pages.
     */
    int mTotalInternalPublishContentPages = 1;
    ArrayList<ZQBookInfo> mInternalPublishDataList = new ArrayList<ZQBookInfo>();
    /**
     * Set when a retry fell due while the view was off the window. onAttachedToWindow turns it
     * into one delayed message 3.
     */
    private boolean mRetryPending = false;

    /**
     * Message 0 starts the initial refresh once the constructor has returned. Message 3 is the
     * 60-second retry of the current page.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRefreshRecylerView.startSwipeAfterViewCreate();
                    break;
                case 3:
                    dispatchQueryIfNeeded();
                    break;
            }
        }
    };

    public static BookstoreInternalPublishContentView newBookstoreInternalPublishContentView(Context context) {
        return new BookstoreInternalPublishContentView(context);
    }

    private BookstoreInternalPublishContentView(Context context) {
        super(context);

        mContext = context;
        buildLayoutTree(context);
    }

    private void buildLayoutTree(Context context) {
        View view = View.inflate(context, R.layout.zq_city_internal_publish_layout, null);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mRefreshRecylerView = (RefreshRecyclerView) findViewById(R.id.bookStoreInternalPublishRecyclerView);
        mInternalPublishDataAdapter = new BookstoreInternalPublishDataAdapter();

        mRefreshRecylerView.setLayoutManager(new LinearLayoutManager(context));
        mRefreshRecylerView.setRefreshListener(this);
        mRefreshRecylerView.enableSwipeRefresh(false);
        mRefreshRecylerView.setAdapter(mInternalPublishDataAdapter);

        // Sent rather than called directly, so the swipe starts on a later pass of the looper
        // instead of inside the constructor.
        mH.sendEmptyMessage(0);
    }

    /**
     * Only event 14 is handled; every other event number is ignored.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        switch (nEvent) {
            case 14:
                handleInitData((Intent) data.getObject());
                break;
        }
    }

    /**
     * The cast requires mContext to be an AppCompatActivity and throws ClassCastException
     * otherwise. The toolbar title comes from the intent's "title" extra.
     */
    protected void handleInitData(Intent intent) {
        // 初始化二级标题
        ZQUtils.buildToolBar((AppCompatActivity) mContext, intent.getStringExtra("title"));
    }

    @Override
    public void onSwipeRefresh() {
        // Starts over from page 1. Old items are dropped before the new first page arrives, and
        // the total is reset so load-more refuses to fetch until the response reports more pages.
        mInternalPublishDataList.clear();
        mTotalInternalPublishContentPages = 1;
        mCurrentInternalPublishContentPage = 1;
        dispatchQueryIfNeeded();
    }

    @Override
    public void onLoadMore() {
        // When no further page exists or the network is down, the footer is closed at once. Its
        // argument still reports whether pages remain, so with 2 of 5 pages loaded and no network
        // it passes true.
        if (mTotalInternalPublishContentPages <= mCurrentInternalPublishContentPage || !NetWorkUtil.isNetAvailable(mContext)) {
            mRefreshRecylerView.notifyLoadMoreFinish(mTotalInternalPublishContentPages > mCurrentInternalPublishContentPage);
            return;
        }

        // The counter moves forward before the request. A failure leaves it there, so the timed
        // retry asks for the same page again.
        mCurrentInternalPublishContentPage++;
        dispatchQueryIfNeeded();
    }

    protected void dispatchQueryIfNeeded() {
        // Requests page mCurrentInternalPublishContentPage with 10 items per page, both passed as
        // strings. The response arrives on QueryInternalPublishListener.
        ZQThreadDispatcher.dispatch(new QryEnterpriseJournalAction(mContext, ActionConstant.phone_number, "" + mCurrentInternalPublishContentPage, "" + 10, From_tag_enum.MAGAZINE, new QueryInternalPublishListener()));
    }

    protected class QueryInternalPublishListener extends ActionListenerStub {
        @Override
        public void OK(final Object obj) {
            // Posted to mH, so the list and the RecyclerView are changed on the handler's thread
            // rather than the callback's.
            mH.post(new Runnable() {
                @Override
                public void run() {
                    // Any result that is not a ZQClubInfo is ignored. The server's page numbers
                    // replace the local counters: with currentPage "2" and totalPage "5", the
                    // footer is closed with true because pages remain.
                    if (obj != null && obj instanceof ZQClubInfo) {

                        ZQClubInfo iopInfos = (ZQClubInfo) obj;
                        //添加到列表中
                        mInternalPublishDataList.addAll(iopInfos.bookinfos);
                        mCurrentInternalPublishContentPage = Integer.parseInt(iopInfos.currentPage);
                        mTotalInternalPublishContentPages = Integer.parseInt(iopInfos.totalPage);

                        // Page 1 ends a swipe refresh and turns load-more on only if more pages
                        // exist; later pages end a load-more.
                        if (1 == mCurrentInternalPublishContentPage) {
                            mRefreshRecylerView.notifySwipeFinish();
                            mRefreshRecylerView.setLoadEnable((mTotalInternalPublishContentPages <= mCurrentInternalPublishContentPage) ? false : true);
                        } else {
                            mRefreshRecylerView.notifyLoadMoreFinish((mTotalInternalPublishContentPages <= mCurrentInternalPublishContentPage) ? false : true);
                        }
                    }
                }
            });
        }

        @Override
        public void ERROR(int errorCode, String message) {
            ToastUserOfNetworkError();
        }

        @Override
        public void HTTPERROR(int status) {
            ToastUserOfNetworkError();
        }
    }

    /**
     * Without a network only a toast is shown. Otherwise a null or empty type on the book is set
     * to "3" in place, and the book and the MAGAZINE tag value are dispatched as event 44.
     */
    protected void gotoInternalPublishDetail(ZQBookInfo zqBookInfo) {
        if (!NetWorkUtil.isNetAvailable(mContext)) {
            Utils.showToast(mContext, "网络未连接，请检查网络设置！");
        } else {
            if (zqBookInfo.type == null || zqBookInfo.type.isEmpty()) {
                zqBookInfo.type = "3";
            }

            ZQBinder.dispatchPopEvent(mContext, 44, new ZQBinder.BinderData().setObject(zqBookInfo).setString(From_tag_enum.MAGAZINE.getValue()), 0);
        }
    }

    /**
     * Binds one row per entry of mInternalPublishDataList, in list order, and routes row taps to
     * gotoInternalPublishDetail.
     */
    protected class BookstoreInternalPublishDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.zq_city_recommend_list_item_list_item, parent, false);
            return new RecyclerViewHolder_Data(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ZQBookInfo zqBookInfo = mInternalPublishDataList.get(position);
            RecyclerViewHolder_Data vh = (RecyclerViewHolder_Data) holder;
            vh.updateData(zqBookInfo);
        }

        @Override
        public int getItemCount() {
            return mInternalPublishDataList.size();
        }

        protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder {

            View mItemView;
            ImageView mIvType;
            ImageView mIvCover;
            TextView mTvTitle;
            TextView mTvAuthor;
            TextView mTvShortInfo;
            TextView mTvBookRateScore;
            TextView mTvBookPopularity;
            StarRankView mSrRankView;


            public RecyclerViewHolder_Data(View itemView) {
                super(itemView);

                mItemView = itemView;

                mIvType = (ImageView) itemView.findViewById(R.id.zqCityRecommendListItemType);
                mIvCover = (ImageView) itemView.findViewById(R.id.zqCityRecommendListItemCover);
                mTvTitle = (TextView) itemView.findViewById(R.id.zqCityRecommendListItemTitle);
                mTvAuthor = (TextView) itemView.findViewById(R.id.zqCityRecommendListItemAuthor);
                mTvShortInfo = (TextView) itemView.findViewById(R.id.zqCityRecommendListItemShortInfo);
                mTvBookRateScore = (TextView) itemView.findViewById(R.id.zqBookInfoBookRateScore);
                mTvBookPopularity = (TextView) itemView.findViewById(R.id.zqBookInfoBookPopularity);
                mSrRankView = (StarRankView) itemView.findViewById(R.id.zqBookInfoBookRate);
            }

            /**
             * Sets every field on each bind because holders are reused for different books;
             * otherwise a stale click target, cover or tag would remain.
             */
            public void updateData(final ZQBookInfo info) {
                mItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoInternalPublishDetail(info);
                    }
                });


                // 图书封面
                mIvCover.setImageBitmap(ZQUtils.getDefaultBookCover());
                // The default cover is set first, so a recycled row does not show the previous
                // book's image while this one loads.
                ZQUtils.displayImageAsync(info.logoUrl, mIvCover, false);

                // 有声书标记
                if (0 == "2".compareToIgnoreCase("" + info.bookType2)) {
                    // The audio tag shows only when bookType2 reads "2", ignoring case. A null
                    // bookType2 becomes "null" through concatenation and hides the tag.
                    mIvType.setVisibility(View.VISIBLE);
                    mIvType.setBackgroundResource(R.drawable.book_tag_audio);
                } else {
                    mIvType.setVisibility(View.GONE);
                }

                // 图书标题
                mTvTitle.setText(info.name);

                // 图书作者
                mTvAuthor.setText("作者: " + info.author);

                // 图书描述
                mTvShortInfo.setText(ZQUtils.getBookDescriptor(info));

                // 图书评分
                mSrRankView.setProgress((int) (Float.parseFloat(info.mark) * 10));
                // The mark drives both the star view, scaled by 10 so "4.5" gives progress 45, and
                // the score text formatted by ZQUtils.
                mTvBookRateScore.setText(ZQUtils.parseFloatWithFormat(Float.parseFloat(info.mark)) + "分");

                // 图书点击量
                mTvBookPopularity.setText(ZQUtils.getFinalPopularity(info.popularityCount) + "阅读");
            }
        }
    }

    /**
     * A retry that fell due while detached restarts with a full 60-second delay. It is queued only
     * once, however many errors set the flag.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRetryPending) {
            mRetryPending = false;
            mH.sendEmptyMessageDelayed(3, 60 * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records a queued retry before removing it, so no query runs while the view is off the
        // window and reattaching brings the retry back.
        mRetryPending = mRetryPending || mH.hasMessages(3);
        mH.removeMessages(3);
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the main thread. Each error while attached queues its own message 3, so retries
     * from repeated errors are not merged.
     */
    protected void ToastUserOfNetworkError() {
        mH.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(mContext, R.string.conection_unavailable);

                // The page counter tells which indicator was running: page 1 means the swipe
                // refresh, and any later page means the load-more footer, which is closed as
                // having no more pages.
                if (1 == mCurrentInternalPublishContentPage) {
                    mRefreshRecylerView.notifySwipeFinish();
                } else {
                    mRefreshRecylerView.notifyLoadMoreFinish(false);
                }

                // 60秒后自动刷新
                if (getWindowToken() != null) {
                    // An attached view (non-null window token) queues the retry now. A detached
                    // view only sets mRetryPending, for onAttachedToWindow to pick up.
                    mH.sendEmptyMessageDelayed(3, 60 * 1000);
                } else {
                    mRetryPending = true;
                }
            }
        });
    }
}
