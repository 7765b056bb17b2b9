/*
 * Stand-in for cpacm's FloatingMusicMenu (com.cpacm:floatingmusicmenu, served by no registry used
 * here): a floating round music button. Its first child is the cover button, which shows the cover
 * bitmap in a circle with the play progress as a ring, and turns while playing (start/stop). Child
 * views declared in the layout are stacked above it.
 */
package com.cpacm;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class FloatingMusicMenu extends ViewGroup {

    private final CoverButton cover;
    private ObjectAnimator rotation;

    public FloatingMusicMenu(Context context) {
        this(context, null);
    }

    public FloatingMusicMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new CoverButton(context);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(cover, 0, new LayoutParams(size, size));
    }

    public void setMusicCover(Bitmap bitmap) {
        cover.setBitmap(bitmap);
    }

    /** Starts turning the cover (or goes on from where stop() left it). */
    public void start() {
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(cover, "rotation", 0f, 360f);
            rotation.setDuration(10000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        } else if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    public void stop() {
        if (rotation != null && rotation.isStarted()) {
            rotation.pause();
        }
    }

    /** progress in percent, 0..100. */
    public void setProgress(int progress) {
        cover.setProgress(Math.max(0, Math.min(100, progress)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight();
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int bottom = b - t - getPaddingBottom();
        int centerX = (r - l) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(centerX - w / 2, bottom - h, centerX - w / 2 + w, bottom);
            bottom -= h;
        }
    }

    /** The round cover with a progress ring. */
    private static final class CoverButton extends View {
        private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF ring = new RectF();
        private Bitmap bitmap;
        private int progress;

        CoverButton(Context context) {
            super(context);
            setClickable(true);
            float density = context.getResources().getDisplayMetrics().density;
            backPaint.setColor(Color.DKGRAY);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(3 * density);
            ringPaint.setColor(0xFFFF6B6B);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            coverPaint.setShader(bitmap == null ? null
                    : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            invalidate();
        }

        void setProgress(int progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = ringPaint.getStrokeWidth();
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float radius = Math.min(cx, cy) - stroke;
            canvas.drawCircle(cx, cy, radius, backPaint);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                Matrix m = new Matrix();
                float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
                m.setScale(scale, scale);
                m.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
                coverPaint.getShader().setLocalMatrix(m);
                canvas.drawCircle(cx, cy, radius, coverPaint);
            }
            ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(ring, -90, progress * 3.6f, false, ringPaint);
        }
    }
}
