/*
 * Shows a paged list of the books in one classify entry and lets the user load more pages or jump
 * back to the top. handleEvent with 14 reads the ZQClassifyInfo from the launching intent, titles
 * the toolbar and starts the list's swipe refresh. onSwipeRefresh and onLoadMore set the page
 * counters and call dispatchQueryIfNeeded, which sends the request through ZQThreadDispatcher.
 * QueryClassifyInfoListener posts each result or error to mH, so the book list and page counters
 * are changed on the handler's thread. handleEvent with 14 has to come before any query, because
 * the query reads mClassifyInfo.
 */
package com.norsavik.android.sfreader.ui.bookstore;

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
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryBookListBySecondColumnsIdAction;

import java.util.ArrayList;

import logic.action.AddViewPointAction;
import logic.bean.SearchBookResultColumninfos;
import logic.util.NetWorkUtil;

public class BookstoreClassifyInfoContentView extends FrameLayout implements RefreshRecyclerView.RefreshListener {


    /**
     * 1-based page of the latest request; onLoadMore raises it before requesting and a failed
     * request lowers it again. The total comes from the server and more pages remain while it is
     * greater than the current page.
     */
    int mCurrentClassifyInfoPage = 1;
    int mTotalClassifyInfoPages = 1;
    /**
     * Sent as the header selector argument of every query; nothing in this class reassigns it.
     */
    int mCurrentClassifyHeaderSelector = -1;

    /**
     * Set by handleInitData; dispatchQueryIfNeeded reads its id, so a query before event 14 would
     * fail on null.
     */
    ZQClassifyInfo mClassifyInfo;

    /**
     * Backing list of the adapter; each successful page is appended in order.
     */
    ArrayList<ZQBookInfo> mClassifyInfoListBooks = new ArrayList<ZQBookInfo>();
    BookstoreClassifyInfoRecyclerViewDataAdapter mClassifyInfoRecyclerViewDataAdapter;
    RefreshRecyclerView mRefreshRecylerView;


    // Polls every 5 seconds and shows the go-to-top button once the list is scrolled down
    protected Handler mH = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 0){

                // A last position of 5 or more shows the button, 4 or less hides it.
                if(5 <= mRefreshRecylerView.getLastPosition()){
                    findViewById(R.id.zqListViewGoTop).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
                }

                // Re-posting here keeps the loop running; handleUninitData removing message 0 is
                // what stops it.
                sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    /**
     * The constructor is private, so this factory is the way to create the view.
     */
    public static BookstoreClassifyInfoContentView newBookstoreClassifyInfoContentView(Context context) {

        return new BookstoreClassifyInfoContentView(context);
    }

    private BookstoreClassifyInfoContentView(Context context) {
        super(context);
        mContext = context;
        buildLayoutTree(context);
    }


    Context mContext;

    /**
     * Inflates the layout, wires the go-to-top button, attaches the adapter and this view as
     * refresh listener, then starts the polling loop.
     */
    private void buildLayoutTree(Context context) {

        View contentLayout = View.inflate(context, R.layout.zq_city_classify_info, null);

        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.zqListViewGoTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mRefreshRecylerView.smoothScrollToPosition(0);
            }
        });

        mClassifyInfoRecyclerViewDataAdapter = new BookstoreClassifyInfoRecyclerViewDataAdapter();
        mRefreshRecylerView = (RefreshRecyclerView) contentLayout.findViewById(R.id.bookStoreClassifyInfoRecyclerView);
        mRefreshRecylerView.setRefreshListener(this);
        mRefreshRecylerView.enableSwipeRefresh(false);
        mRefreshRecylerView.setAdapter(mClassifyInfoRecyclerViewDataAdapter);

        // First poll runs 5 seconds after construction.
        mH.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onSwipeRefresh() {
        mClassifyInfoListBooks.clear();
        mTotalClassifyInfoPages = 1;
        mCurrentClassifyInfoPage = 1;
        dispatchQueryIfNeeded();
    }

    @Override
    public void onLoadMore() {

        Context context = mContext;
        // Requests the next page only while pages remain and the network is up. Otherwise nothing
        // is sent, the counter is unchanged and the footer stops loading.
        if(mTotalClassifyInfoPages > mCurrentClassifyInfoPage && NetWorkUtil.isNetAvailable(context)){
            mCurrentClassifyInfoPage++;
            dispatchQueryIfNeeded();
        } else {
            // With no network, total 3 and current 2 report true, so loading can be tried again;
            // with total 3 and current 3 it reports false.
            mRefreshRecylerView.notifyLoadMoreFinish(mTotalClassifyInfoPages > mCurrentClassifyInfoPage);
        }
    }

    /**
     * Event numbers other than 14 and 2 are ignored.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData binderData) {

        // 14: initialize with the launching intent, 2: release
        if(14 == nEvent) {

            handleInitData(binderData);
        } else if(2 == nEvent) {

            handleUninitData();
        }
    }

    /**
     * The binder object must be an Intent whose "data" extra is a ZQClassifyInfo, and the context
     * must be an AppCompatActivity for the toolbar cast.
     */
    protected void handleInitData (ZQBinder.BinderData binderData) {

        Context context = mContext;

        Intent intent = (Intent) binderData.getObject();

        mClassifyInfo = (ZQClassifyInfo)intent.getExtras().getSerializable("data");

        ZQUtils.buildToolBar((AppCompatActivity) context, mClassifyInfo.name);

        mRefreshRecylerView.startSwipeAfterViewCreate();
    }

    /**
     * Only stops the polling loop; a query already sent still posts its result to mH.
     */
    protected void handleUninitData () {

        mH.removeMessages(0);
    }


    /**
     * Sends a request on every call, whatever the state: current page, page size 10, classify id
     * narrowed to int. Callers adjust the page counters first.
     */
    protected void dispatchQueryIfNeeded(){

        Context context = mContext;

        QryBookListBySecondColumnsIdAction qryBookListBySecondColumnsIdAction = new QryBookListBySecondColumnsIdAction(
                context,
                mCurrentClassifyHeaderSelector,
                (int)mClassifyInfo.id,
                mCurrentClassifyInfoPage, 10,
                new QueryClassifyInfoListener()
        );

        ZQThreadDispatcher.dispatch(qryBookListBySecondColumnsIdAction);
    }

    /**
     * The callbacks do no view work themselves; success and both error kinds post to mH.
     */
    protected class QueryClassifyInfoListener extends ActionListenerStub {

        @Override
        public void OK(Object obj) {
            // A null result still reaches the finish calls below, so the spinner or footer is not
            // left running.
            final SearchBookResultColumninfos resultInfo = (SearchBookResultColumninfos)obj;
            mH.post(new Runnable() {
                @Override
                public void run() {

                    if(null != resultInfo){
                        mTotalClassifyInfoPages = resultInfo.getTotalPage();
                        if(null != resultInfo.getBookList() && !resultInfo.getBookList().isEmpty()){
                            mClassifyInfoListBooks.addAll(resultInfo.getBookList());
                        }
                    }

                    // Page 1 means a refresh: finish the swipe and enable load-more only if more
                    // pages exist, e.g. total 4 gives enabled, total 1 gives disabled.
                    if(1 == mCurrentClassifyInfoPage){

                        mRefreshRecylerView.notifySwipeFinish();
                        mRefreshRecylerView.setLoadEnable(mTotalClassifyInfoPages <= mCurrentClassifyInfoPage ? false : true);
                    }else{
                        // A later page finishes the footer; with total 4 and current 4 it reports
                        // no more pages.
                        mRefreshRecylerView.notifyLoadMoreFinish(mTotalClassifyInfoPages <= mCurrentClassifyInfoPage ? false : true);
                    }
                }
            });
        }

        @Override
        public void ERROR(int errorCode, String title) {
            // ERROR and HTTPERROR get the same handling; the code and title are not used.
            ToastUserOfNetworkError();
        }

        @Override
        public void HTTPERROR(int errorCode) {
            ToastUserOfNetworkError();
        }
    }

    /**
     * Undoes onLoadMore's increment so the next load-more asks for the same page again; page 1
     * stays at 1. Both finish calls are made because the failed request may have come from either
     * a swipe or a load-more, and true keeps load-more available.
     */
    protected void ToastUserOfNetworkError(){
        mH.post(new Runnable(){
            @Override
            public void run() {

                if(mCurrentClassifyInfoPage > 1){
                    mCurrentClassifyInfoPage--;
                }
                mRefreshRecylerView.notifySwipeFinish();
                mRefreshRecylerView.notifyLoadMoreFinish(true);

                ToastUtil.showToast(mContext, R.string.conection_unavailable);
            }
        });
    }

    /**
     * One view type; each row binds the book at the same index in mClassifyInfoListBooks.
     */
    protected class BookstoreClassifyInfoRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Looks up the child views once per holder so rebinding only sets values.
         */
        protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder {

            private View mItemView;
            private ImageView mIvType;
            private ImageView mIvCover;
            private TextView mTvTtitle;
            private TextView mTvAuthor;
            private TextView mTvShortInfo;

            private TextView mTvBookRateScore;
            private TextView mTvBookPopularity;
            private StarRankView mSrRankView;

            public RecyclerViewHolder_Data(View itemView) {
                super(itemView);

                mItemView = itemView;

                mIvType = (ImageView) itemView.findViewById(R.id.zqCityRecommendListItemType);
                mIvCover = (ImageView) itemView.findViewById(R.id.zqCityRecommendListItemCover);
                mTvTtitle = (TextView) itemView.findViewById(R.id.zqCityRecommendListItemTitle);
                mTvAuthor = (TextView) itemView.findViewById(R.id.zqCityRecommendListItemAuthor);
                mTvShortInfo = (TextView) itemView.findViewById(R.id.zqCityRecommendListItemShortInfo);


                mTvBookRateScore = (TextView) itemView.findViewById(R.id.zqBookInfoBookRateScore);
                mTvBookPopularity = (TextView) itemView.findViewById(R.id.zqBookInfoBookPopularity);
                mSrRankView = (StarRankView)itemView.findViewById(R.id.zqBookInfoBookRate);
            }

            public void updateData(final ZQBookInfo info) {

                final Context context = mContext;

                // Setting the default cover first keeps a recycled row from showing the previous
                // book's cover until the async load finishes.
                mIvCover.setImageBitmap(ZQUtils.getDefaultBookCover());
                ZQUtils.displayImageAsync(info.logoUrl, mIvCover, false);//获取封面信息

                // Shows the audio tag when bookType2 or type converts to the text "2"; a null
                // field becomes "null" and does not match.
                if("2".compareToIgnoreCase("" + info.bookType2) == 0 || "2".compareToIgnoreCase("" + info.type) == 0){

                    mIvType.setVisibility(View.VISIBLE);
                    mIvType.setBackgroundResource(R.drawable.book_tag_audio);
                }else{
                    mIvType.setVisibility(View.GONE);
                }

                mTvTtitle.setText(info.name);
                mTvAuthor.setText(info.author);
                mTvShortInfo.setText(ZQUtils.getBookDescriptor(info));

                // mark must be a numeric string; the star progress is ten times it, e.g. "4.5"
                // gives 45.
                mSrRankView.setProgress((int)(Float.parseFloat(info.mark) * 10));
                mTvBookRateScore.setText(ZQUtils.parseFloatWithFormat(Float.parseFloat(info.mark)) + "分");
                mTvBookPopularity.setText(ZQUtils.getFinalPopularity(info.popularityCount) + "阅读");

                mItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Logs a view point keyed by book id, then raises pop event 44 carrying
                        // the tapped book.
                        AddViewPointAction.start("contentColumnContentOpen_" + info.bookId);

                        ZQBinder.dispatchPopEvent(context, 44, new ZQBinder.BinderData().setObject(info), 0);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = mContext;
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.zq_city_recommend_list_item_list_item, parent, false);
            return new RecyclerViewHolder_Data(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ZQBookInfo info = mClassifyInfoListBooks.get(position);

            RecyclerViewHolder_Data recyclerViewHolder_data = (RecyclerViewHolder_Data)holder;

            recyclerViewHolder_data.updateData(info);
        }

        @Override
        public int getItemCount() {
            return mClassifyInfoListBooks.size();
        }
    }
}
