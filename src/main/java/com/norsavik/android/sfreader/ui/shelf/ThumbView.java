/*
 * Covers appear as they arrive, each in a fixed cell. setLogoUrls keeps at most four URLs in mUrls
 * and starts one ImageLoader request for each non-empty URL. Each finished load puts its bitmap
 * into mBitmaps under its URL and redraws. onDraw lays out one cell per kept URL and draws that
 * URL's bitmap, or a grey box while there is none. mUrls is the shared record of what the view
 * currently shows, so a load whose URL is no longer in it after a later call is dropped.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder cover on the shelf: the covers of the first four books of the folder drawn as a 2 x 2
 * grid. The covers load in the background; setLogoUrls(null) clears the grid and drops the
 * bitmaps.
 */
public class ThumbView extends View {

    /**
     * Caps both the kept URLs and the grid at 2 x 2 cells.
     */
    private static final int MAX_THUMBS = 4;

    private final List<String> mUrls = new ArrayList<String>();
    /**
     * Keyed by URL, so the same URL kept twice shows the same bitmap in both of its cells.
     */
    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Both rects are reused on every draw, so onDraw allocates nothing per frame.
     */
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();

    public ThumbView(Context context) {
        super(context);
    }

    public ThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLogoUrls(List<String> urls) {
        mUrls.clear();
        mBitmaps.clear();
        if (urls != null) {
            // Copying stops at four however long the list is. A null or empty URL still takes a
            // cell and is drawn as a grey placeholder.
            for (int i = 0; i < urls.size() && mUrls.size() < MAX_THUMBS; i++) {
                mUrls.add(urls.get(i));
            }
        }
        for (final String url : new ArrayList<String>(mUrls)) {
            // No request is made for these URLs, so their cells stay grey.
            if (url == null || url.length() == 0) {
                continue;
            }
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The contains check drops covers for URLs that a newer setLogoUrls call has
                    // replaced. Null results are ignored, and that cell keeps its placeholder.
                    if (loadedImage != null && mUrls.contains(url)) {
                        mBitmaps.put(url, loadedImage);
                        invalidate();
                    }
                }
            });
        }
        // Redraws at once, so the cleared grid and its placeholders show before any cover arrives.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mUrls.isEmpty()) {
            return;
        }
        // The gap is a twentieth of the full width, padding included. With a 200 x 200 view and no
        // padding, gap = 10 and each cell is 95 x 95, placed at x = 0 and x = 105.
        float gap = getWidth() / 20f;
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight() - gap) / 2f;
        float cellH = (getHeight() - getPaddingTop() - getPaddingBottom() - gap) / 2f;
        for (int i = 0; i < mUrls.size(); i++) {
            // i % 2 picks the column and i / 2 the row, so the order is top-left, top-right,
            // bottom-left, bottom-right. With one or two URLs only the top row is drawn.
            float left = getPaddingLeft() + (i % 2) * (cellW + gap);
            float top = getPaddingTop() + (i / 2) * (cellH + gap);
            mDst.set(left, top, left + cellW, top + cellH);
            Bitmap b = mBitmaps.get(mUrls.get(i));
            // A recycled bitmap is treated as missing, since drawing one fails.
            if (b != null && !b.isRecycled()) {
                // The source rect covers the whole bitmap, so the cover is stretched to the cell
                // rather than cropped.
                mSrc.set(0, 0, b.getWidth(), b.getHeight());
                canvas.drawBitmap(b, mSrc, mDst, mPaint);
            } else {
                mPaint.setColor(0xffe0e0e0);
                canvas.drawRect(mDst, mPaint);
            }
        }
    }
}
