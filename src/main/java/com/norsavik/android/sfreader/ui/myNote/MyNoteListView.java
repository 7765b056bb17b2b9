/*
 * Loads book notes in pages of eight and shows them in a list with swipe-to-refresh and load-more,
 * with a progress view until the first reply arrives. Event 14 or reaching the end of the list
 * calls onLoadMore, which bumps pageIndex and dispatches a query; a swipe resets pageIndex to 0
 * first, so it requests page 1. The listener posts each reply to mH before touching data, so the
 * list and its adapter change on the main thread. Failed requests are re-sent through message 3
 * after two seconds. A retry that falls due while the view is detached is parked in retryPending
 * until the view is attached again.
 */
package com.norsavik.android.sfreader.ui.myNote;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.MyNoteDetailActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryBookNoteListAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logic.bean.MyBookNoteResult;
import logic.bean.ZQBookNoteInfo;
import logic.util.AppConfig;

public class MyNoteListView extends FrameLayout implements RefreshRecyclerView.RefreshListener {
    /**
     * Backing list for the adapter; a page-1 reply replaces it and later pages append to it,
     * inside runnables posted to mH.
     */
    final List<ZQBookNoteInfo> data = new ArrayList<>();
    /**
     * Cover image options: the default cover is shown while loading, on failure and for an empty
     * URL, and images are cached on disk but not in memory.
     */
    DisplayImageOptions option;
    View mMyNoteListContent;
    View mMyNoteListProgress;
    TextView mNoDataText;
    MyNoteListAdapter adapter;
    private final GetMyNoteListActionListener actionListener = new GetMyNoteListActionListener();
    private RefreshRecyclerView refreshRecyclerView;
    Context mContext;
    /**
     * Page number last requested; 0 means nothing has been requested yet, so the first onLoadMore
     * asks for page 1.
     */
    int pageIndex;
    /**
     * Set when a retry is due but the view has no window; onAttachedToWindow clears it and sends
     * the query.
     */
    private boolean retryPending;
    public static final int PAGE_SIZE = 8;
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (3 == what) {
                // A null window token means the view is detached, so the query is deferred rather
                // than sent.
                if (getWindowToken() == null) {
                    retryPending = true;
                } else {
                    // Re-sends the query for the unchanged pageIndex, since only onLoadMore
                    // increments it.
                    dispatchQueryIfNeeded();
                }
            }
        }
    };

    public MyNoteListView(Context c) {
        super(c);
        mContext = c;
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder
                .showImageOnLoading(R.drawable.zq_book_cover_default)
                .showImageOnFail(R.drawable.zq_book_cover_default)
                .showImageForEmptyUri(R.drawable.zq_book_cover_default)
                .cacheInMemory(false).cacheOnDisk(true);
        option = optionBuilder.build();
        buildLayoutTree();
    }

    private void buildLayoutTree() {
        View v = View.inflate(mContext, R.layout.my_note_list_view, null);
        addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.my_note_list);
        mNoDataText = (TextView) findViewById(R.id.no_my_note_tv);
        View noResultLayout = LayoutInflater.from(mContext).inflate(R.layout.my_note_list_empty, null, false);
        refreshRecyclerView.setViewHolder(noResultLayout);
        refreshRecyclerView.setRefreshListener(this);
        refreshRecyclerView.enableSwipeRefresh(true);
        refreshRecyclerView.setLoadEnable(true);
        adapter = new MyNoteListAdapter();
        refreshRecyclerView.setAdapter(adapter);
        mMyNoteListContent = findViewById(R.id.my_note_list_content);
        mMyNoteListProgress = findViewById(R.id.my_note_list_progress);
        // Content stays hidden and the progress view shown until refreshUI runs after the first
        // successful reply.
        mMyNoteListContent.setVisibility(View.GONE);
        mMyNoteListProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Only event 14 is handled: it titles the toolbar and starts the first load; other events are
     * ignored.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        switch (nEvent) {
            case 14:
                ZQUtils.buildToolBar((AppCompatActivity) mContext, mContext.getString(R.string.my_note_list_title));
                onLoadMore();
                break;
        }
    }

    private void refreshUI() {
        mMyNoteListContent.setVisibility(View.VISIBLE);
        mMyNoteListProgress.setVisibility(View.GONE);
        // An empty list after a reply shows the no-data text in place of the list.
        if (data == null || data.isEmpty()) {
            mNoDataText.setVisibility(VISIBLE);
            refreshRecyclerView.setVisibility(GONE);
        } else {
            mNoDataText.setVisibility(GONE);
            refreshRecyclerView.setVisibility(VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSwipeRefresh() {
        // Reset to 0 because onLoadMore increments before dispatching; for example, after pages 1
        // to 3 a swipe requests page 1 again, and that reply clears data.
        pageIndex = 0;
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        dispatchQueryIfNeeded();
    }

    protected void dispatchQueryIfNeeded() {
        // The request carries ActionConstant.phone_number, the enterprise id, pageIndex and
        // PAGE_SIZE, and its reply arrives at actionListener.
        ZQThreadDispatcher.dispatch(new QryBookNoteListAction(mContext, ActionConstant.phone_number,
                AppConfig.getEnterpriseId(), pageIndex, PAGE_SIZE,
                actionListener));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (retryPending) {
            retryPending = false;
            dispatchQueryIfNeeded();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A retry still queued at detach is cancelled and turned into retryPending, so it runs
        // once the view is attached again.
        if (mH.hasMessages(3)) {
            mH.removeMessages(3);
            retryPending = true;
        }
    }

    protected class GetMyNoteListActionListener extends ActionListenerStub {
        @Override
        public void OK(final Object obj) {
            mH.post(new Runnable() {
                @Override
                public void run() {
                    MyBookNoteResult result = (MyBookNoteResult) obj;
                    List<ZQBookNoteInfo> tempItemsList = result.getBookNoteInfos();
                    // The page number in the reply, not pageIndex, decides this; page 1 replaces
                    // the list so a refresh does not duplicate rows.
                    if (result.getPage() == 1) {
                        data.clear();
                    }
                    // Pages before the last keep load-more on, and the last page turns it off; for
                    // example, with totalPage 3, pages 1 and 2 re-enable loading and page 3
                    // disables it.
                    if (result.getPage() < result.getTotalPage()) {
                        if (tempItemsList != null) {
                            data.addAll(tempItemsList);
                        }
                        refreshRecyclerView.notifySwipeFinish();
                        refreshRecyclerView.notifyLoadMoreFinish(true);
                        refreshRecyclerView.setLoadEnable(true);
                    } else {

                        if (tempItemsList != null) {
                            data.addAll(tempItemsList);
                        }
                        refreshRecyclerView.notifySwipeFinish();
                        refreshRecyclerView.notifyLoadMoreFinish(false);
                        refreshRecyclerView.setLoadEnable(false);
                    }
                    refreshUI();
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            // Each failure schedules another attempt 2000 ms later, so attempts repeat for as long
            // as requests fail while the view is attached.
            mH.sendEmptyMessageDelayed(3, 2 * 1000);
        }

        @Override
        public void HTTPERROR(int statusCode) {
            // HTTP failures take the same delayed message-3 path as ERROR.
            mH.sendEmptyMessageDelayed(3, 2 * 1000);
        }
    }

    private class MyNoteListAdapter extends RecyclerView.Adapter<MyNoteListViewHolder> {
        @Override
        public MyNoteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.my_note_list_item, parent, false);
            return new MyNoteListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyNoteListViewHolder holder, int position) {
            ZQBookNoteInfo simpleInfo = data.get(position);
            holder.fillData(simpleInfo);
            // The note is stored in the row's tag so that one shared click listener can tell which
            // row was tapped.
            holder.itemView.setTag(simpleInfo);
            holder.itemView.setOnClickListener(onClickListener);
        }

        private OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj instanceof ZQBookNoteInfo) {
                    ZQBookNoteInfo noteInfo = (ZQBookNoteInfo) obj;
                    MyNoteDetailActivity.openMyNoteDetailActivity(mContext, noteInfo);
                }
            }
        };

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }
    }

    private class MyNoteListViewHolder extends RecyclerView.ViewHolder {
        ImageView contentCover;
        TextView contentName;
        TextView authorName;
        TextView time;
        TextView noteCount;

        public MyNoteListViewHolder(View itemView) {
            super(itemView);
            contentCover = (ImageView) itemView.findViewById(R.id.contentCover);
            contentName = (TextView) itemView.findViewById(R.id.contentName);
            authorName = (TextView) itemView.findViewById(R.id.authorName);
            time = (TextView) itemView.findViewById(R.id.time);
            noteCount = (TextView) itemView.findViewById(R.id.noteCount);
        }

        public void fillData(ZQBookNoteInfo noteInfo) {
            ImageLoader.getInstance().displayImage(noteInfo.getLogoUrl(), contentCover, option);
            contentName.setText(noteInfo.getName());
            authorName.setText(noteInfo.getAuthor());
            // createTime is read as epoch milliseconds and shown as a date in the default time
            // zone; a non-numeric value makes Long.parseLong throw NumberFormatException.
            time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(noteInfo.getCreateTime()))));
            noteCount.setText(noteInfo.getNoteDetailCount());
        }
    }
}
