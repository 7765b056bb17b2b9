package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
 * ListView with a paging footer. Reaching the end of the list (or tapping the footer) calls the
 * callback's onLoadMore once; the owner then reports the outcome through getHandler():
 * 6 = a new first page is loading, 7 = the page arrived (more may follow), 8 = no more data,
 * 9 = loading failed (tap the footer to retry).
 */
public class ZQBaseLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface ZQBaseLoadMoreListViewCallback {
        void onLoadMore();
    }

    public static final int MSG_START = 6;
    public static final int MSG_LOADED = 7;
    public static final int MSG_NO_MORE = 8;
    public static final int MSG_FAILED = 9;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_FAILED = 3;

    private ZQBaseLoadMoreListViewCallback mCallback;
    private OnScrollListener mUserScrollListener;
    private int mState = STATE_IDLE;
    private int mScrollState = SCROLL_STATE_IDLE;

    private LinearLayout mFooter;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private final Handler mListHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    setState(STATE_LOADING);
                    break;
                case MSG_LOADED:
                    setState(STATE_IDLE);
                    break;
                case MSG_NO_MORE:
                    setState(STATE_NO_MORE);
                    break;
                case MSG_FAILED:
                    setState(STATE_FAILED);
                    break;
                default:
                    break;
            }
        }
    };

    public ZQBaseLoadMoreListView(Context context) {
        this(context, null);
    }

    public ZQBaseLoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ZQBaseLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
        super.setOnScrollListener(this);
    }

    private void initFooter(Context context) {
        mFooter = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int pad = dp(12);
        mFooterContent.setPadding(pad, pad, pad, pad);
        mFooterProgress = new ProgressBar(context);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterText = new TextView(context);
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mFooterText.setTextColor(0xff999999);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        mFooterContent.addView(mFooterText, lp);
        mFooter.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_IDLE || mState == STATE_FAILED) {
                    requestLoadMore();
                }
            }
        });
        addFooterView(mFooter, null, false);
        setState(STATE_IDLE);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setListViewCallback(ZQBaseLoadMoreListViewCallback callback) {
        mCallback = callback;
    }

    /**
     * The list's own handler, which takes the load-state messages 6 to 9 described above. It
     * works from any thread and whether or not the list is attached.
     */
    @Override
    public Handler getHandler() {
        return mListHandler;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mUserScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mUserScrollListener != null) {
            mUserScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            onReachEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mUserScrollListener != null) {
            mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mScrollState != SCROLL_STATE_IDLE && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onReachEnd();
        }
    }

    private void onReachEnd() {
        if (mState == STATE_IDLE) {
            requestLoadMore();
        }
    }

    private void requestLoadMore() {
        ListAdapter adapter = getAdapter();
        int dataCount = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (mCallback == null || dataCount <= 0) {
            return;
        }
        setState(STATE_LOADING);
        mCallback.onLoadMore();
    }

    private void setState(int state) {
        mState = state;
        ListAdapter adapter = getAdapter();
        int dataCount = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        switch (state) {
            case STATE_LOADING:
                mFooterContent.setVisibility(View.VISIBLE);
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterText.setText("正在加载...");
                break;
            case STATE_NO_MORE:
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("没有更多了");
                mFooterContent.setVisibility(dataCount > 0 ? View.VISIBLE : View.GONE);
                break;
            case STATE_FAILED:
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("加载失败，点击重试");
                mFooterContent.setVisibility(dataCount > 0 ? View.VISIBLE : View.GONE);
                break;
            default:
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("点击加载更多");
                mFooterContent.setVisibility(dataCount > 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
