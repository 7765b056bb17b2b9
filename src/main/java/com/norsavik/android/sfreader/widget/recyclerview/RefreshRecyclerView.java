/*
 * Puts a RecyclerView inside a SwipeRefreshLayout in this FrameLayout, and wraps the caller's
 * adapter in WrapAdapter so an optional header row and one footer row appear around its items. A
 * swipe calls the listener's onSwipeRefresh and ends with notifySwipeFinish. Reaching the last
 * wrapped position or tapping the footer calls onLoadMore, guarded by mLoading, and ends with
 * notifyLoadMoreFinish. The mLoading, mHasMore and mLoadEnable flags drive the footer text. The
 * inner item count, together with the loading and refreshing state, decides whether the empty view
 * replaces the list. The inner adapter's change notifications reach the wrapper through a
 * registered observer.
 */
package com.norsavik.android.sfreader.widget.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh list: a SwipeRefreshLayout around a RecyclerView, with an optional header row,
 * a load-more footer row and an empty view (setViewHolder) shown while the adapter has no items.
 * The caller's adapter keeps its own positions; the header and footer are added around it.
 * Scrolling to the end (or tapping the footer) asks the listener for the next page while loading
 * is enabled and more data is expected; notifyLoadMoreFinish(hasMore) ends that load.
 */
public class RefreshRecyclerView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    public interface RefreshListener {
        void onSwipeRefresh();

        void onLoadMore();
    }

    /**
     * These extreme values keep the fixed rows apart from the inner adapter's view types; an inner
     * type equal to either one would be treated as the header or the footer.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private View mHeaderView;
    private LinearLayout mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private RecyclerView.Adapter mInnerAdapter;
    private WrapAdapter mWrapAdapter;
    private RefreshListener mListener;

    private boolean mHeaderEnable = false;
    private boolean mLoadEnable = true;
    private boolean mHasMore = true;
    private boolean mLoading = false;

    /**
     * Bound to the main looper, so startSwipeAfterViewCreate's refresh runs on the UI thread after
     * the current message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mSwipeLayout = new SwipeRefreshLayout(context);
        mSwipeLayout.setOnRefreshListener(this);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSwipeLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The footer is built once and reused as the last list row; its RecyclerView layout params
        // make it span the full width.
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.setGravity(Gravity.CENTER);
        int pad = dp(12);
        mFooterView.setPadding(pad, pad, pad, pad);
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterProgress = new ProgressBar(context);
        mFooterView.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterText = new TextView(context);
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mFooterText.setTextColor(0xff999999);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = dp(8);
        mFooterView.addView(mFooterText, tlp);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While scrolling down, reaching the last wrapped position asks for more, and
                // startLoadMore filters out repeats. For example, with 20 items, a header and the
                // footer the count is 22, so position 21 triggers it.
                if (dy > 0 && getLastPosition() >= mWrapCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked again when scrolling stops, so a list that comes to rest at its end
                // still loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && getLastPosition() >= mWrapCount() - 1) {
                    startLoadMore();
                }
            }
        });
    }

    private int mWrapCount() {
        // Returns 0 without an adapter, so the scroll checks compare against -1 and
        // startLoadMore's empty-list guard rejects them.
        return mWrapAdapter == null ? 0 : mWrapAdapter.getItemCount();
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // getLastPosition recognises only linear managers (grid extends linear) and staggered
        // managers; any other manager yields -1, which never reaches the end of a non-empty list.
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mInnerAdapter != null && mWrapAdapter != null) {
            // Detaches the old adapter's observer so that its later changes no longer refresh this
            // list.
            mInnerAdapter.unregisterAdapterDataObserver(mWrapAdapter.mObserver);
        }
        mInnerAdapter = adapter;
        if (adapter == null) {
            mWrapAdapter = null;
            mRecyclerView.setAdapter(null);
            return;
        }
        // A new wrapper is created for each adapter; its observer forwards the inner changes with
        // positions shifted past the header.
        mWrapAdapter = new WrapAdapter();
        adapter.registerAdapterDataObserver(mWrapAdapter.mObserver);
        mRecyclerView.setAdapter(mWrapAdapter);
        updateFooter();
        updateEmptyView();
    }

    public void setRefreshListener(RefreshListener listener) {
        mListener = listener;
    }

    public void enableSwipeRefresh(boolean enable) {
        mSwipeLayout.setEnabled(enable);
    }

    public void setLoadEnable(boolean enable) {
        mLoadEnable = enable;
        if (enable) {
            // Re-enabling clears an earlier "no more" state. The footer row exists only while
            // loading is enabled, so the whole list is notified.
            mHasMore = true;
        }
        updateFooter();
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setHeaderEnable(boolean enable) {
        // The header row appears only when it is enabled and a view is set, and either change
        // shifts every position by one.
        mHeaderEnable = enable;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setHeaderView(View header) {
        if (header != null && header.getLayoutParams() == null) {
            // Missing layout params are filled in with full width and wrapped height so the view
            // can serve as a list row.
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The view shown instead of the list while the adapter holds no item and nothing is loading.
     */
    public void setViewHolder(View emptyView) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView != null) {
            // A view can have only one parent, so it is detached from its current parent before
            // being added on top of the list.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateEmptyView();
    }

    /**
     * Swipe-refresh callback; also called directly to reload the list with the spinner showing.
     */
    @Override
    public void onRefresh() {
        // Setting the refresh state first hides the empty view during the refresh, because
        // updateEmptyView checks isRefreshing.
        mSwipeLayout.setRefreshing(true);
        updateEmptyView();
        if (mListener != null) {
            mListener.onSwipeRefresh();
        }
    }

    /**
     * Starts the first load once the view is set up: the spinner shows and the listener's
     * onSwipeRefresh runs on the next main-loop turn.
     */
    public void startSwipeAfterViewCreate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    /** Ends the refresh and shows the adapter's data as it is now (callers may fill it without notifying). */
    public void notifySwipeFinish() {
        // The spinner is stopped before the views are refreshed, so updateEmptyView can show the
        // empty view when the reload found nothing.
        mSwipeLayout.setRefreshing(false);
        notifyDataSetChanged();
    }

    /** Ends a load-more and shows the adapter's data as it is now, with the appended page. */
    public void notifyLoadMoreFinish(boolean hasMore) {
        mLoading = false;
        // A hasMore of false switches the footer to its final text and blocks further loads until
        // setLoadEnable(true) is called.
        mHasMore = hasMore;
        updateFooter();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    public int getLastPosition() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            // Positions use the wrapped numbering, with the header and footer included.
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            // For staggered layouts, the furthest of the spans' last visible positions counts; the
            // result is -1 when none are visible.
            int max = -1;
            for (int p : last) {
                max = Math.max(max, p);
            }
            return max;
        }
        return -1;
    }

    public void smoothScrollToPosition(int position) {
        // The position uses the wrapped numbering, so when a header is shown, inner item n is at n
        // + 1.
        mRecyclerView.smoothScrollToPosition(position);
    }

    private int innerCount() {
        return mInnerAdapter == null ? 0 : mInnerAdapter.getItemCount();
    }

    private boolean hasHeader() {
        return mHeaderEnable && mHeaderView != null;
    }

    private void startLoadMore() {
        // Only one load runs at a time. No load starts during a swipe refresh or on an empty list,
        // since filling the list is the refresh's job.
        if (mListener == null || !mLoadEnable || !mHasMore || mLoading || mSwipeLayout.isRefreshing()
                || innerCount() == 0) {
            return;
        }
        // The flag and footer change before the listener runs, so a listener that calls
        // notifyLoadMoreFinish synchronously still leaves the finished state in place.
        mLoading = true;
        updateFooter();
        mListener.onLoadMore();
    }

    private void updateFooter() {
        // Loading takes precedence over the other two states, and the progress bar shows only
        // while loading.
        if (mLoading) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterText.setText("正在加载...");
        } else if (mHasMore) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterText.setText("上拉或点击加载更多");
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterText.setText("没有更多了");
        }
    }

    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        // The empty view shows only when there are no inner items and no load or refresh is in
        // progress. The list is then made invisible rather than gone.
        boolean empty = innerCount() == 0 && !mLoading && !mSwipeLayout.isRefreshing();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View v) {
            super(v);
        }
    }

    /**
     * Puts the header (position 0, when enabled) and the footer (last position, while loading is
     * enabled and the list is not empty) around the caller's adapter.
     */
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Inserts, removals and full changes become full refreshes, because the inner count
         * decides whether the footer exists and whether the empty view shows.
         */
        final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Only in-place changes keep their range, shifted past the header: with a header,
                // inner position 3 is reported as 4.
                notifyItemRangeChanged(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        int offset() {
            return hasHeader() ? 1 : 0;
        }

        boolean hasFooter() {
            // The footer depends on mLoadEnable and a non-empty list, not on mHasMore, so it stays
            // in place to show the "no more" text.
            return mLoadEnable && innerCount() > 0;
        }

        @Override
        public int getItemCount() {
            return offset() + innerCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (hasHeader() && position == 0) {
                return TYPE_HEADER;
            }
            int inner = position - offset();
            // Every position past the inner items is the footer.
            if (inner >= innerCount()) {
                return TYPE_FOOTER;
            }
            return mInnerAdapter.getItemViewType(inner);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View v = viewType == TYPE_HEADER ? mHeaderView : mFooterView;
                // The single header or footer view may still be attached to an older holder's
                // parent, so it is detached first, because a view can have only one parent.
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                return new FixedHolder(v);
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER || type == TYPE_FOOTER) {
                // Fixed rows have nothing to bind. Inner rows receive their own position with the
                // header offset removed.
                return;
            }
            mInnerAdapter.onBindViewHolder(holder, position - offset());
        }
    }
}
