/*
 * Shows a paged topic list in a pull-to-refresh RecyclerView. A swipe requests page 1 and replaces
 * the adapter's data, while load-more requests the next page and appends to it. Each request gets
 * a listener that remembers its page. Its results are posted to the UI handler and compared with
 * currentPage, so a response whose page is no longer current is dropped. The total page count
 * reported after each success decides whether load-more stays enabled.
 */
package com.norsavik.android.sfreader.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.brarovan.httpsdk.bean.TopicInfo;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.norsavik.TopicListAction;

import java.util.List;

public class TopicActivity extends BaseBusinessActivity implements RefreshRecyclerView.RefreshListener {
    private Toolbar toolbar;
    private TextView titleTv;
    private RefreshRecyclerView refreshView;
    private TopicAdapter topicAdapter;
    
    /**
     * One-based page of the most recent request; a swipe resets it and load-more increments it.
     */
    private int currentPage = 1;
    /**
     * Page count reported by the server, updated after each successful response.
     */
    private int totalPage = 0;
    
    /**
     * The callbacks read getTotalPage from this field, which holds the most recently dispatched
     * action.
     */
    private TopicListAction topicListAction;
    
    /**
     * The title passed here becomes the toolbar title through the "title" extra.
     */
    public static void start(Context context, String title){
        Intent intent = new Intent();
        intent.setClass(context,TopicActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        titleTv = findViewById(R.id.zqCommonToolbarTitle);
        toolbar = findViewById(R.id.zqCommonToolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_toolbar_back);
        
        // The string resource is used only when getIntent returns null; otherwise the "title"
        // extra is shown as given.
        titleTv.setText(getIntent()==null?getString(R.string.topic):getIntent().getStringExtra("title"));

        refreshView = findViewById(R.id.refresh_view);
        topicAdapter = new TopicAdapter(this);
        refreshView.setRefreshListener(this);
        refreshView.setAdapter(topicAdapter);
        // Starts the first swipe once the view exists, which triggers onSwipeRefresh and the
        // page-1 request.
        refreshView.startSwipeAfterViewCreate();
        refreshView.setLoadEnable(true);
    }

    @Override
    public void onSwipeRefresh() {
        // The page is reset before dispatch, because the callback compares its page with
        // currentPage and chooses between replacing and appending.
        currentPage = 1;
        topicListAction = new TopicListAction(this,currentPage,new TopicListListener(currentPage));
        ZQThreadDispatcher.dispatch(topicListAction);
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request is sent. The callback keeps the page as it
        // was at dispatch.
        currentPage++;
        topicListAction = new TopicListAction(this,currentPage,new TopicListListener(currentPage));
        ZQThreadDispatcher.dispatch(topicListAction);
    }

    private class TopicListListener implements ActionListener{

        /**
         * The page this listener's request was made for, fixed at dispatch.
         */
        private final int page;

        TopicListListener(int page) {
            this.page = page;
        }

        @Override
        public void OK(Object obj) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Example: a load-more for page 3 is in flight and a swipe resets currentPage
                    // to 1; the page-3 response then finds 3 != 1 and is discarded.
                    if (page != currentPage) {
                        // A refresh started after this load-more; only its footer is ended.
                        refreshView.notifyLoadMoreFinish(true);
                        return;
                    }
                    List<TopicInfo> topicInfos = (List<TopicInfo>) obj;
                    if (page == 1) {
                        topicAdapter.setData(topicInfos);
                        totalPage = topicListAction.getTotalPage();
                        refreshView.notifySwipeFinish();
                        // Example: totalPage 5 with currentPage 1 keeps load-more enabled;
                        // totalPage 1 disables it.
                        refreshView.setLoadEnable(totalPage<=currentPage?false:true);
                    }else{
                        topicAdapter.addData(topicInfos);
                        totalPage = topicListAction.getTotalPage();
                        // Passes false once the last page is reached, for example page 5 of 5.
                        refreshView.notifyLoadMoreFinish(totalPage<=currentPage?false:true);
                    }
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Both indicators are ended whichever request failed, and load-more is
                    // finished with false, the same value passed when no pages remain.
                    refreshView.notifySwipeFinish();
                    refreshView.notifyLoadMoreFinish(false);
                }
            });
        }

        @Override
        public void HTTPERROR(int statusCode) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A failed load-more is rolled back only if it is still the current page, so
                    // the next load-more asks for the same page again; for example, a failure on
                    // page 3 sets currentPage to 2. Page 1 is never rolled back.
                    if (page > 1 && page == currentPage) {
                        currentPage--;
                    }
                    refreshView.notifySwipeFinish();
                    refreshView.notifyLoadMoreFinish(true);
                }
            });
        }
    }
}
