/*
 * The view registers itself as its own scroll listener and keeps the owner's listener aside,
 * passing every callback on to it first. onScroll starts a load only when all of these hold: the
 * user is scrolling, no load is running, the footer row (the list's last item) is in view, and the
 * adapter has rows. It then sets mIsLoadingMore, shows the footer and calls onLoadMore. The
 * data-set observer on the current adapter clears the flag when it is notified of a change or
 * invalidation, and from then on a new page can be asked for.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks for the next page when it is scrolled to its last row. A progress footer
 * shows while a page loads; the load ends when the adapter's data changes or when the owner calls
 * onLoadMoreComplete(). A scroll listener set by the owner still gets every scroll callback.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mUserScrollListener;
    /**
     * True from the start of a load until its completion, which blocks repeat onLoadMore calls
     * during the same fling.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Kept so that onScroll calls arriving while the list is idle start no load.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private LinearLayout mFooterContent;
    private ListAdapter mObservedAdapter;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onLoadMoreComplete();
        }

        @Override
        public void onInvalidated() {
            onLoadMoreComplete();
        }
    };

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The outer wrapper stays in the list for good. Only the inner content toggles between
        // GONE and VISIBLE, so the footer row takes no height while hidden.
        LinearLayout footer = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int pad = dp(10);
        mFooterContent.setPadding(pad, pad, pad, pad);
        mFooterContent.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(20), dp(20)));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(0xff999999);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        mFooterContent.addView(text, lp);
        mFooterContent.setVisibility(View.GONE);
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added in the constructor, so it is in place before any setAdapter call. It is not
        // selectable, and it is counted in totalItemCount, which is why reaching the end means the
        // footer row is in view.
        addFooterView(footer, null, false);
        // Calls super because the override below only stores the owner's listener and never
        // replaces this one.
        super.setOnScrollListener(this);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its changes no longer end loads and the
        // observer never sits on two adapters.
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored only. This view remains the real scroll listener and passes each call on.
        mUserScrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Ends the current load and hides the progress footer, so the next scroll to the end may ask
     * for another page.
     */
    public void onLoadMoreComplete() {
        // Safe to call when no load is running; it just keeps the footer hidden.
        mIsLoadingMore = false;
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mUserScrollListener != null) {
            mUserScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mUserScrollListener != null) {
            mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The owner's listener has already been called above, so it gets the callback even when no
        // load is considered.
        if (mOnLoadMoreListener == null || mIsLoadingMore || mScrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // With 20 data rows plus the footer, totalItemCount is 21. Showing first 14 with 7 visible
        // gives 14 + 7 = 21, which counts as the end.
        boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // Uses the raw adapter's count, which excludes the footer, so an empty list never asks for
        // a page.
        if (atEnd && mObservedAdapter != null && mObservedAdapter.getCount() > 0) {
            mIsLoadingMore = true;
            mFooterContent.setVisibility(View.VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
