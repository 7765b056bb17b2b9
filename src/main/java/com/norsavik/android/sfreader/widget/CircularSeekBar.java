/*
 * Progress lives in mProgress, within 0..mMax. Both setProgress and touch drags pass through
 * setProgressInternal, which clamps the value and redraws and notifies only when it really
 * changes. onDraw turns progress into a sweep angle measured from 12 o'clock and draws the track,
 * the arc and a thumb dot at the arc's end. onTouchEvent turns the touch angle back into progress.
 * Whether a gesture is a drag is decided on ACTION_DOWN, and mTracking carries that decision to
 * the gesture's later events.
 */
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
 * Seek bar bent into a ring around the centre of the view, starting at 12 o'clock and running
 * clockwise. Only touches on the ring are taken, so taps inside it reach the views below. The
 * listener gets the same calls as a SeekBar listener.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    /** Ring radius as a share of half the smaller side; the cover inside takes about 0.42. */
    private static final float RING_RATIO = 0.62f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /**
     * Never negative, because setMax clamps it at 0. A max of 0 draws no arc and pins progress to
     * 0.
     */
    private int mMax = 100;
    private int mProgress = 0;
    /**
     * Set only by an accepted ACTION_DOWN. MOVE and UP events are handled only while it is true.
     */
    private boolean mTracking = false;
    private OnCircularSeekBarChangeListener mListener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Track and progress share a 3dp stroke, so the arc lies exactly over the ring. Only the
        // progress arc gets round ends.
        float stroke = dp(3);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0xffdddddd);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xfff5a623);
        mThumbPaint.setColor(0xfff5a623);
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        // Lowering max pulls progress down directly, so the listener is not told of that change.
        mMax = Math.max(0, max);
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    public int getProgress() {
        return mProgress;
    }

    private void setProgressInternal(int progress, boolean fromUser) {
        // Clamps to 0..mMax. An unchanged value causes no redraw and no callback, so finger moves
        // within one step send nothing.
        int p = Math.max(0, Math.min(mMax, progress));
        if (p != mProgress) {
            mProgress = p;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, mProgress, fromUser);
            }
        }
    }

    private float radius() {
        // A 300 x 200 view gives 100 * 0.62 = 62 px.
        return Math.min(getWidth(), getHeight()) / 2f * RING_RATIO;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, mTrackPaint);
        // With max 100 and progress 25 the sweep is 90 degrees. Canvas angles run clockwise from 3
        // o'clock, so starting at -90 puts the arc between 12 and 3 o'clock.
        float sweep = mMax > 0 ? 360f * mProgress / mMax : 0f;
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mArcRect, -90, sweep, false, mProgressPaint);
        // The thumb sits at the arc's end. At progress 0 it rests at the top of the ring.
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), dp(7), mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                double dist = Math.sqrt(dx * dx + dy * dy);
                // Only a down within 24dp of the ring line, on an enabled view, is accepted.
                // Returning false leaves the gesture to other views, and its later events do not
                // come here.
                if (Math.abs(dist - radius()) > dp(24) || !isEnabled()) {
                    return false;
                }
                mTracking = true;
                // Keeps scrolling parents from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // The down point itself sets progress, so a tap on the ring jumps straight there.
                updateFromTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    updateFromTouch(dx, dy);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                    return true;
                }
                return false;
            default:
                return mTracking;
        }
    }

    private void updateFromTouch(float dx, float dy) {
        // atan2 measures from 3 o'clock and, with screen y growing downward, increases clockwise.
        // Adding 90 moves zero to 12 o'clock, giving -90..270, and negative values are wrapped. A
        // touch straight left gives 180 + 90 = 270, which is 75 of 100. A touch straight up gives
        // 0.
        double deg = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (deg < 0) {
            deg += 360;
        }
        // Rounds to the nearest step, so 359 degrees with max 100 gives 99.7, which becomes 100.
        setProgressInternal((int) Math.round(deg / 360 * mMax), true);
    }
}
