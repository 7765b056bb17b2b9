package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * Root layout of an adjustResize window: when its height shrinks or grows by more than 100dp
 * the soft keyboard has been shown or hidden, and the listener is told which.
 */
public class ListenSoftInputMethodLinearLayout extends LinearLayout {

    public interface OnSoftInputMethodListener {
        void OnSoftInputMethodChanged(boolean isShow);
    }

    private OnSoftInputMethodListener mListener;

    public ListenSoftInputMethodLinearLayout(Context context) {
        super(context);
    }

    public ListenSoftInputMethodLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftInputMethodListener(OnSoftInputMethodListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());
        if (mListener != null && oldh > 0 && w == oldw && Math.abs(h - oldh) > threshold) {
            mListener.OnSoftInputMethodChanged(h < oldh);
        }
    }
}
