/*
 * Shows one topic's detail, loaded by the id taken from the intent extras, in a
 * RefreshRecyclerView with load-more turned off. Each swipe dispatches a TopicDetailAction. Its
 * listener posts to uiHandler, which replaces the adapter data and ends the refresh on success and
 * only ends the refresh on failure. When started with a "NoRead_MsgViewId" extra, it also
 * dispatches a ReadMsgByViewIdAction whose result is discarded.
 */
package com.norsavik.android.sfreader.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.TopicDetailBean;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.http.face.norsavik.TopicDetailAction;

public class TopicDetailActivity extends BaseBusinessActivity implements RefreshRecyclerView.RefreshListener{
    private Toolbar toolbar;
    private TextView titleTv;
    private RefreshRecyclerView recyclerView;
    private TopicDetailAdapter topicDetailAdapter;
    private String tid;
    private String title;

    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread, so posted runnables run on the UI thread.
     */
    public Handler uiHandler = new Handler();

    /**
     * The id and name travel as the "message_id" and "message_title" extras that onCreate reads
     * back.
     */
    public static void start(Context context,String id,String tname){
        Intent intent = new Intent();
        intent.setClass(context,TopicDetailActivity.class);
        intent.putExtra("message_id",id);
        intent.putExtra("message_title",tname);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        Intent intent = getIntent();
        // Without an intent, tid and title stay null, and the request is made with a null id.
        if(intent!=null){
            tid = intent.getStringExtra("message_id");
            title = intent.getStringExtra("message_title");
        }


        titleTv = findViewById(R.id.zqCommonToolbarTitle);
        toolbar = findViewById(R.id.zqCommonToolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_toolbar_back);
        titleTv.setText(title);

        recyclerView = findViewById(R.id.refresh_view);
        topicDetailAdapter = new TopicDetailAdapter(this);
        recyclerView.setRefreshListener(this);
        // The detail comes back as a single response, so paging is switched off and onLoadMore
        // does nothing.
        recyclerView.setLoadEnable(false);
        recyclerView.setAdapter(topicDetailAdapter);
        // Starts the first swipe once the view exists, which triggers onSwipeRefresh and the
        // request.
        recyclerView.startSwipeAfterViewCreate();
        if(intent.hasExtra("NoRead_MsgViewId")){
            // The message is marked read with the MSGNOTICE source, and EmptyActionListener
            // discards the result.
            ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(this, intent.getStringExtra("NoRead_MsgViewId"), From_tag_enum.MSGNOTICE, new EmptyActionListener()));
        }
    }

    @Override
    public void onSwipeRefresh() {
        // Each swipe reloads the whole detail for tid and replaces what the adapter shows.
        ZQThreadDispatcher.dispatch(new TopicDetailAction(this,tid,new TopicListener()));
    }

    @Override
    public void onLoadMore() {

    }

    class TopicListener implements ActionListener {
        @Override
        public void OK(Object obj) {
            // The cast runs on the callback's thread; the runnable captures the bean and applies
            // it on the UI thread.
            TopicDetailBean bean = (TopicDetailBean) obj;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    topicDetailAdapter.setData(bean);
                    recyclerView.notifySwipeFinish();
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            // On failure the previously shown detail stays in place, and only the refresh spinner
            // is stopped.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.notifySwipeFinish();
                }
            });
        }

        @Override
        public void HTTPERROR(int statusCode) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.notifySwipeFinish();
                }
            });
        }
    }
}
