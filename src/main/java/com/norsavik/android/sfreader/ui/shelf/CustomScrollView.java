/*
 * Tracks two things for a ScrollView: a pull-down offset and a scroll state. onTouchEvent turns
 * downward finger motion at the top into mAdjustedY, scaled by mExpandRatio. setAdjustedY applies
 * that offset as the child's translationY and reports it to the scroll listeners, and springBack
 * animates it back to 0. The state changes through setState, and mIdleCheck polls scrollY every
 * IDLE_CHECK_DELAY ms. It returns the state to IDLE once scrollY is the same on two samples in a
 * row.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView of the shelf and of an open folder. Listeners hear every scroll change together
 * with the current pull-down offset, and every change of the scroll state (touch scroll, fling,
 * idle once the position has settled). Pulled down at the top, the content follows the finger
 * damped by the expand ratio and springs back on release.
 */
public class CustomScrollView extends ScrollView {

    public enum SCROLL_STATE {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface OnScrollListener {
        void onCustomScrollViewScroll(int scrollY, int oldScrollY, int adjustedY);
    }

    public interface OnScrollStateListener {
        void onScrollStateChange(SCROLL_STATE state);
    }

    /**
     * Milliseconds between idle checks; the view counts as settled when scrollY has not moved over
     * one interval.
     */
    private static final int IDLE_CHECK_DELAY = 50;

    private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
    private final List<OnScrollStateListener> mStateListeners = new ArrayList<OnScrollStateListener>();
    /**
     * Changed only through setState, so listeners hear only real transitions.
     */
    private SCROLL_STATE mState = SCROLL_STATE.IDLE;
    private float mExpandRatio = 0.5f;
    /**
     * -1 means no gesture is in progress; up and cancel reset it so the next gesture measures from
     * a fresh start.
     */
    private float mLastY = -1;
    /**
     * Current pull-down offset in pixels. It is never below 0 while dragging, and it is 0 when the
     * view is not stretched.
     */
    private int mAdjustedY = 0;
    private int mLastCheckScrollY;

    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            // If scrollY is unchanged since the last sample, the state becomes IDLE; otherwise the
            // new value is sampled and the check is posted again.
            if (getScrollY() == mLastCheckScrollY) {
                setState(SCROLL_STATE.IDLE);
            } else {
                mLastCheckScrollY = getScrollY();
                postDelayed(this, IDLE_CHECK_DELAY);
            }
        }
    };

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers a scroll listener; one that also implements OnScrollStateListener hears the
     * state changes too.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        // Null and duplicate listeners are ignored. A state listener is added only together with
        // its scroll listener.
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
            if (listener instanceof OnScrollStateListener) {
                mStateListeners.add((OnScrollStateListener) listener);
            }
        }
    }

    /**
     * Share of the finger movement the content follows when pulled down at the top (0.2 = a
     * fifth).
     */
    public void setExpandViewExpandRatio(float ratio) {
        // The value is not clamped; 0 turns off the stretch.
        mExpandRatio = ratio;
    }

    public void scrollToTop() {
        smoothScrollTo(0, 0);
    }

    private void setState(SCROLL_STATE state) {
        if (mState != state) {
            mState = state;
            for (OnScrollStateListener l : mStateListeners) {
                l.onScrollStateChange(state);
            }
        }
    }

    private void setAdjustedY(int adjustedY) {
        mAdjustedY = adjustedY;
        // Only the first child moves, and it is translated rather than scrolled, so scrollY stays
        // unchanged.
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(adjustedY);
        }
        int y = getScrollY();
        for (OnScrollListener l : mScrollListeners) {
            // scrollY is passed as both the new and the old value, because only the offset
            // changed.
            l.onCustomScrollViewScroll(y, y, adjustedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : mScrollListeners) {
            listener.onCustomScrollViewScroll(t, oldt, mAdjustedY);
        }
        // Scrolling that starts without a touch, such as from scrollToTop, goes to FLING, and
        // polling then brings it back to IDLE.
        if (mState == SCROLL_STATE.IDLE) {
            setState(SCROLL_STATE.FLING);
            scheduleIdleCheck();
        }
    }

    private void scheduleIdleCheck() {
        // Removing any pending check first keeps only one check queued.
        removeCallbacks(mIdleCheck);
        mLastCheckScrollY = getScrollY();
        postDelayed(mIdleCheck, IDLE_CHECK_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                // A finger going down cancels polling, so the state cannot turn IDLE during a
                // touch.
                removeCallbacks(mIdleCheck);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded start uses its own Y, which gives dy = 0 for that event.
                if (mLastY < 0) {
                    mLastY = ev.getY();
                }
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                setState(SCROLL_STATE.TOUCH_SCROLL);
                // At the top, a downward drag or any drag while stretched changes the offset
                // instead of scrolling. With a ratio of 0.5, dy 30 adds 15, and then dy -40 gives
                // max(0, 15 - 20) = 0. Returning true keeps ScrollView from handling the event.
                if (getScrollY() == 0 && (dy > 0 || mAdjustedY > 0)) {
                    setAdjustedY(Math.max(0, mAdjustedY + (int) (dy * mExpandRatio)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mAdjustedY > 0) {
                    springBack();
                }
                // ScrollView still handles the release so it can fling; FLING is set either way,
                // and the idle check settles it.
                boolean handled = super.onTouchEvent(ev);
                setState(SCROLL_STATE.FLING);
                scheduleIdleCheck();
                return handled;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void springBack() {
        // Over 200 ms the offset goes from its current value to 0, and each frame goes through
        // setAdjustedY, so listeners see it shrink.
        ValueAnimator animator = ValueAnimator.ofInt(mAdjustedY, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAdjustedY((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
