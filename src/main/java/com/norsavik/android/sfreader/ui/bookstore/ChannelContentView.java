/*
 * Shows the paged content of one channel, chosen by the id given at construction, in a refreshable
 * RecyclerView backed by ChannelDataAdapter. A swipe refresh starts as soon as the view is built.
 * Refresh and load-more both call dispatchQueryIfNeeded, which keeps the latest request in
 * qryChannelDetailAction so the listener can read the page counts from it. Results and errors are
 * posted to mH. There, page 1 replaces the adapter's data and later pages are appended to it.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.ChannelContentBean;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryChannelDetailAction;

import java.util.List;

import logic.util.NetWorkUtil;

public class ChannelContentView extends FrameLayout implements RefreshRecyclerView.RefreshListener {
    Context mContext;
    /**
     * Latest request sent. The listener takes the current and total page from this field, not from
     * the response object.
     */
    private QryChannelDetailAction qryChannelDetailAction;
    RefreshRecyclerView mRefreshRecylerView;
    ChannelDataAdapter mChannelDataAdapter;
    int mChannelId;
    int mCurrentPage = 1;
    int mTotalPages = 1;

    public static ChannelContentView newBookstoreLookAsideColumnContentView(Context context, int ChannelId) {
        return new ChannelContentView(context, ChannelId);
    }

    protected Handler mH = new Handler();

    private ChannelContentView(Context context, int ChannelId) {
        super(context);

        mContext = context;
        mChannelId = ChannelId;
        buildLayoutTree(context);
    }

    private void buildLayoutTree(Context context) {
        View view = View.inflate(context, R.layout.channel_detail_layout, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRefreshRecylerView = (RefreshRecyclerView) findViewById(R.id.recycler_view);
        mChannelDataAdapter = new ChannelDataAdapter(mContext);

        mRefreshRecylerView.setLayoutManager(new LinearLayoutManager(context));
        mRefreshRecylerView.setRefreshListener(this);
        mRefreshRecylerView.enableSwipeRefresh(false);
        mRefreshRecylerView.setAdapter(mChannelDataAdapter);
        // Starts the first load right away; onSwipeRefresh then fetches page 1.
        mRefreshRecylerView.startSwipeAfterViewCreate();
    }


    @Override
    public void onSwipeRefresh() {
        // Old rows stay until page 1 arrives and setData replaces them. With the total reset to 1,
        // onLoadMore fetches nothing until a response reports more pages.
        mTotalPages = 1;
        mCurrentPage = 1;
        dispatchQueryIfNeeded();
    }

    @Override
    public void onLoadMore() {
        // With no further page or no network, the footer is closed right away, passing whether
        // pages remain.
        if (mTotalPages <= mCurrentPage || !NetWorkUtil.isNetAvailable(mContext)) {
            mRefreshRecylerView.notifyLoadMoreFinish(mTotalPages > mCurrentPage);
            return;
        }

        mCurrentPage++;
        dispatchQueryIfNeeded();
    }

    protected void dispatchQueryIfNeeded() {
        // Replaces the stored action each time, so an answer handled after a newer request reads
        // that newer request's page numbers.
        qryChannelDetailAction = new QryChannelDetailAction(mContext, mChannelId, mCurrentPage, 1, new MActionListener());
        ZQThreadDispatcher.dispatch(qryChannelDetailAction);
    }

    protected class MActionListener extends ActionListenerStub {
        @Override
        public void OK(final Object obj) {
            mH.post(new Runnable() {
                @Override
                public void run() {

                    // A null result is ignored; any other object is cast to a list of
                    // ChannelContentBean.
                    if (obj != null) {
                        List<ChannelContentBean> contentData = (List<ChannelContentBean>) obj;
                        mCurrentPage = qryChannelDetailAction.getCurrentPage();
                        mTotalPages = qryChannelDetailAction.getTotalPage();
                        // Page 1 replaces the rows and enables load-more only when more pages
                        // exist; later pages are appended and close the footer.
                        if (1 == mCurrentPage) {
                            mChannelDataAdapter.setData(contentData);
                            mRefreshRecylerView.notifySwipeFinish();
                            mRefreshRecylerView.setLoadEnable((mTotalPages <= mCurrentPage) ? false : true);
                        } else {
                            mChannelDataAdapter.addData(contentData);
                            mRefreshRecylerView.notifyLoadMoreFinish((mTotalPages <= mCurrentPage) ? false : true);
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
     * Closes both indicators, whichever one was running, then shows the toast; no retry is
     * scheduled.
     */
    protected void ToastUserOfNetworkError() {
        mH.post(new Runnable() {
            @Override
            public void run() {
                // Undoes the increment from onLoadMore so the next load-more asks for the failed
                // page again. A failure on page 3 sets the counter back to 2, and the next
                // onLoadMore requests 3.
                if (mCurrentPage > 1) {
                    mCurrentPage--;
                }
                mRefreshRecylerView.notifySwipeFinish();
                mRefreshRecylerView.notifyLoadMoreFinish(true);
                ToastUtil.showToast(mContext, R.string.conection_unavailable);
            }
        });
    }
}
