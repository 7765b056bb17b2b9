package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap (or a slide of the thumb to
 * the other side) flips it and calls OnChanged with the new state; setChecked changes the state
 * without calling the listener.
 */
public class WiperSwitch extends View {

    public interface OnChangedListener {
        void OnChanged(View view, boolean checkState);
    }

    private static final int COLOR_ON = 0xff4cd964;
    private static final int COLOR_OFF = 0xffe5e5e5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked = false;
    private OnChangedListener mListener;
    private float mDownX;
    private float mThumbX = -1;

    public WiperSwitch(Context context) {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        mThumbX = -1;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        float radius = h / 2f;
        float minX = left + radius;
        float maxX = right - radius;
        float thumbX = mThumbX >= 0 ? Math.max(minX, Math.min(maxX, mThumbX)) : (mChecked ? maxX : minX);
        boolean onSide = thumbX > (minX + maxX) / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(onSide ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        mPaint.setColor(0xffffffff);
        canvas.drawCircle(thumbX, top + radius, radius - dp(2), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > dp(4)) {
                    mThumbX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean newState;
                if (mThumbX >= 0) {
                    newState = mThumbX > getWidth() / 2f;
                } else {
                    newState = !mChecked;
                }
                mThumbX = -1;
                boolean changed = newState != mChecked;
                mChecked = newState;
                invalidate();
                if (changed && mListener != null) {
                    mListener.OnChanged(this, mChecked);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mThumbX = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mChecked = !mChecked;
        invalidate();
        if (mListener != null) {
            mListener.OnChanged(this, mChecked);
        }
        return true;
    }
}
