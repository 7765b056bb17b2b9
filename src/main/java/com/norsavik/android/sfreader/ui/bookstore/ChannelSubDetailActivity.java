/*
 * Shows a paged list of one channel's content. Swipe refresh loads page 1 and load-more asks for
 * the next page while pages remain. Each query runs on ZQThreadDispatcher, and MActionListener
 * posts the result back to the UI thread, where the page counters are updated and the rows are
 * replaced or appended. On errors the page counter is rolled back and both loading indicators are
 * stopped.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.ChannelContentBean;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryChannelDetailAction;

import java.util.List;

import logic.util.NetWorkUtil;

public class ChannelSubDetailActivity extends BaseBusinessActivity implements RefreshRecyclerView.RefreshListener {

    RefreshRecyclerView mRefreshRecylerView;
    ChannelDataAdapter mChannelDataAdapter;
    /**
     * Pages are numbered from 1. mTotalPages starts at 1, so load-more stays off until a response
     * reports more pages.
     */
    int mCurrentPage = 1;
    int mTotalPages = 1;
    int mChannelId;
    private QryChannelDetailAction qryChannelDetailAction;

    public static void start(Context context, int channelId, String title) {
        Intent intent = new Intent();
        intent.setClass(context, ChannelSubDetailActivity.class);
        intent.putExtra("id", channelId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_detail);
        Intent intent = getIntent();
        String title  = intent.getStringExtra("title");
        ZQUtils.buildToolBar(this, title);
        // If no id extra was passed, -1 is used.
        mChannelId = intent.getIntExtra("id", -1);

        mRefreshRecylerView = (RefreshRecyclerView) findViewById(R.id.recycler_view);

        mChannelDataAdapter = new ChannelDataAdapter(this);

        mRefreshRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshRecylerView.setRefreshListener(this);
        mRefreshRecylerView.enableSwipeRefresh(false);
        mRefreshRecylerView.setAdapter(mChannelDataAdapter);
        mRefreshRecylerView.startSwipeAfterViewCreate();

    }


    @Override
    public void onSwipeRefresh() {
        // Resets to page 1, so the OK handler replaces the rows instead of appending.
        mTotalPages = 1;
        mCurrentPage = 1;
        dispatchQueryIfNeeded();
    }

    @Override
    public void onLoadMore() {
        // Asks only when pages remain. For example, with current 2 and total 3 it requests page 3,
        // and with current 3 it does nothing.
        if (mTotalPages > mCurrentPage) {
            if (NetWorkUtil.isNetAvailable(this)) {
                // Incremented before dispatch so the query carries the next page number. HTTPERROR
                // takes it back if the request fails.
                mCurrentPage++;
                dispatchQueryIfNeeded();
            } else {
                ToastUserOfNetworkError();
            }
        }
    }

    protected void dispatchQueryIfNeeded() {

        // A new action is built for every request and kept in the field, so OK reads the page
        // counts from the latest query.
        qryChannelDetailAction = new QryChannelDetailAction(this, mChannelId, mCurrentPage, 0, new MActionListener());
        ZQThreadDispatcher.dispatch(qryChannelDetailAction);
    }

    protected void ToastUserOfNetworkError() {
        getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // Stops both the refresh and load-more indicators whichever of them was running.
                mRefreshRecylerView.notifySwipeFinish();
                mRefreshRecylerView.notifyLoadMoreFinish(true);

                ToastUtil.showToast(ChannelSubDetailActivity.this, R.string.conection_unavailable);
            }
        });
    }

    protected class MActionListener extends ActionListenerStub {

        @Override
        public void OK(final Object obj) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != obj) {

                        List<ChannelContentBean> been = (List<ChannelContentBean>) obj;
                        // The counters are taken from the action's response, not from the local
                        // values.
                        mCurrentPage = qryChannelDetailAction.getCurrentPage();
                        mTotalPages = qryChannelDetailAction.getTotalPage();

                        // Page 1 replaces the list, later pages append. Load-more stays on only
                        // while pages remain: with total 4 and current 2 it is enabled, and with
                        // total 2 and current 2 it is disabled.
                        if (1 == mCurrentPage) {
                            mChannelDataAdapter.setData(been);
                            mRefreshRecylerView.notifySwipeFinish();
                            mRefreshRecylerView.setLoadEnable(mTotalPages <= mCurrentPage ? false : true);
                        } else {
                            mChannelDataAdapter.addData(been);
                            mRefreshRecylerView.notifyLoadMoreFinish(mTotalPages <= mCurrentPage ? false : true);
                        }
                    }
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            HTTPERROR(resultCode);
        }

        @Override
        public void HTTPERROR(int statusCode) {
            // Posted to the UI thread so it runs there alongside the OK handler, which also
            // changes mCurrentPage.
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The failed page is asked for again by the next load-more.
                    if (mCurrentPage > 1) {
                        mCurrentPage--;
                    }
                }
            });
            // Also posts to the UI thread, after the rollback above.
            ToastUserOfNetworkError();
        }
    }
}
