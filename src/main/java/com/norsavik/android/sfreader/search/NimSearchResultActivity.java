/*
 * Shows a paged list of search results for a keyword, and can share book data with a picked result
 * as a custom NIM P2P message. onCreate copies the share extras from the Intent into static
 * fields, sets up the load-more list and dispatches the first NimSearchAction.
 * SearchResultListener applies each response on the UI thread: page 1 replaces the rows, later
 * pages are appended, and the empty view is toggled. The static nimShare reads the same static
 * fields and mContext, so it relies on an onCreate having filled them, and each new launch
 * overwrites them.
 */
package com.norsavik.android.sfreader.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.nim.custom.ZQCustomAttachment;
import com.norsavik.android.sfreader.widget.ZQBaseLoadMoreListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.brarovan.httpsdk.bean.NimUserDataInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.NimSearchAction;

public class NimSearchResultActivity extends BaseBusinessActivity{
    private TextView title;
    private ImageView backImg;

    private SearchResultListener searchResultListener;
    private NimSearchResultAdapter searchResultAdapter;

    private ZQBaseLoadMoreListView refreshView;

    private String keyword;
    private View emptyView;

    /**
     * Page counters shared by onLoadMore and the listener. Both start at 1 and are overwritten by
     * every successful response.
     */
    private int totalPage = 1;
    private int currentPage = 1;
    /**
     * These share fields are static so that nimShare, which has no instance, can read them. Each
     * onCreate replaces them with the extras of the latest launch.
     */
    private static String bookId;
    private static String bookType;
    private static String name;
    private static String bookCover;
    private static String msg;
    private static String content;
    private static String chapterId;
    private static String position;
    private Intent mIntent;

    /**
     * Application context kept for showMyToast, which is reached from the static nimShare.
     */
    static Context mContext;

    /**
     * Reusing a caller's Intent lets extras already on it, such as the share fields read in
     * onCreate, reach the activity. With null, a fresh Intent carries only the search key.
     */
    public static void open(Context context, String key,Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, NimSearchResultActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nim_search_result);
        ZQUtils.buildToolBar(this, getResources().getString(R.string.zq_nim_search_result));

        mContext = getApplicationContext();
        mIntent = getIntent();
        bookId = mIntent.getStringExtra("book_id");
        bookType = mIntent.getStringExtra("book_type");
        name = mIntent.getStringExtra("name");
        bookCover = mIntent.getStringExtra("book_cover");
        msg = mIntent.getStringExtra("accessoryMsg");
        content = mIntent.getStringExtra("contentMsg");
        chapterId = mIntent.getStringExtra("note_chapter_id");
        position = mIntent.getStringExtra("note_position");

        emptyView = findViewById(R.id.empty_view);
        refreshView = (ZQBaseLoadMoreListView)findViewById(R.id.refresh_view);
        refreshView.setListViewCallback(new ZQBaseLoadMoreListView.ZQBaseLoadMoreListViewCallback() {
            @Override
            public void onLoadMore() {
                // The next page is requested only while pages remain, e.g. totalPage 3 with
                // currentPage 3 sends nothing. currentPage is advanced before the request, a
                // successful response then resets it from the server, and a failure steps it back.
                if(totalPage>currentPage){
                    currentPage++;
                    ZQThreadDispatcher.dispatch(new NimSearchAction(NimSearchResultActivity.this,keyword,currentPage,searchResultListener));
                }else{
                    // With no page left, message 8 is posted to the list view's handler after 500
                    // ms, and no request is sent.
                    refreshView.getHandler().sendEmptyMessageDelayed(8,500L);

                }
            }
        });
        searchResultAdapter = new NimSearchResultAdapter(this);
        refreshView.setAdapter(searchResultAdapter);

        keyword = getIntent().getStringExtra("key");
        // An empty keyword only shows a toast; the search below is still dispatched with it.
        if(TextUtils.isEmpty(keyword)){
            Toast.makeText(this,"无效的搜索词",Toast.LENGTH_SHORT).show();
        }

        searchResultListener = new SearchResultListener();
        ZQThreadDispatcher.dispatch(new NimSearchAction(this,keyword,currentPage,searchResultListener));
        // Sharing is switched on in the adapter only when a non-empty name extra arrived.
        if (name != null && !name.isEmpty()) {
            searchResultAdapter.setShare(true);
        }
    }

    /**
     * Builds an attachment from the static share fields and sends it to accId as a P2P message;
     * false is the SDK's resend flag. The toast is shown right after the send call, not after a
     * delivery result.
     */
    public static void nimShare(String accId) {
        ZQCustomAttachment customAttachment = new ZQCustomAttachment();
        setAttachment(customAttachment);
        IMMessage message = MessageBuilder.createCustomMessage(accId,
                SessionTypeEnum.P2P, customAttachment);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        showMyToast();
    }

    private static void showMyToast() {
        Toast.makeText(mContext, "已发送", Toast.LENGTH_LONG).show();
    }

    /**
     * Copies every static share field into the attachment, so an extra that was missing at launch
     * is passed on as null.
     */
    private static void setAttachment(ZQCustomAttachment customAttachment) {
        customAttachment.setName(name);
        customAttachment.setBookCoverUrl(bookCover);
        customAttachment.setBookId(bookId);
        customAttachment.setBookType(bookType);
        customAttachment.setNote(msg);
        customAttachment.setContentMsg(content);
        customAttachment.setChapterId(chapterId);
        customAttachment.setPosition(position);
    }

    /**
     * Each result updates views and page counters, so the work is posted with runOnUiThread.
     */
    public class SearchResultListener extends ActionListenerStub{

        @Override
        public void OK(Object data) {
            // A null result is ignored and leaves the list as it was.
            if(data!=null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NimUserDataInfo info = (NimUserDataInfo)data;
                        // The server's page numbers replace the local ones, confirming or
                        // correcting the increment made in onLoadMore.
                        currentPage = info.getCurrentPage();
                        totalPage = info.getTotalPage();
                        // Page 1, as on the first load, replaces the rows; any later page is
                        // appended.
                        if(currentPage != 1) {
                            searchResultAdapter.addData(info.getRows());
                        }else{
                            searchResultAdapter.setData(info.getRows());
                        }
                        // Message 7 goes to the list view's handler after every successful load.
                        refreshView.getHandler().sendEmptyMessage(7);

                        // The check uses the adapter's total count, so an empty later page still
                        // leaves earlier rows visible.
                        if(searchResultAdapter.getCount()==0){
                            emptyView.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                        }else{
                            refreshView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @Override
        public void ERROR(int resultCode, String errorMsg) {
            super.ERROR(resultCode, errorMsg);
            // Message 8 is posted on the list's handler after 500 ms, outside the UI-thread
            // runnable below.
            refreshView.getHandler().sendEmptyMessageDelayed(8,500L);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Undoes the increment from onLoadMore; for example, a failed page 3 request
                    // returns currentPage to 2. Page 1 is never lowered.
                    if(currentPage>1){
                        currentPage--;
                    }
                    if(searchResultAdapter.getCount()==0){
                        emptyView.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                    }else{
                        refreshView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
