/*
 * Vertical progress bar that shows and sets the music-stream volume from vertical drag distance.
 * Width and height are swapped when measuring and sizing, and the canvas is rotated -90 degrees,
 * so a horizontal ProgressBar draws bottom to top. The volume is read from AudioManager at init
 * and when scrolling starts, and each scroll computes the new volume from that reading plus the
 * total drag, not step by step. While shown, progress counts tenths of a volume step.
 */
package com.norsavik.android.sfreader.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

public class VolumnProgressBar extends ProgressBar {

    private int mTouchSlop;
    private boolean mIsTouchScrolling;
    private AudioManager mAudioManager;
    private int mMaxVolumn;
    /**
     * Volume when the drag began; onTouchScroll offsets from this, not from the last value it set.
     */
    private float mNowVolumn;
    /**
     * Screen height in pixels; a drag across the full height moves the volume by the whole range.
     */
    private int fullHeight;

    public VolumnProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VolumnProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumnProgressBar(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolumn = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mNowVolumn = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        // Uses raw volume steps here; show later switches to a tenths scale.
        setMax(mMaxVolumn);
        setProgress((int) mNowVolumn);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        fullHeight = dm.heightPixels;
    }

    /**
     * touch事件滑动时调用
     * @param x horizontal distance from the touch-down point
     * @param y vertical distance from the touch-down point
     */
    public void onTouchScroll(float x, float y)
    {
        show();

        if (mMaxVolumn > 0) {
            // Dragging up gives negative y, so volume rises; with max 15, height 1920 and y =
            // -640, delta is -5, so a start of 7 gives 12, sets stream volume 12 and progress 120
            // of 150.
            float delta = mMaxVolumn * y * 1.0f / fullHeight;
            float volumn = mNowVolumn - delta;
            // Clamps to 0..max, so a drag past either screen edge stops at silence or full volume.
            if (volumn < 0) {
                volumn = 0;
            } else if (volumn > mMaxVolumn) {
                volumn = mMaxVolumn;
            }
            mAudioManager
                    .setStreamVolume(AudioManager.STREAM_MUSIC,
                            (int)volumn, 0);

            setProgress((int)(volumn*10));
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Rescales to tenths and resets progress to the starting volume; onTouchScroll then
        // overwrites it with the dragged value.
        setMax(mMaxVolumn*10);
        setProgress((int)(mNowVolumn*10));
    }

    public void hide()
    {
        setVisibility(INVISIBLE);
        // Clears scrolling, so the next drag must again pass the slop and be mostly vertical
        // before it changes volume.
        mIsTouchScrolling = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Height and width are passed swapped to match the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating -90 degrees and shifting by the height puts the start of the bar at the bottom
        // edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back so the view takes the
        // rotated size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        Log.d("aaaa", "setProgress:" + progress);
        invalidate();
    }

    public boolean ismIsTouchScrolling() {
        return mIsTouchScrolling;
    }

    public void setmIsTouchScrolling(boolean mIsTouchScrolling) {
        this.mIsTouchScrolling = mIsTouchScrolling;
        // Re-reads the maximum and current volume so a new drag starts from the system volume,
        // including changes made with hardware keys.
        mMaxVolumn = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mNowVolumn = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
