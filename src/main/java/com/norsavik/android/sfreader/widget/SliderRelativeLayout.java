/*
 * A down event is recorded in onInterceptTouchEvent, and once the finger moves more than 10 pixels
 * right the gesture is taken from the children. onTouchEvent then shifts every child by the drag
 * distance and, on release, unlocks or animates them back; mDownX and mDragging carry the state
 * between the two methods.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norsavik.android.sfreader.activity.LockScreenActivity;

/**
 * Slide-to-unlock strip of the lock screen. Its content follows a rightward drag; released past
 * a third of the width it sends LockScreenActivity.Finish_Activity to the handler set with
 * setMainHandler, otherwise it slides back.
 */
public class SliderRelativeLayout extends RelativeLayout {

    private Handler mMainHandler;
    private float mDownX;
    private boolean mDragging;

    public SliderRelativeLayout(Context context) {
        super(context);
    }

    public SliderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // When a child takes the gesture, this is the only place the start position is
            // recorded.
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - mDownX > 10) {
            mDragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                // Returning true keeps the rest of the gesture coming here when no child took the
                // down.
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                // Clamped at zero so the content never moves left of its rest position.
                setContentOffset(Math.max(0, event.getX() - mDownX));
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                // Needs a real drag past a third of the width: on a 900-pixel strip dx must exceed
                // 300. Without a handler the strip just slides back.
                if (mDragging && dx > getWidth() / 3f && mMainHandler != null) {
                    // Pushes the content fully off to the right before the message goes out.
                    setContentOffset(getWidth());
                    mMainHandler.sendEmptyMessage(LockScreenActivity.Finish_Activity);
                } else {
                    resetContent();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetContent();
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void setContentOffset(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(x);
        }
    }

    private void resetContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Animated over 200 ms, while setContentOffset moves children at once.
            child.animate().translationX(0).setDuration(200).start();
        }
    }
}
