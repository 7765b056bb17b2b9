/*
 * Shows a paged, pull-to-refresh list of news for one tab. Pages of PAGE_SIZE items are fetched on
 * a background dispatcher and the results are applied on the thread that created the view.
 * Construction inflates the layout, shows a progress view and immediately requests page 1. Swipe
 * refresh resets to page 1, and load-more asks for the next page. Each request's listener
 * remembers its page, so results for later pages that arrive after a refresh are dropped, and
 * failures re-send the current page after two seconds through the shared handler. The adapter
 * picks each row's view type from how many pictures the item has.
 */
package com.norsavik.android.sfreader.ui.focusNews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.quavivex.android.sfreader.data.FocusNewsSimpleInfo;
import com.quavivex.android.sfreader.data.FocusNewsTabItem;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.GetNewsListByNavIdAction;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

public class FocusNewsListView extends FrameLayout implements RefreshRecyclerView.RefreshListener, Destroyable {

    /**
     * Number of items asked for per request; it is passed along with pageIndex to
     * GetNewsListByNavIdAction.
     */
    public static final int PAGE_SIZE = 20;

    Context mContext;
    private RefreshRecyclerView refreshRecyclerView;
    FocusNewsListAdapter mFocusNewsListAdapter;

    View mFocusNewsListContent;
    View mFocusNewsListProgress;
    TextView mNoDataText;
    /**
     * Backing list for the adapter. It is cleared when page 1 arrives and set to null by destroy,
     * which is why getItemCount checks for null.
     */
    List<FocusNewsSimpleInfo> data = new ArrayList<FocusNewsSimpleInfo>();
    /**
     * One-based page last requested. It is 0 only between onSwipeRefresh resetting it and
     * onLoadMore incrementing it.
     */
    int pageIndex;
    FocusNewsTabItem tabItem;

    boolean isDestroyed = false;

    public static FocusNewsListView newFocusNewsListView(Context ctx, FocusNewsTabItem item) {
        return new FocusNewsListView(ctx, item);
    }

    private FocusNewsListView(Context ctx, FocusNewsTabItem item) {
        // Java runs field initializers, including mH and data, right after super returns, so both
        // exist before buildLayoutTree starts the first request.
        super(ctx);
        mContext = ctx;
        tabItem = item;
        isDestroyed = false;
        buildLayoutTree();
    }

    private void refreshUI() {
        mFocusNewsListContent.setVisibility(View.VISIBLE);
        mFocusNewsListProgress.setVisibility(View.GONE);

        if (data == null || data.isEmpty()) {
            mNoDataText.setVisibility(View.VISIBLE);
            refreshRecyclerView.setVisibility(GONE);

        } else {
            mNoDataText.setVisibility(View.GONE);
            refreshRecyclerView.setVisibility(VISIBLE);
            if (mFocusNewsListAdapter != null) {
                mFocusNewsListAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void buildLayoutTree() {
        View v = View.inflate(mContext, R.layout.zq_focus_news_list_view, null);
        addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mNoDataText = (TextView) findViewById(R.id.no_focus_news_tv);
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.zq_focus_news_list);
        refreshRecyclerView.setRefreshListener(this);
        refreshRecyclerView.enableSwipeRefresh(true);
        refreshRecyclerView.setLoadEnable(true);
        mFocusNewsListAdapter = new FocusNewsListAdapter();
        refreshRecyclerView.setAdapter(mFocusNewsListAdapter);

        mFocusNewsListContent = findViewById(R.id.zq_focus_news_content);
        mFocusNewsListProgress = findViewById(R.id.focus_news_progress);
        mFocusNewsListContent.setVisibility(View.GONE);
        mFocusNewsListProgress.setVisibility(View.VISIBLE);

        // Starts the first load: pageIndex goes from 0 to 1, so the first response clears data and
        // then fills it.
        onLoadMore();
    }

    @Override
    public void onSwipeRefresh() {
        // Resetting to 0 makes onLoadMore request page 1. Load-more is re-enabled here because an
        // earlier empty page turns it off.
        pageIndex = 0;
        refreshRecyclerView.setLoadEnable(true);
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // The increment comes before dispatch so that the listener built in dispatchQueryIfNeeded
        // captures the new page as its requestPage.
        pageIndex++;
        dispatchQueryIfNeeded();
    }

    @Override
    public void destroy() throws DestroyFailedException {
        // Views and data are nulled here; late responses and retries check isDestroyed before
        // touching them.
        if (refreshRecyclerView != null) {
            refreshRecyclerView.removeAllViews();
            refreshRecyclerView = null;
        }

        if (data != null) {
            data.clear();
            data = null;
        }

        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    protected void dispatchQueryIfNeeded() {
        // A new action and a new listener are created for every call. Retries from mH also come
        // through here, and they re-request the current pageIndex.
        ZQThreadDispatcher.dispatch(new GetNewsListByNavIdAction(FocusNewsListView.this.mContext,
                new GetNewsListByNavIdActionListener(), tabItem.getFocusNewsColumnId(), pageIndex, PAGE_SIZE));
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the view. It is used both
     * for posting results and for delayed retries.
     */
    protected Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // What 3 is the retry message sent by the listener's error callbacks; once the view is
            // destroyed it is ignored.
            if (3 == what && !isDestroyed()) {
                dispatchQueryIfNeeded();
            }
        }
    };

    protected class GetNewsListByNavIdActionListener extends ActionListenerStub {

        // The page this listener's request asked for.
        private final int requestPage = pageIndex;

        @Override
        public void OK(final Object obj) {
            mH.post(new Runnable() {

                @Override
                public void run() {
                    // After destroy, data and refreshRecyclerView are null, so a late response
                    // must not touch them. A response for a page later than the current one was
                    // sent before a refresh and is dropped.
                    if (!isDestroyed() && requestPage <= pageIndex) {
                        List<FocusNewsSimpleInfo> tempItemsList = (List<FocusNewsSimpleInfo>) obj;
                        // Example: after a swipe refresh pageIndex is 1, so the page 1 response
                        // replaces the old items instead of being appended to them.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        if (tempItemsList != null && !tempItemsList.isEmpty()) {
                            data.addAll(tempItemsList);
                            refreshRecyclerView.notifySwipeFinish();
                            refreshRecyclerView.notifyLoadMoreFinish(true);
                        } else {
                            refreshRecyclerView.notifySwipeFinish();
                            refreshRecyclerView.notifyLoadMoreFinish(false);
                            refreshRecyclerView.setLoadEnable(false);
                        }
                        refreshUI();
                    }
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String error_cause) {
            // Schedules a retry in 2000 ms. Each retried request gets a new listener, so failures
            // keep being retried every two seconds until one succeeds or the view is destroyed.
            mH.sendEmptyMessageDelayed(3, 2000);
        }

        @Override
        public void HTTPERROR(int httpCode) {
            mH.sendEmptyMessageDelayed(3, 2000);
        }

    }

    /**
     * Keeps the item view only when it is a FocusNewsListItemView; otherwise fillData does
     * nothing.
     */
    private class FocusNewsViewHolder extends RecyclerView.ViewHolder {
        FocusNewsListItemView tempFocusNewsListItemView;

        public FocusNewsViewHolder(View itemView) {
            super(itemView);
            if(itemView instanceof FocusNewsListItemView){
                tempFocusNewsListItemView = (FocusNewsListItemView) itemView;
            }
        }

        public void fillData(FocusNewsSimpleInfo focusNewsSimpleInfo) {
            if(focusNewsSimpleInfo!=null&&tempFocusNewsListItemView!=null){
                tempFocusNewsListItemView.setData(focusNewsSimpleInfo);
                tempFocusNewsListItemView.refreshUI();
                tempFocusNewsListItemView.invalidate();
            }
        }
    }

    private class FocusNewsListAdapter extends RecyclerView.Adapter<FocusNewsViewHolder> {

        @Override
        public FocusNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FocusNewsViewHolder holder = new FocusNewsViewHolder(
                    new FocusNewsListItemView(mContext, viewType));
            return holder;
        }

        @Override
        public void onBindViewHolder(FocusNewsViewHolder holder, int position) {
            FocusNewsSimpleInfo item = data.get(position);
            holder.fillData(item);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Maps picture count to a type: a null or empty list gives 1, exactly one picture
            // gives 2, and two or more give 3. For example, an item with 4 pictures gets type 3.
            int type = 1;
            FocusNewsSimpleInfo item = data.get(position);
            int size = item.getPictures() == null ? 0 : item.getPictures().size();
            if (size == 0) {
                type = 1;
            } else if (size == 1) {
                type = 2;
            } else if (size >= 2) {
                type = 3;
            }
            return type;
        }

    }

}
