/*
 * Draws a pill-shaped progress button as one custom view: a rounded background, a fill whose width
 * follows a 0 to 100 progress value, an optional outline and one centred label. Colours, sizes,
 * texts and the starting progress come from XML attributes when the view is built, and each is
 * copied into a dedicated Paint. Setters update both the field and its Paint, then request a
 * redraw. onDraw paints the four layers in a fixed order, so later ones sit on top. Which label
 * shows depends only on the progress: one at 0, one in between and one at 100.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.norsavik.android.sfreader.R;

public class ProgressBarButton extends View {


    /**
     * Bounds of the progress value, read as a percentage of the width: onDrawProgress fills w /
     * 100 * progress pixels, and setProgress clamps into this range.
     */
    private final int MIN = 0;
    private final int MAX = 100;

    /**
     * Width and height defaults are in dp and go through dp2px in onMeasure, while the corner
     * radius default is handed to getDimension as is and so counts as pixels.
     */
    private static final int DEFAULT_WIDTH = 150;
    private static final int DEFAULT_HEIGHT = 48;
    private static final float DEFAULT_CORNER_RADIUS = 24F;
    private static final int DEFAULT_BGCOLOR = Color.parseColor("#0E8DD4");
    private static final int DEFAULT_PROGCOLOR = Color.parseColor("#0399E5");
    /**
     * Text size default is in sp and converted by sp2px; a border width of 0 means onDrawBorder
     * draws nothing.
     */
    private static final float DEFAULT_TEXTSIZE = 14F;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDERCOLOR = Color.parseColor("#0E8DD4");

    // 默认文案
    private String initialText;
    /**
     * progressText shows while progress is above 0 and below 100, finishText at exactly 100; a
     * null text leaves that state without a label.
     */
    private String progressText;
    private String finishText;

    // 背景 和 进度条 颜色
    private int backgroundColor;
    private int progressColor;

    private int textColor;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private float textSize;
    // 边框
    private Paint borderPaint;
    private float borderWidth;
    private int borderColor;

    /**
     * Held as a float but only set from ints. setProgress clamps it, but the XML value read in
     * init is not clamped, and any value outside 1 to 100 draws no fill and shows initialText.
     */
    private float mProgress = 0;
    /**
     * One radius for the background, the border and every corner arc of the fill path.
     */
    private float cornerRadius;

    public ProgressBarButton(Context context) {
        // Chains to the three-argument constructor with no attributes and no default style, so
        // init runs once for every entry point.
        this(context, null);

    }

    public ProgressBarButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);

    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Values are read by raw position in the ProgressBarButton styleable: 0 progress, 1 border
        // width, 2 corner radius, 3 background, 4 border colour, 5 progress colour, 6 text colour,
        // 7 text size, and 8 to 10 the three texts. Changing the order of that declaration changes
        // which value lands in each field.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressBarButton, defStyle, 0);
        try {
            // get the color from xml declare
            backgroundColor = a.getColor(3, DEFAULT_BGCOLOR);
            progressColor = a.getColor(5, DEFAULT_PROGCOLOR);
            textColor = a.getColor(6, Color.WHITE);
            borderColor = a.getColor(4, DEFAULT_BORDERCOLOR);

            // get the corner radius
            cornerRadius = a.getDimension(2, DEFAULT_CORNER_RADIUS);
            // getDimension returns pixels already scaled from the XML unit; only the fallback
            // needs converting here.
            textSize = a.getDimension(7, sp2px(DEFAULT_TEXTSIZE));
            borderWidth = a.getDimension(1, dp2px(DEFAULT_BORDER_WIDTH));

            // init the progress
            mProgress = a.getInt(0, 0);

            // get the default text from xml
            initialText = a.getString(8);
            progressText = a.getString(9);
            finishText = a.getString(10);

        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        // init the paint segment
        backgroundPaint();
        // The paints are built only after every field above is read, because each copies its
        // colour, size or width at creation time.
        progressPaint();
        textPaint();
        borderPaint();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // A size the parent fixes (EXACTLY) is kept; wrap_content or an unbounded parent gets the
        // dp defaults instead, so at density 2.0 the button measures 300 by 96 px.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                widthSize = dp2px(DEFAULT_WIDTH);
                break;
            case MeasureSpec.EXACTLY:
            default:
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                heightSize = dp2px(DEFAULT_HEIGHT);
                break;
            case MeasureSpec.EXACTLY:
            default:
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Stroke style, so the border is only an outline of borderWidth pixels. Calling this again
     * builds a fresh Paint from the current fields.
     */
    public void borderPaint() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * FILL_AND_STROKE with the default stroke width, so the rounded rectangle is filled solid.
     */
    public void backgroundPaint() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    public void progressPaint() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    /**
     * Text size is whatever textSize holds, in pixels, at the time of the call.
     */
    public void textPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    // set new background color
    @Override
    public void setBackgroundColor(int bgColor) {
        // Overrides View's version without calling super, so the colour only reaches the Paint for
        // the rounded rectangle and the view's own background is left unchanged.
        this.backgroundColor = bgColor;
        backgroundPaint.setColor(bgColor);
        invalidate();
    }

    public void setProgressColor(int progColor) {
        this.progressColor = progColor;
        progressPaint.setColor(progColor);
        invalidate();
    }

    // set default text when onDrawInit
    public void setText(String text) {
        this.initialText = text;
        invalidate();
    }

    // set default text when progress
    public void setProgressText(String text) {
        this.progressText = text;
        invalidate();
    }

    // set both progress text and progress
    public void setProgressText(String text, int progress) {
        // setProgress clamps, stores and invalidates, so one call updates both the label and the
        // fill.
        this.progressText = text;
        setProgress(progress);
    }

    // set default text when progress to 100
    public void setFinishText(String text) {
        this.finishText = text;
        invalidate();
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(int size) {
        // The int is taken as pixels by Paint.setTextSize, unlike the XML default, which is given
        // in sp.
        this.textSize = size;
        this.textPaint.setTextSize(size);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        // A width of 0 or less switches the outline off in onDrawBorder.
        this.borderWidth = borderWidth;
        this.borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background, fill, border, then text: each later layer is painted over the earlier ones,
        // so the label stays visible over the fill.
        drawDeterminateProgress(canvas);
    }

    /**
     * 绘制进度条
     *
     * @param canvas
     */

    private void drawDeterminateProgress(Canvas canvas) {
        // 1. 先绘制bg
        onDrawInit(canvas);
        // 2. 绘制进度圆角矩形
        if (mProgress > MIN && mProgress <= MAX) {
            // Skipped at 0, leaving only the background.
            onDrawProgress(canvas);
        }
        // 3. 绘制边框
        onDrawBorder(canvas);

        // 4. 绘制文本
        onDrawText(canvas);
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */

    public void onDrawInit(Canvas canvas) {

        // Covers the whole canvas; drawRoundRect uses cornerRadius for both x and y.
        RectF bgRectf = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(bgRectf, cornerRadius, cornerRadius, backgroundPaint);
    }

    /**
     * 绘制progress
     * 您可以通过重写{@link #onDrawProgress(Canvas)}来实现自己的进度条
     *
     * @param canvas
     */

    public void onDrawProgress(Canvas canvas) {
        // Builds the filled area as one Path in three shapes, depending on where the right edge pw
        // falls: inside the left cap, in the straight middle, or inside the right cap. Each corner
        // uses a circle of radius r, so the shapes match the background only while 2r fits within
        // w and h.
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        float r = cornerRadius;

        // Fill width in pixels, e.g. w = 300 and progress 40 give pw = 120.
        float pw = w / 100f * mProgress;

        Path path = new Path();
        if (pw <= r) {
            // Left-cap case: the line x = pw cuts the top-left circle (centre r, r) at an angle
            // from its leftmost point whose cosine is 1 - pw / r, and rh is the half-height of
            // that cut. With r = 24 and pw = 12, angle = 60 and rh is about 20.8, so the path
            // starts at (12, 3.2).
            double angle = Math.toDegrees(Math.acos(1 - pw / r));   // 万物基于三角函数
            double rh = Math.sin(Math.toRadians(angle)) * r;

            // Android measures arc angles clockwise from the positive x axis, so start 180 + angle
            // lands on (pw, r - rh), and sweeping back by angle ends at (0, r).
            path.moveTo(pw, (float) (r - rh));
            RectF arcRectf = new RectF(0, 0, r * 2, r * 2);
            path.arcTo(arcRectf, 180 + (float) (angle), -(float) (angle));

            path.lineTo(0, h - r);

            RectF arcRectf1 = new RectF(0, h - 2 * r, r * 2, h);
            // Mirror of the top arc: from (0, h - r), sweeping counterclockwise by angle ends at
            // (pw, h - r + rh); close() joins this point straight up to the start.
            path.arcTo(arcRectf1, 180, -(float) (angle));

            path.close();
        } else if (pw <= w - r) {
            // Middle case: both left corners are full quarter arcs, and the right edge is the
            // straight line close() draws from (pw, h) back to (pw, 0).
            path.moveTo(pw, 0);
            path.lineTo(r, 0);

            RectF arcRectf = new RectF(0, 0, r * 2, r * 2);
            path.arcTo(arcRectf, 270, -90);

            path.lineTo(0, h - r);

            RectF arcRectf1 = new RectF(0, h - 2 * r, r * 2, h);
            path.arcTo(arcRectf1, 180, -90);

            path.lineTo(pw, h);

            path.close();
        } else {
            // Right-cap case: angle runs clockwise from the top of the top-right circle to where
            // it meets x = pw, so its sine is 1 - (w - pw) / r. With w = 300, r = 24 and pw = 288,
            // angle = 30; at progress 100, pw = w and angle = 90, a full right corner.
            double angle = Math.toDegrees(Math.asin(1 - (w - pw) / r));

            // arcTo first draws a line from (pw, 0) back to the arc start (w - r, 0), then follows
            // the top-right arc down to x = pw.
            path.moveTo(pw, 0);
            RectF arcRectf = new RectF(w - 2 * r, 0, w, 0 + 2 * r);
            path.arcTo(arcRectf, 270, (float) angle);
            path.lineTo(pw, h - r);

            RectF arcRectf1 = new RectF(w - 2 * r, h - 2 * r, w, h);
            // Starts at 90 - angle, which lies on x = pw again, and sweeps to (w - r, h); the
            // remaining steps trace the bottom edge and both full left corners back to the top.
            path.arcTo(arcRectf1, 90 - (float) (angle), (float) (angle));

            path.lineTo(r, h);

            RectF arcRectf2 = new RectF(0, h - 2 * r, r * 2, h);
            path.arcTo(arcRectf2, 90, 90);

            path.lineTo(0, r);

            RectF arcRectf3 = new RectF(0, 0, r * 2, r * 2);
            path.arcTo(arcRectf3, 180, 90);

            path.close();
        }

        canvas.drawPath(path, progressPaint);
    }

    /**
     * 绘制Border
     * 如果你要修改样式，重写{@link #onDrawProgress(Canvas)}时
     * 需要处理{@link #onDrawBorder(Canvas)} 边框
     *
     * @param canvas
     */

    public void onDrawBorder(Canvas canvas) {

        // Draws for any width above zero. The rectangle is inset by borderWidth and the stroke is
        // centred on it, so a width of 4 paints from 2 to 6 px inside each edge.
        if (!(borderWidth <= 0.0)) {
            RectF borderRectf = new RectF(borderWidth, borderWidth, canvas.getWidth() - borderWidth, canvas.getHeight() - borderWidth);
            canvas.drawRoundRect(borderRectf, cornerRadius, cornerRadius, borderPaint);
        }
    }

    /**
     * Draw text when init, progress, finish
     * 您可以在覆盖类下的初始化，进度或完成文本
     * @param canvas
     */
    public void onDrawText(Canvas canvas) {
        // default text
        String text = initialText;

        // if progress, text change
        if (mProgress > MIN && mProgress <= MAX) {
            // Exactly 100 selects finishText, and 1 to 99 selects progressText. An XML progress
            // outside 0 to 100 skips this block and keeps initialText.
            if (mProgress == MAX) {
                // progress finish
                text = finishText;
            } else {
                // on progress
                text = progressText;
            }
        }

        // no text set for this state
        if (text == null) {
            // A null text for the current state draws no label; the fill and border are already
            // painted.
            return;
        }

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Centres horizontally by the measured width of the glyph bounds.
        int xPos = (canvas.getWidth() - bounds.width()) / 2;
        // ascent is negative and descent positive, so half their sum is how far the glyph middle
        // sits above the baseline; the int cast comes before the division. With ascent -26 and
        // descent 7 this is -19 / 2 = -9, so on a 96 px height the baseline goes at 57.
        int textAdjust = (int) (textPaint.descent() + textPaint.ascent()) / 2;
        int yPos = (canvas.getHeight() / 2) - (textAdjust);

        canvas.drawText(text, xPos, yPos, textPaint);
    }


    /**
     * Sets the current progress to the specified value.
     *
     * @param currentProgress the new progress, between {@link #MIN} and {@link #MAX}
     */
    public void setProgress(int currentProgress) {

        // Out-of-range input is clamped: 150 becomes 100 and shows finishText, and -5 becomes 0
        // and shows initialText.
        mProgress = currentProgress;

        if (mProgress > MAX)
            mProgress = MAX;
        if (mProgress < MIN)
            mProgress = MIN;

        invalidate();
    }

    // 处理适配

    public int dp2px(int dp) {
        // The float result is truncated: 150 dp at density 2.625 gives 393.75, returned as 393.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before the cast to round to the nearest pixel for positive values: 14 sp at
        // scaledDensity 2.625 gives 36.75 + 0.5, returned as 37.
        return (int) (spValue * fontScale + 0.5f);
    }

}
