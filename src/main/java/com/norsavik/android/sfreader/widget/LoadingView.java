/*
 * Stacks three children in one frame, a spinner with caption, an empty message and a failure
 * message, and changeLoadingStatus makes at most one of them visible. The view starts in the
 * loading state, but every caption stays blank until setDefaultConfig fills them.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder shown in place of a list: status 0 shows a loading spinner, 1 the empty state and
 * -1 the failure state. The empty and failure states take their own click listeners (retry).
 */
public class LoadingView extends FrameLayout {

    public static final int STATUS_LOADING = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_FAIL = -1;

    /**
     * Spinner and caption sit in one layout, so they show and hide together.
     */
    private LinearLayout mLoadingLayout;
    private TextView mLoadingText;
    private TextView mEmptyText;
    private TextView mFailText;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingLayout = new LinearLayout(context);
        mLoadingLayout.setOrientation(LinearLayout.VERTICAL);
        mLoadingLayout.setGravity(Gravity.CENTER);
        mLoadingLayout.addView(new ProgressBar(context));
        mLoadingText = newText(context);
        mLoadingLayout.addView(mLoadingText);
        addView(mLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmptyText = newText(context);
        // The empty and failure texts fill the whole frame, so a tap anywhere on the view reaches
        // their click listeners.
        addView(mEmptyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFailText = newText(context);
        addView(mFailText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hides the empty and failure texts from the start.
        changeLoadingStatus(STATUS_LOADING);
    }

    private TextView newText(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xff999999);
        // Twelve dp of padding on every side, converted to pixels for the current screen.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /**
     * Sets the standard texts of the three states.
     */
    public void setDefaultConfig() {
        mLoadingText.setText("正在加载...");
        mEmptyText.setText("暂无内容，点击刷新");
        mFailText.setText("加载失败，点击重试");
    }

    /**
     * The listener fires only while the empty state is visible, since a gone view takes no
     * touches.
     */
    public void setEmptyClickListener(OnClickListener listener) {
        mEmptyText.setOnClickListener(listener);
    }

    public void setFailClickListener(OnClickListener listener) {
        mFailText.setOnClickListener(listener);
    }

    /**
     * Any value other than the three constants hides all children; for example 2 leaves the view
     * blank.
     */
    public void changeLoadingStatus(int status) {
        mLoadingLayout.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        mEmptyText.setVisibility(status == STATUS_EMPTY ? View.VISIBLE : View.GONE);
        mFailText.setVisibility(status == STATUS_FAIL ? View.VISIBLE : View.GONE);
    }
}
