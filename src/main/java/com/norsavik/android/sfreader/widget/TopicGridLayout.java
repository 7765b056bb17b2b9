/*
 * Places same-sized children in lines of row children each and shows either all lines or only the
 * first limitColumn of them. getLayoutHeight derives the height from the first child's height, the
 * number of lines and lineMargin, and onMeasure and onLayout use the same line count.
 * expandWithAnimation grows the height to the full value by writing layout params on each frame,
 * and isAnimation stops onMeasure from pinning the height while it runs. isExpand becomes true
 * only when the animator ends, and setIsExpandWithoutAnimation switches state and height in one
 * step.
 */
package com.norsavik.android.sfreader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Dimension;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

public class TopicGridLayout extends ViewGroup {

    /**
     * Number of children placed side by side in one line; it must be at least 1 because it divides
     * the child count.
     */
    private int row = 1;
    /**
     * Number of lines shown while collapsed.
     */
    private int limitColumn = 1;
    private int lineMargin = dp2px(8);

    private boolean isExpand = false;
    private boolean isAnimation = false;

    public TopicGridLayout(Context context) {
        super(context);
    }

    public TopicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // While the animator runs, isExpand is still false, so getLayoutHeight here would hold the
        // view at its collapsed height. The incoming height spec, driven by the layout params the
        // animator writes, is used instead.
        if (isAnimation) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(widthMeasureSpec, getLayoutHeight(isExpand));
        }
    }


    public int getLayoutHeight(boolean isExpand) {
        int layoutHeight = 0;
        if (getChildCount() != 0) {
            int rowHeight = getChildAt(0).getMeasuredHeight();
            // The line count is the child count divided by row, rounded up. For example, 7
            // children with row 3 give 3 lines, cut to limitColumn when collapsed; with a 40 px
            // child and an 8 px margin, 3 lines need (40 + 8) * 3 - 8 = 136. Padding is not added.
            int column = getChildCount() / row;
            column = getChildCount() % row > 0 ? column + 1 : column;
            if (!isExpand) {
                column = Math.min(limitColumn, column);
            }
            layoutHeight = (rowHeight + lineMargin) * column - lineMargin;
        }
        return layoutHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (getChildCount() != 0) {
            int childWidth = getChildAt(0).getMeasuredWidth();
            int childHeight = getChildAt(0).getMeasuredHeight();

            int margin = 0;
            int width = r - l;
            if (row != 1) {
                // Spreads the spare width over the row - 1 gaps so the outer children touch both
                // edges. For example, width 1000, row 3 and 300 px children give a 50 px gap; a
                // single child per line skips this, which avoids dividing by zero.
                margin = (width - row * childWidth) / (row - 1);
            }
            int column = getChildCount() / row;
            column = getChildCount() % row > 0 ? column + 1 : column;
            // When collapsed, children past the shown lines are not laid out at all.
            if (!isExpand) {
                column = Math.min(limitColumn, column);
            }
            int initX = 0;
            int initY = 0;
            for (int i = 0; i < column; i++) {
                int x = initX;
                for (int j = 0; j < row; j++) {
                    int index = i * row + j;
                    // The last line may be only partly filled, so layout stops at the first
                    // missing index.
                    if (index >= getChildCount())
                        return;
                    View childView = getChildAt(index);
                    childView.layout(x, initY, x + childWidth, initY + childHeight);
                    x = x + margin + childWidth;
                }
                initY += childHeight + lineMargin;
            }
        }
    }

    public void expandWithAnimation(AnimatorListenerAdapter animatorListenerAdapter) {
        // Does nothing when already expanded, and the caller's listener is then never called.
        if (!isExpand) {
            expandAnimation(animatorListenerAdapter);
        }
    }

    private void expandAnimation(AnimatorListenerAdapter listenerAdapter) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Starts from the current measured height so the animation continues from what is on
        // screen.
        ValueAnimator expandAnimator = ValueAnimator.ofInt(getMeasuredHeight(), getLayoutHeight(true));
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                layoutParams.height = value;
                setLayoutParams(layoutParams);
            }
        });
        // The caller's listener is registered on the same animator and receives its start and end
        // events.
        expandAnimator.addListener(listenerAdapter);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimation = false;
                isExpand = true;
                // Once isExpand is true, a fresh measure pass uses the full computed height.
                requestLayout();
            }
        });
        expandAnimator.setInterpolator(new AccelerateInterpolator());
        expandAnimator.setDuration(400);
        expandAnimator.start();
    }

    public void setIsExpandWithoutAnimation(boolean isExpand) {
        this.isExpand = isExpand;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // getLayoutParams is null until params are assigned, so the view needs layout params
        // first, for example by being added to a parent.
        layoutParams.height = getLayoutHeight(isExpand);
        setLayoutParams(layoutParams);
        postInvalidate();
    }

    public int getLimitCount() {
        // Number of children visible while collapsed; for example, row 3 and limitColumn 2 show 6.
        return row * limitColumn;
    }

    public void setRow(int row) {
        this.row = row;
        requestLayout();
    }

    public void setLimitColumn(int limitColumn) {
        this.limitColumn = limitColumn;
        requestLayout();
    }

    public void setLineMargin(@Dimension int lineMargin) {
        // Takes dp and stores pixels. It requests no layout, so the new gap appears at the next
        // measure and layout pass.
        this.lineMargin = dp2px(lineMargin);
    }

    public int dp2px(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, getResources().getDisplayMetrics());
    }
}
