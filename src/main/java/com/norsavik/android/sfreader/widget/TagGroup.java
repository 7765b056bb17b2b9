/*
 * Lays tag views out left to right, starting a new line when the next tag would overflow;
 * onMeasure and onLayout apply the same wrap rule, so the measured height matches the placed
 * lines. Each click reports the tag's stored text to the listener. History tags are ordered newest
 * first, which is why trimming cuts from the end.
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

/**
 * Tag cloud of the search screen, the flowing sibling of TabGroup: tags keep their own width and
 * wrap onto new lines. addTag appends (a "hot" tag is drawn in the accent colour); addHistoryTag
 * puts a keyword first, drops an older copy of it and keeps at most setLimit tags.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagListener {
        void onTagClick(String tag);
    }

    private Context context;
    private OnTagListener onTagListener;
    /**
     * Both gaps are 8 dp, converted to pixels once in the constructor.
     */
    private int tagMargin;
    private int lineMargin;
    private int limit = 0;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        tagMargin = dp2px(8);
        lineMargin = dp2px(8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxLine = width - getPaddingLeft() - getPaddingRight();
        // Each tag may be at most one line wide; a longer text is cut with an ellipsis, as TagView
        // is single-line.
        int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxLine), MeasureSpec.AT_MOST);
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxLine) {
                height += lineHeight + lineMargin;
                x = 0;
                lineHeight = 0;
            }
            x += w + tagMargin;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last line, which the loop never closes.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The width is always the full size offered by the spec, whatever the tags need.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Mirrors the x > 0 test of onMeasure, shifted by the left padding, so breaks fall
            // where the height was measured.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + lineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + tagMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    public void setOnTagListener(OnTagListener onTagListener) {
        this.onTagListener = onTagListener;
    }

    /**
     * Maximum number of history tags kept; 0 means no limit.
     */
    public void setLimit(int limit) {
        // Trims at once; a value of 0 or below keeps every tag.
        this.limit = limit;
        trimToLimit();
    }

    public void clearTags() {
        removeAllViews();
    }

    public void addTag(String text, boolean hot) {
        addView(new TagView(context, text, hot));
    }

    public void addHistoryTag(String text) {
        // Walks backwards so a removal does not shift indices still to be checked; every copy of
        // the text goes, and every child must be a TagView for the cast to hold.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (TextUtils.equals(((TagView) getChildAt(i)).text, text)) {
                removeViewAt(i);
            }
        }
        // Example with limit 3 and tags d, b, a: adding b gives b, d, a; adding e then gives e, b,
        // d, a, and the trim drops a.
        addView(new TagView(context, text, false), 0);
        trimToLimit();
    }

    private void trimToLimit() {
        while (limit > 0 && getChildCount() > limit) {
            // Removes from the end, where the oldest history entries are.
            removeViewAt(getChildCount() - 1);
        }
    }

    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class TagView extends AppCompatTextView {
        final String text;

        TagView(Context context, String text, boolean hot) {
            super(context);
            this.text = text;
            setText(text);
            setSingleLine(true);
            setEllipsize(TextUtils.TruncateAt.END);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setGravity(Gravity.CENTER);
            setPadding(dp2px(12), dp2px(4), dp2px(12), dp2px(4));
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.tab_background));
            if (hot) {
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                setTextColor(typedValue.data);
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.black_alpha));
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagListener != null) {
                        // Passes the stored text, not the possibly ellipsized text on screen.
                        onTagListener.onTagClick(TagView.this.text);
                    }
                }
            });
        }
    }
}
