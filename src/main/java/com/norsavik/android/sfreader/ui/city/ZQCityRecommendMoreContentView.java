/*
 * Shows a paged list of books for one column. Event 14 supplies the launch intent: column id, sort
 * id and name are read from it, the toolbar is built, and refresh starts. Refresh clears the list
 * and queries; load-more asks for the next page only when the last reply held a full page of 30.
 * Replies are appended on the handler thread. A failed reply rolls the page back and shows a
 * network toast. Handler message 0 polls every five seconds to show or hide the go-to-top button;
 * event 2 stops it.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.brarovan.httpsdk.bean.ZQCityRecommendMoreInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryBookShelfWithColumnOrTypeAction;

import java.util.ArrayList;

import logic.action.AddViewPointAction;

public class ZQCityRecommendMoreContentView extends FrameLayout
        implements RefreshRecyclerView.RefreshListener {
    Context mContext;
    /**
     * 本活动所容纳全部书籍集合
     */
    ArrayList<ZQBookInfo> mRecommendMoreBookList = new ArrayList<>();
    /**
     * 最近一次加载的书籍数量
     */
    private int mTotalRecommendMoreCount = 1;
    /**
     * 当前页码
     */
    private int mCurrentRecommendMorePage = 1;
    /**
     * 栏目名称
     */
    private String mColumnName;
    /**
     * 总栏目ID
     */
    private int mColumnId;
    /**
     * 当前子栏目ID
     */
    private int mFirstSortId;

    /**
     * Message 0 re-posts itself every 5,000 ms, showing the go-to-top button once the reported
     * last position reaches 5 and hiding it below that.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (0 == what) {
                if (5 <= mRefreshRecylerView.getLastPosition()) {
                    findViewById(R.id.zqListViewGoTop).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
                }
                // Self-rescheduling keeps the poll running until handleUninitData removes message
                // 0.
                sendEmptyMessageDelayed(0, 5 * 1000);
            }
        }
    };
    RefreshRecyclerView mRefreshRecylerView;
    ZQCityRecommendMoreRecyclerViewDataAdapter mRecommendMoreRecyclerDataAdapter;

    private ZQCityRecommendMoreContentView(Context c) {
        super(c);
        mContext = c;
        buildLayoutTree(c);

    }

    public static ZQCityRecommendMoreContentView newZQCityRecommendMoreContentView(Context c) {
        return new ZQCityRecommendMoreContentView(c);
    }

    private void buildLayoutTree(Context c) {
        View v = View.inflate(c, R.layout.zq_city_recommend_more, null);
        addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The go-to-top button smooth-scrolls back to the first item.
        findViewById(R.id.zqListViewGoTop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mRefreshRecylerView.smoothScrollToPosition(0);
            }
        });
        mRecommendMoreRecyclerDataAdapter = new ZQCityRecommendMoreRecyclerViewDataAdapter();
        mRefreshRecylerView = (RefreshRecyclerView) v
                .findViewById(R.id.zqCityRecommendMoreRecyclerView);
        mRefreshRecylerView.setRefreshListener(this);
        mRefreshRecylerView.enableSwipeRefresh(false);
        mRefreshRecylerView.setAdapter(mRecommendMoreRecyclerDataAdapter);
        // Polling starts at construction, before any data is loaded.
        mH.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    public void handleEvent(int eventType, ZQBinder.BinderData data) {
        if (14 == eventType) {
            handleInitData(data);
        } else if (2 == eventType) {
            handleUninitData();
        }
    }

    protected void handleInitData(ZQBinder.BinderData data) {
        final Context c = mContext;
        // The event object must be an Intent; missing int extras become 0 and a missing name stays
        // null.
        final Intent i = (Intent) data.getObject();
        mColumnId = i.getIntExtra("zq_column_id", 0);
        mFirstSortId = i.getIntExtra("zq_sort_id", 0);
        mColumnName = i.getStringExtra("zq_column_name");
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        ZQUtils.buildToolBar((AppCompatActivity) c, mColumnName);
        // Refresh starts only after the ids are read, because dispatchQueryIfNeeded builds its
        // query from mColumnId and mFirstSortId.
        mRefreshRecylerView.startSwipeAfterViewCreate();
    }

    protected void handleUninitData() {
        mH.removeMessages(0);
    }

    @Override
    public void onSwipeRefresh() {
        dispatchQueryIfNeeded();
        // Clearing while the reply is pending makes OK append the new results to an empty list
        // rather than after the old ones.
        mRecommendMoreBookList.clear();
        mTotalRecommendMoreCount = 1;
        mCurrentRecommendMorePage = 1;
    }

    @Override
    public void onLoadMore() {
        Context c = mContext;
        // a full page (30 items) means more may follow
        if (mTotalRecommendMoreCount > 29) {
            // The page grows before the query is built, so the query carries the new number;
            // restorePage steps it back if that query fails.
            mCurrentRecommendMorePage += 1;
            dispatchQueryIfNeeded();
        }
    }

    protected void dispatchQueryIfNeeded() {
        Context c = mContext;
        // Requests 30 books per page, the size that the thresholds of 29 in onLoadMore and OK
        // treat as a full page.
        QryBookShelfWithColumnOrTypeAction query = new QryBookShelfWithColumnOrTypeAction(
                c,
                ActionConstant.phone_number,
                mColumnId,
                mFirstSortId,
                mCurrentRecommendMorePage,
                30,
                From_tag_enum.FROMBOOKCITYMORE,
                new MActionListener2());
        query.BuriedPoint(-1, -1, mColumnId);
        query.BuriedPoint_Banner(From_tag_enum.FROMBOOKCITYMORE.getValue());
        ZQThreadDispatcher.dispatch(query);
    }

    /**
     * Created inside dispatchQueryIfNeeded while the query is built, so its recorded page equals
     * the page that query asked for.
     */
    protected class MActionListener2 extends ActionListenerStub {
        /**
         * Page number this query was built with.
         */
        private final int mRequestedPage = mCurrentRecommendMorePage;

        /**
         * Runs on the handler thread and steps the page back by one only if no later request has
         * moved it and the page is above 1. Example: load-more moves the page from 2 to 3 and
         * fails, so it returns to 2 and the next load-more asks for page 3 again.
         */
        private void restorePage() {
            mH.post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentRecommendMorePage == mRequestedPage && mRequestedPage > 1) {
                        mCurrentRecommendMorePage = mRequestedPage - 1;
                    }
                }
            });
        }

        @Override
        public void OK(Object obj) {
            final ZQCityRecommendMoreInfo moreInfo = (ZQCityRecommendMoreInfo) obj;
            mH.post(new Runnable() {
                @Override
                public void run() {
                    // The size of this reply decides load-more: 30 books allow another page, 12
                    // end paging.
                    mTotalRecommendMoreCount = moreInfo.bookinfos.size();
                    mRecommendMoreBookList.addAll(moreInfo.bookinfos);
                    mRefreshRecylerView.notifyLoadMoreFinish(
                            mTotalRecommendMoreCount > 29);
                    mRefreshRecylerView.notifySwipeFinish();
                }
            });
        }

        @Override
        public void ERROR(int ret, String obj) {
            restorePage();
            ToastUserOfNetworkError();
        }

        @Override
        public void HTTPERROR(int httpResponseCode) {
            restorePage();
            ToastUserOfNetworkError();
        }

    }

    /**
     * Ends both the swipe and load-more indicators before the toast. Load-more is given true, the
     * same value OK passes after a full page.
     */
    protected void ToastUserOfNetworkError() {
        mH.post(new Runnable() {
            @Override
            public void run() {
                mRefreshRecylerView.notifySwipeFinish();
                mRefreshRecylerView.notifyLoadMoreFinish(true);
                ToastUtil.showToast(mContext, R.string.conection_unavailable);
            }
        });
    }

    /**
     * Reads mRecommendMoreBookList directly and uses one view type built in onCreateViewHolder.
     */
    protected class ZQCityRecommendMoreRecyclerViewDataAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return mRecommendMoreBookList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ZQBookInfo info = mRecommendMoreBookList.get(position);
            // The cast succeeds because onCreateViewHolder only ever creates
            // RecyclerViewHolder_Data.
            RecyclerViewHolder_Data viewHolderFaker = (RecyclerViewHolder_Data) holder;
            viewHolderFaker.updateData(info);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context c = mContext;
            View itemView = LayoutInflater.from(c)
                    .inflate(R.layout.zq_city_recommend_list_item_list_item,
                            parent, false);
            RecyclerViewHolder_Data viewholder = new RecyclerViewHolder_Data(itemView);
            return viewholder;
        }

        protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder {
            /**
             * 条目根视图
             */
            private View mItemView;

            /**
             * 类型
             */
            private ImageView mIvType;
            /**
             * 封面
             */
            private ImageView mIvCover;
            /**
             * 书名
             */
            private TextView mTvTtitle;
            /**
             * 作者
             */
            private TextView mTvAuthor;
            /**
             * 简介
             */
            private TextView mTvShortInfo;

            /**
             * 评分
             */
            private TextView mTvBookRateScore;
            /**
             * 人气
             */
            private TextView mTvBookPopularity;
            /**
             * 星级
             */
            private StarRankView mSrRankView;

            /**
             * Looks up each child view once, so binding does no further searches.
             */
            public RecyclerViewHolder_Data(View itemView) {
                super(itemView);
                mItemView = itemView;
                mIvType = (ImageView) itemView
                        .findViewById(R.id.zqCityRecommendListItemType);
                mIvCover = (ImageView) itemView
                        .findViewById(R.id.zqCityRecommendListItemCover);
                mTvTtitle = (TextView) itemView
                        .findViewById(R.id.zqCityRecommendListItemTitle);
                mTvAuthor = (TextView) itemView
                        .findViewById(R.id.zqCityRecommendListItemAuthor);
                mTvShortInfo = (TextView) itemView
                        .findViewById(R.id.zqCityRecommendListItemShortInfo);
                mTvBookRateScore = (TextView) itemView
                        .findViewById(com.norsavik.android.sfreader.R.id.zqBookInfoBookRateScore);
                mTvBookPopularity = (TextView) itemView
                        .findViewById(com.norsavik.android.sfreader.R.id.zqBookInfoBookPopularity);
                mSrRankView = (StarRankView) itemView
                        .findViewById(com.norsavik.android.sfreader.R.id.zqBookInfoBookRate);
            }

            /**
             * The cover is reset to the default before the async load, so a recycled row doesn't
             * show the previous book's cover while the new one loads.
             */
            public void updateData(final ZQBookInfo info) {
                final Context c = mContext;
                mIvCover.setImageBitmap(ZQUtils.getDefaultBookCover());
                ZQUtils.displayImageAsync(info.logoUrl, mIvCover, false);
                // The audio tag shows when bookType2 or type, turned into a string, equals "2"
                // ignoring case; a type of 2 gives "2" and shows it.
                if ((0 == "2".compareToIgnoreCase("" + info.bookType2))
                        || (0 == "2".compareToIgnoreCase("" + info.type))) {
                    mIvType.setVisibility(View.VISIBLE);
                    mIvType.setBackgroundResource(R.drawable.book_tag_audio);
                } else {
                    mIvType.setVisibility(View.GONE);
                }
                mTvTtitle.setText(info.name);
                mTvAuthor.setText(info.author);
                mTvShortInfo.setText(ZQUtils.getBookDescriptor(info));
                // The mark is parsed and multiplied by 10 for star progress, e.g. "8.5" gives 85.
                // A null mark throws NullPointerException and a non-numeric one throws
                // NumberFormatException.
                mSrRankView.setProgress((int) (Float.parseFloat(info.mark) * 10));
                mTvBookRateScore.setText(ZQUtils.parseFloatWithFormat(Float.parseFloat(info.mark)) + "分");
                mTvBookPopularity.setText(ZQUtils.getFinalPopularity(info.popularityCount) + "阅读");
                mItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs a view point with the book id, then raises pop event 44 with the
                        // book, which the hosting activity turns into opening book details.
                        AddViewPointAction.start("contentColumnContentOpen_" + info.bookId);
                        ZQBinder.dispatchPopEvent(c,
                                44,
                                new ZQBinder.BinderData().setObject(info), 0);
                    }
                });

            }
        }
    }
}
