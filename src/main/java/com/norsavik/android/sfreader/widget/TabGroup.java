/*
 * Arranges text tabs in a grid of three per line and keeps one of them selected. addTabs builds a
 * TabView per string; measure and layout then size the group from the first tab's height and place
 * each line of three, with gaps computed from the spare width. A click on a tab goes through
 * setSelectedMode, which clears the tab at selectedPosition, records the new position and colors
 * the tab with the theme accent, and only then tells the OnTabListener. clearTabs empties both the
 * child views and tabList, which must stay in step because measure and layout read only tabList.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.R;

import java.util.ArrayList;
import java.util.List;

public class TabGroup extends ViewGroup {

    /**
     * Holds the tabs in position order, so an index here is the position passed to the listener
     * and stored in selectedPosition.
     */
    private List<TabView> tabList;

    /**
     * Horizontal gap between tabs; it starts at 32dp but setTabViews recomputes it for every line.
     */
    private int tabMargin;
    private int lineMargin;

    private Context context;

    /**
     * Index into tabList of the tab drawn as selected. It starts at 0 and clearTabs resets it to
     * 0, so tab 0 must exist before any setSelectedMode call.
     */
    private int selectedPosition = 0;
  

    private OnTabListener onTabListener;

    public TabGroup(Context context) {
        this(context, null);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        tabList = new ArrayList<>();
        lineMargin = dp2px(8);
        tabMargin = dp2px(32);
        setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        // This padding is added to the measured height and offsets where onLayout places the first
        // tab.
        setPadding(dp2px(24), dp2px(16), dp2px(24), dp2px(16));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        if (tabList.size() > 0) {
            //以子tab高度算出高度
            int tagHeight = tabList.get(0).getMeasuredHeight();
            // The line count is size / 3 rounded up, and one lineMargin is removed because no gap
            // follows the last line. For example, 7 tabs of height 40 with an 8 px margin give 3
            // lines and (40 + 8) * 3 - 8 = 136, plus top and bottom padding. Every tab is taken to
            // be as tall as the first.
            height = (tagHeight + lineMargin) * (tabList.size() / 3 + (tabList.size() % 3 > 0 ? 1 : 0)) - lineMargin + getPaddingBottom() + getPaddingTop();
        }

        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int initX = getPaddingLeft();
        int initY = getPaddingTop();

        // Steps three tabs at a time, one line per pass; the next line starts below the current
        // line's first tab plus lineMargin.
        for (int i = 0; i < tabList.size(); i += 3) {
            setTabViews(i, initX, initY, r - l);
            initY += tabList.get(i).getMeasuredHeight() + lineMargin;
        }
    }

    private void setTabViews(int start, int initX, int initY, int width) {

        int maxWidth = 0;

        if (start < tabList.size())
            maxWidth = tabList.get(start).getMeasuredWidth();

        // Splits the width left after three tabs and the side padding into the two gaps between
        // them, using the first tab's width for all three. For example, width 1080, tabs 264 wide
        // and 72 padding per side give (1080 - 792 - 144) / 2 = 72.
        tabMargin = (width - maxWidth * 3 - getPaddingLeft() - getPaddingRight()) / 2;

        int x = initX;
        int y = initY;
        for (int i = start; i < start + 3; i++) {
            // A last line with fewer than three tabs stops early and stays left-aligned.
            if (i < tabList.size()) {
                View view = tabList.get(i);

                int tagWidth = view.getMeasuredWidth();
                int tagHeight = view.getMeasuredHeight();
                view.layout(x, y, x + tagWidth, y + tagHeight);
                x = x + tabMargin + tagWidth;
            }
        }
    }

    public void clearTabs() {
        removeAllViews();
        tabList.clear();
        // The next set of tabs then starts with the first one as the stored selection.
        setSelectedPosition(0);
    }

    public void addTabs(List<String> strings) {
        for (int i = 0; i < strings.size(); i++) {
            // Positions count from 0 on each call, so they match tabList indexes only when the
            // list was empty beforehand, as after clearTabs.
            TabView tabView = new TabView(context, i, strings.get(i));
            tabView.setPosition(i);
            tabList.add(tabView);
            addView(tabView);
        }
        postInvalidate();
    }

    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnTabListener(OnTabListener onTabListener) {
        this.onTabListener = onTabListener;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside tabList. It restyles like a click
     * but does not call the listener.
     */
    public void select(int position) {
        tabList.get(position).setSelectedMode();
    }

    public class TabView extends AppCompatTextView {
        private int position;
        private String text;
        private boolean isSelected = false;	

        public TabView(Context context, int i, String text) {
            super(context);
            this.position = i;
            this.text = text;
            initView();
        }

        private void initView() {
            setText(text);
            setWidth(dp2px(88));
            setEllipsize(TextUtils.TruncateAt.END);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setGravity(Gravity.CENTER);
            setPadding(dp2px(8), dp2px(4), dp2px(8), dp2px(4));
            setTextColor(getResources().getColor(R.color.black_alpha));
            setBackgroundDrawable(ContextCompat.getDrawable(TabGroup.this.context, R.drawable.tab_background));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already selected skips the restyle but still
                    // reports the click to the listener.
                    if (!isSelected) {
                        setSelectedMode();
                    }
                    if (onTabListener != null) {
                        onTabListener.onTabClick(position, text);
                    }
                }
            });
        }

        /**
         * Unselects the tab at the stored position first, so at most one tab looks selected; if
         * that tab is this one, it is cleared and then set again. It also sets the view's selected
         * state, which the tab_background drawable can react to.
         */
        public void setSelectedMode() {
            int position = getSelectedPosition();
            tabList.get(position).setUnSelectedMode();
            isSelected = true;
            setSelectedPosition(this.position);

            setTextColor(getColorAccent());

            setSelected(true);
        }

        /**
         * Restores the default text color, a fresh tab_background drawable and the unselected view
         * state.
         */
        public void setUnSelectedMode() {
            isSelected = false;
            setSelected(false);

            setTextColor(ContextCompat.getColor(TabGroup.this.context,R.color.black_alpha));
            setBackgroundDrawable(ContextCompat.getDrawable(TabGroup.this.context, R.drawable.tab_background));
        }

        public int getColorAccent() {

            TypedValue typedValue = new TypedValue();
            // Passing true resolves references, so a colorAccent that points to a color resource
            // yields the color itself in data.
            TabGroup.this.context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            return typedValue.data;
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }

    public interface OnTabListener {
        void onTabClick(int position, String text);
    }

    /**
     * 设置当前选择Tab
     */
    private void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * 获取当前选择的tab
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
