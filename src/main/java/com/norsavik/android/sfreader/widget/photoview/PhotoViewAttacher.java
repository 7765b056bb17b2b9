/*
 * Adds pinch zoom, drag, double-tap zoom and tap reporting to an ImageView by switching it to
 * matrix scaling and taking over its touch and layout callbacks. The drawn matrix is the base
 * matrix, which fits the drawable centred into the padded view, followed by the supplementary
 * matrix that holds the user's zoom and pan. Gestures change only the supplementary matrix;
 * applyMatrix then clamps it and pushes the product to the view. A size-changing layout pass or
 * update() rebuilds the base fit and resets zoom to 1x. After cleanup() the view reference is
 * null, so touches, layouts and update() stop affecting it.
 */
package com.norsavik.android.sfreader.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Adds zooming to a plain ImageView: pinch to zoom (1x to 3x), drag to move a zoomed picture,
 * double tap to switch between 1x and 2x, single tap reported to an OnViewTapListener. The
 * picture is fitted to the view centred; update() recomputes that fit after the drawable changed
 * and cleanup() detaches everything from the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * These limits are relative to the fitted picture, because getScale reads only the
     * supplementary matrix, where 1.0 means the fit itself.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private ImageView mImageView;
    /**
     * mBaseMatrix holds the fit and mSuppMatrix the user's zoom and pan. mDrawMatrix, mRect and
     * mValues are reused scratch objects, so the rect returned by getDisplayRect is overwritten by
     * the next call.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnViewTapListener mTapListener;
    /**
     * Last laid-out size; because it starts at 0, the first layout with a real size triggers the
     * fit.
     */
    private int mLastWidth, mLastHeight;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                            // A step is allowed unless it pushes further past a limit, and the
                            // result is clamped by scaling only the needed ratio around the pinch
                            // focus. For example, at 2.8x with factor 1.2, 3.36 is clamped to 3.0
                            // and the matrix is scaled by 3.0/2.8, about 1.07.
                            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                            mSuppMatrix.postScale(target / scale, target / scale,
                                    detector.getFocusX(), detector.getFocusY());
                            applyMatrix();
                        }
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so the
                // picture moves by their negatives to follow the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                allowParentAtEdge(distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null && mImageView != null) {
                    mTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 2x, with a small float tolerance, the picture zooms to 2x; otherwise it
                // returns to the fit. From 1.5x it scales by 2/1.5, and from 3x by 1/3.
                float target = scale < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mTapListener = listener;
    }

    /**
     * Fits the current drawable to the view again and resets the zoom.
     */
    public void update() {
        if (mImageView == null) {
            return;
        }
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Call this after a new drawable is set, because onGlobalLayout refits only when the view
        // size changes.
        updateBaseMatrix(mImageView.getDrawable());
    }

    public void cleanup() {
        if (mImageView != null) {
            mImageView.setOnTouchListener(null);
            ViewTreeObserver observer = mImageView.getViewTreeObserver();
            // ViewTreeObserver throws IllegalStateException when it is used after it stops being
            // alive.
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(this);
            }
        }
        mTapListener = null;
        mImageView = null;
    }

    @Override
    public void onGlobalLayout() {
        // Refits only on a size change, because this fires on every layout pass and each refit
        // resets the user's zoom.
        if (mImageView != null && (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight)) {
            mLastWidth = mImageView.getWidth();
            mLastHeight = mImageView.getHeight();
            updateBaseMatrix(mImageView.getDrawable());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView == null || mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // At each new touch the parent, such as a pager, is told not to intercept, so drags
            // reach this view; allowParentAtEdge hands them back at the picture's edges.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consumes every event so both detectors see the complete gesture, including its up event.
        return true;
    }

    private void allowParentAtEdge(float distanceX) {
        ViewParent parent = mImageView == null ? null : mImageView.getParent();
        if (parent == null || mScaleDetector.isInProgress()) {
            return;
        }
        RectF rect = getDisplayRect();
        boolean atLeft = rect == null || rect.left >= -0.5f;
        boolean atRight = rect == null || rect.right <= mImageView.getWidth() + 0.5f;
        // A negative distanceX is a drag to the right. When that happens at the left edge, or the
        // opposite happens at the right edge, the parent is allowed to intercept and page. A
        // half-pixel tolerance applies, and a missing rect counts as both edges reached.
        if ((distanceX < 0 && atLeft) || (distanceX > 0 && atRight)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Reading only the x scale works because every postScale here uses the same factor on both
        // axes.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView == null ? null : mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        return mRect;
    }

    /**
     * Keeps the picture inside the view: centred on an axis where it is smaller than the view,
     * without empty borders where it is larger.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewW = mImageView.getWidth();
        float viewH = mImageView.getHeight();
        float dx = 0, dy = 0;
        if (rect.width() <= viewW) {
            // A narrower picture is centred: width 800 at left 100 in a 1080 view gives dx = 140 -
            // 100 = 40. A wider picture is shifted only to close a gap at one of its edges.
            dx = (viewW - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        if (mImageView == null) {
            return;
        }
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private void updateBaseMatrix(Drawable d) {
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        if (d == null || mImageView == null) {
            return;
        }
        float viewW = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewH = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (viewW > 0 && viewH > 0 && dw > 0 && dh > 0) {
            // CENTER scales by the smaller ratio and then centres: a 500x1000 drawable in a
            // 1000x1000 area keeps scale 1 and is shifted 250 to the right. If any size is zero,
            // the base matrix stays identity.
            mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewW, viewH),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }
}
