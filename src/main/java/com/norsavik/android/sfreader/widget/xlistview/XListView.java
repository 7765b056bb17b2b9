/*
 * Extends ListView with a pull-down refresh header and a pull-up load-more footer, both handled in
 * onTouchEvent before the normal ListView handling. Pulling down at the top grows the header's
 * content height; releasing past its resting height of 60dp starts a refresh, and releasing short
 * of it collapses the header. Pulling up at the end of the list accumulates a distance, and a
 * release past 50dp calls startLoadMore, which either shows the ready hint or calls onLoadMore.
 * mPullRefreshing and mPullLoading stay set until stopRefresh and stopLoadMore, and a running
 * refresh blocks new loads.
 */
package com.norsavik.android.sfreader.widget.xlistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and pull-up load-more. One header row (the refresh indicator)
 * is always added, so list positions start at 1 for the first data row. Pulling the header past
 * its height and releasing calls onRefresh; pulling up at the end of the list with load-more
 * enabled calls onLoadMore, unless a ready hint (for example "no more data") is set, which is then
 * shown instead. stopRefresh/stopLoadMore end the two states.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by the finger's travel divided by this rate: a 90px pull opens it by 50px.
     */
    private static final float DRAG_RATE = 1.8f;
    /**
     * Measured in dp and converted on use; upward travel at the list end must exceed it on
     * release.
     */
    private static final int PULL_LOAD_DISTANCE = 50;

    private IXListViewListener mListener;

    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;

    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private boolean mPullLoadEnable = false;
    /**
     * An empty hint lets loads start; any other text is shown in place of loading.
     */
    private String mReadyHint = "";
    /**
     * -1 means no gesture is tracked, so the next event seeds the reference point even if no
     * ACTION_DOWN arrived.
     */
    private float mLastY = -1;
    /**
     * Sums the upward travel at the list end during the current gesture; it is reset on release.
     */
    private int mPullDistance = 0;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
        initFooter(context);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(0xff999999);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void initHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        // This is both the header's resting height while refreshing and the threshold a pull must
        // pass.
        mHeaderHeight = dp(60);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHeaderHint = newText(context, 14);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = newText(context, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = dp(8);
        mHeaderContent.addView(texts, tlp);
        // The content starts at zero height inside an outer row, so the header stays hidden until
        // pulled; only the content's height changes.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so the first data row is at list position 1.
        addHeaderView(header, null, false);
    }

    private void initFooter(Context context) {
        LinearLayout footer = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int pad = dp(12);
        mFooterContent.setPadding(pad, pad, pad, pad);
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterHint = newText(context, 13);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        mFooterContent.addView(mFooterHint, lp);
        // Hiding the content collapses the footer row but keeps it in the list, so it can be shown
        // later without being added again.
        mFooterContent.setVisibility(View.GONE);
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Enabling does not show the footer; the footer appears on the next pull-up at the end of
        // the list.
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * Text shown in the footer instead of loading more; an empty text allows loading again.
     */
    public void setReadyHint(String hint) {
        mReadyHint = hint == null ? "" : hint;
        // While a load runs, the footer keeps its loading text; stopLoadMore shows the new hint
        // afterwards.
        if (!mPullLoading) {
            mFooterHint.setText(TextUtils.isEmpty(mReadyHint) ? "上拉加载更多" : mReadyHint);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        // Resets the header whether or not a refresh was running, collapsing it fully.
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint.setText("下拉刷新");
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint.setText(TextUtils.isEmpty(mReadyHint) ? "上拉加载更多" : mReadyHint);
    }

    public void hideLoadMore() {
        // A load in progress keeps its footer visible.
        if (!mPullLoading) {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Negative heights from upward drags are clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        // Returns the last value that was set, not a measured height.
        return mHeaderContent.getLayoutParams().height;
    }

    private boolean atBottom() {
        // getCount includes the header and footer rows, so this becomes true once the footer row
        // is the last visible row.
        return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mPullLoading || mPullRefreshing) {
            return;
        }
        mFooterContent.setVisibility(View.VISIBLE);
        // A ready hint ends the attempt at showing the hint: the listener is not called and
        // mPullLoading stays false.
        if (!TextUtils.isEmpty(mReadyHint)) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(mReadyHint);
            return;
        }
        // The load is marked before the listener runs, so repeated pulls and taps are ignored
        // until stopLoadMore.
        mPullLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header path applies at the top row while the header is open or the finger
                // moves down, so an open header also shrinks on upward moves.
                if (!mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / DRAG_RATE));
                    mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // Pins the list to its top so the drag resizes the header instead of scrolling
                    // the list.
                    setSelection(0);
                } else if (mPullLoadEnable && !mPullLoading && atBottom() && deltaY < 0) {
                    mFooterContent.setVisibility(View.VISIBLE);
                    mFooterHint.setText(!TextUtils.isEmpty(mReadyHint) ? mReadyHint : "松开载入更多");
                    // deltaY is negative here, so its negation adds the upward travel.
                    mPullDistance += (int) -deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0 && !mPullRefreshing) {
                    // Past the resting height, the header snaps to exactly that height and stays
                    // open until stopRefresh.
                    if (getHeaderVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderVisibleHeight(mHeaderHeight);
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        mHeaderHint.setText("正在刷新...");
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                // Checked on the same release after the header logic; startLoadMore itself refuses
                // to run while a refresh is in progress.
                if (mPullDistance > dp(PULL_LOAD_DISTANCE) && atBottom()) {
                    startLoadMore();
                }
                mPullDistance = 0;
                break;
            default:
                break;
        }
        // Always passes the event on, so ordinary scrolling and clicks keep working alongside the
        // pulls.
        return super.onTouchEvent(ev);
    }
}
