/*
 * Draws a badge over the top-right corner of an image. With non-empty text, it fills a circle just
 * large enough for the text plus paddingTagX and paddingTagY and centers the text in it. With null
 * or empty text, it draws a small dot of radius tagCircle. The two- and three-argument
 * constructors read colors, sizes and text from XML attributes, and every constructor ends in
 * init(), which builds the paints. setTag, showTag and hideTag change what onDraw shows and post a
 * redraw.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norsavik.android.sfreader.R;

public class TagImageView extends AppCompatImageView {
    private int mWidth;
    private int mHeight;

    private Paint textPaint;
    private Paint roundPaint;

    private float circleX;
    private float circleY;
    private float radius;

    private float textPositionX;
    private float textPositionY;

    private float textWidth;

    private String text = "tag";
    private int textColor = Color.WHITE;
    private int roundColor;
    private int textSize = 30;

    private int paddingTagY = 5;
    private int paddingTagX = 5;
    /**
     * Dot radius when there is no text: 4 px with the one-argument constructor, or 8 px by default
     * when built from XML.
     */
    private int tagCircle = 4;

    private boolean hasTag = true;

    public TagImageView(Context context) {
        super(context);
        radius = 10;
        roundColor = getResources().getColor(R.color.red);
        init();
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10;
        init(context, attrs);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 10;
        init(context, attrs);
    }



    public void init(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TagImageView);
        textColor = typeArray.getColor(R.styleable.TagImageView_textColor, Color.WHITE);
        roundColor = typeArray.getColor(R.styleable.TagImageView_roundColor, getResources().getColor(R.color.red));
        textSize = typeArray.getDimensionPixelSize(R.styleable.TagImageView_textSize, 30);
        // getString returns null when the attribute is absent, so an XML-built view with no text
        // shows the dot.
        text = typeArray.getString(R.styleable.TagImageView_text);
        paddingTagX = typeArray.getDimensionPixelSize(R.styleable.TagImageView_paddingTagX, 5);
        paddingTagY = typeArray.getDimensionPixelSize(R.styleable.TagImageView_paddingTagY, 5);
        tagCircle = typeArray.getDimensionPixelSize(R.styleable.TagImageView_tagCircle, 8);

        typeArray.recycle();
        init();
    }

    /**
     * Must run after the color and size fields are set, because the paints copy those values;
     * later changes to the fields do not reach the paints.
     */
    public void init() {
        roundPaint = new Paint();
        roundPaint.setColor(roundColor);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();

        // Places the dot's center tagCircle in from the right edge and down from the top, so the
        // dot touches both edges. calculateText replaces these values for a text badge.
        circleX = mWidth - tagCircle;
        circleY = tagCircle;
    }

    public void calculateText() {
        float textWidth = textPaint.measureText(text);

        //文本高度
        Paint.FontMetrics fontM = textPaint.getFontMetrics();
        float textHeight = fontM.bottom - fontM.top;

        float circleWidth = textWidth + paddingTagX * 2;
        float circleHeight = textHeight + paddingTagY * 2;

        // The circle takes the larger half-size so the text box fits in both directions. For
        // example, text 20 px wide and 30 px tall with 5 px paddings gives 30 by 40, a radius of
        // 20 and a center at (mWidth - 20, 20).
        this.radius = Math.max(circleWidth / 2, circleHeight / 2);
        circleX = mWidth - radius;
        circleY = radius;

        // fontM.top is negative, so this baseline centers the text box on the circle. With top
        // -24, bottom 6 and circleY 20, the baseline is 20 - 15 + 24 = 29.
        float textPositionY = circleY - textHeight / 2 - fontM.top;
        float textPositionX = circleX;

        this.textPositionX = textPositionX;
        this.textPositionY = textPositionY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasTag) {
            if (!TextUtils.isEmpty(text)) {
                // Recomputed on every draw, so new text from setTag resizes the circle.
                calculateText();
                canvas.drawCircle(circleX, circleY, radius, roundPaint);
                canvas.drawText(text, textPositionX, textPositionY, textPaint);
            } else {
                canvas.drawCircle(circleX, circleY, tagCircle, roundPaint);
            }
        }
    }

    public void setTag(String tag) {
        this.hasTag = true;
        this.text = tag;
        postInvalidate();
    }

    public void showTag() {
        this.hasTag = true;
        postInvalidate();
    }

    public void hideTag() {
        this.hasTag = false;
        postInvalidate();
    }
}
