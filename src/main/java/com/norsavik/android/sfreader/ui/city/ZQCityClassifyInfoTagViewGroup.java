/*
 * Arranges its child views in wrapping rows: each child is measured at its natural size and placed
 * left to right with a fixed 6dp gap. A new row starts once the running width passes the available
 * width. onMeasure and onLayout use the same accumulate-then-wrap rule. onLayout gathers each
 * row's children in mLineViews and hands the row to layoutLinesChild. That method widens every
 * child in proportion to its measured width, so the row fills the width minus the gaps.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.main.ZQUtils;

import java.util.ArrayList;

public class ZQCityClassifyInfoTagViewGroup extends ViewGroup {
    public static final int CHILDVIEW_MARGIN_X = ZQUtils.dp2px(6);
    public static final int CHILDVIEW_MARGIN_Y = ZQUtils.dp2px(6);
    /**
     * Fixed once, when the class loads, at screen width minus 20dp; onMeasure wraps against this
     * value rather than against the width spec it receives.
     */
    public static final int THIS_WIDTH = ZQUtils.getScreenWidth() - ZQUtils.dp2px(20);
    /**
     * Children of the row currently being built in onLayout; layoutLinesChild reads it, and
     * onLayout clears it after each row is flushed.
     */
    ArrayList<View> mLineViews = new ArrayList<>();

    public ZQCityClassifyInfoTagViewGroup(Context c) {
        super(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = 0;
        int nHeight = 0;
        int nLines = 0;
        // The running width starts at one margin, and each child adds a margin plus its width, so
        // the first child ends at two margins plus its width.
        int nLengthX = CHILDVIEW_MARGIN_X;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int nWidth = child.getMeasuredWidth();
            // Overwritten on every pass, so the total height uses the last child's height for
            // every row.
            nHeight = child.getMeasuredHeight();

            nLengthX += (CHILDVIEW_MARGIN_X + nWidth);
            // On overflow the row count grows, the width is pinned to THIS_WIDTH, and the running
            // width restarts with this child as the first of the new row.
            if (nLengthX > THIS_WIDTH) {
                nLines++;
                measureWidth = Math.max(measureWidth, THIS_WIDTH);
                nLengthX = CHILDVIEW_MARGIN_X;
                nLengthX = nLengthX + nWidth + CHILDVIEW_MARGIN_X;
            } else {
                measureWidth = Math.max(measureWidth, nLengthX);
            }
        }
        // Rows are the wrap count plus one, e.g. two wraps give three rows of margin plus child
        // height each; with no children this yields width 0 and height CHILDVIEW_MARGIN_Y.
        int nTotalHeight = (nLines + 1) * (CHILDVIEW_MARGIN_Y + nHeight);
        setMeasuredDimension(measureWidth, nTotalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mLineViews.clear();
        int nStartY = CHILDVIEW_MARGIN_Y;
        int nStartX = CHILDVIEW_MARGIN_X;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int nWidth = child.getMeasuredWidth();
            int nHeight = child.getMeasuredHeight();
            nStartX += (CHILDVIEW_MARGIN_X + nWidth);
            // Same wrap rule as onMeasure, so the rows break at the same children when the view's
            // width equals the measured width.
            if (nStartX > right - left) {
                // Flushes the finished row before this child is added, so the child becomes the
                // first entry of the next row.
                layoutLinesChild(nStartY, right - left);
                mLineViews.clear();
                // The next row's top moves down by the height of the child that starts it.
                nStartY += (CHILDVIEW_MARGIN_Y + nHeight);
                nStartX = CHILDVIEW_MARGIN_X;
                nStartX = nStartX + nWidth + CHILDVIEW_MARGIN_X;
            }
            mLineViews.add(child);
        }
        // Flushes the last row; with no children the list is empty and nothing is laid out.
        layoutLinesChild(nStartY, right - left);
    }

    /**
     * Scales each child's width by its share of the row's total measured width. Example: nWidth
     * 300, margin 6, children 60 and 120: nComputeSize = 300-6-6-6 = 282. They get 94 and 188, at
     * x 6 and 106, ending at 294 and leaving a 6px right edge. The int cast can leave a pixel or
     * two unused.
     */
    protected void layoutLinesChild(int nStartY, int nWidth) {
        int nLineStartX = CHILDVIEW_MARGIN_X;
        int nTotalWidth = 0;
        int nLinesCount = mLineViews.size();
        int nComputeSize = nWidth - CHILDVIEW_MARGIN_X - CHILDVIEW_MARGIN_X - (nLinesCount - 1) * CHILDVIEW_MARGIN_X;

        int j = 0;
        for (j = 0; j < nLinesCount; j++) {
            View view = mLineViews.get(j);
            nTotalWidth += view.getMeasuredWidth();
        }

        for (j = 0; j < nLinesCount; j++) {
            // Every child must be a TextView, or this cast throws ClassCastException.
            TextView child = (TextView) mLineViews.get(j);
            int nLineWidth = child.getMeasuredWidth();
            double percent = 1.00 * nLineWidth / nTotalWidth;
            nLineWidth = (int) (percent * nComputeSize);
            child.layout(nLineStartX, nStartY, nLineStartX + nLineWidth, nStartY + child.getMeasuredHeight());
            nLineStartX += CHILDVIEW_MARGIN_X + nLineWidth;
        }
    }

}
