/*
 * Wraps and paints the text itself instead of using the TextView layout. setText expands tabs and
 * splits the text into lines by measured glyph widths. onDraw then paints three layers: a
 * vertically tiled background, a centered foreground drawable, and the lines from mStartLine down.
 * seekLine moves mStartLine to the line that holds a character offset. Wrapping runs only from
 * setText, so it uses the view width at that moment.
 */
package com.pelrotra.sfreader.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoWrapText extends TextView {
	public final static String Tab = "    ";

	/**
	 * Positions counted from mStartLine, not absolute line indices; null means no line is
	 * highlighted.
	 */
	private int[] mHightLines;
	private int mStartLine = 0;
	/**
	 * Wrapped lines of mText, the tab-expanded text that seekLine offsets index into; a line ended
	 * by '\n' is stored without it.
	 */
	private List<String> mPharedText = new ArrayList<String>();
	private String mText;
	private Bitmap mTileBackground;
	private Bitmap mTileBackgroundCache;
	private Drawable mForeground;
	private int mHightTextColor = 0xFFBBDDFF;

	public AutoWrapText(Context context) {
		super(context);
	}

	public AutoWrapText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoWrapText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * super.setText keeps the raw string while mText gets the expansion, so "a\tb" becomes "a
	 * b" of length 6; the view goes back to its first line.
	 */
	public void setText(String text) {
		super.setText(text);
		mText = text == null ? null : text.replace("\t", Tab);
		phareText();
		mStartLine = 0;
	}

	/**
	 * Recycling the old cache makes getTileBackgroudCache rebuild it from the new tile on the next
	 * draw; no redraw is requested here.
	 */
	public void setTileBackground(Bitmap back) {
		mTileBackground = back;
		if (mTileBackgroundCache != null) {
			mTileBackgroundCache.recycle();
			mTileBackgroundCache = null;
		}
	}
	
	@Override
	@SuppressLint("Override")
	public void setForeground(Drawable drawable) {
		mForeground = drawable;
		postInvalidate();
	}

	@Override
	public int getLineCount() {
		return mPharedText.size();
	}

	public void setHightLines(int[] lines) {
		mHightLines = lines;
	}

	public void seekLine(int offset) {
		if (mPharedText != null) {
			int count = 0;
			for (int i = 0; i < mPharedText.size(); i++) {
				count += mPharedText.get(i).length();
				if (count < mText.length() && mText.charAt(count) == '\n') {
					count++;
				}
				if (count >= offset) {
					mStartLine = i - 1;
					if (mStartLine < 0) {
						mStartLine = 0;
					}
					postInvalidate();
					return;
				}
			}
		}
	}

	/**
	 * super.onDraw is not called, so the TextView's own text is not drawn; each layer paints over
	 * the one before.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		drawTileBackground(canvas);
		drawForeground(canvas);
		drawText(canvas);
		canvas.restore();
	}

	/**
	 * Greedy wrap: a character joins the line while the summed widths fit the content width. With
	 * width 100 and 30-wide glyphs, "abcde" gives "abc" and "de"; "ab\n\ncd" gives "ab", "", "cd";
	 * a trailing '\n' adds no empty last line.
	 */
	private void phareText() {
		mPharedText.clear();
		if (null == mText || mText.equals(""))
			return;

		int text_length = mText.length();
		float[] widths = new float[text_length];
		getPaint().getTextWidths(mText, widths);

		int view_width = getVaildRect().width();
		float curWidth = 0;
		int startPos = 0;
		for (int i = 0; i < text_length; i++) {
			if (mText.charAt(i) == '\n') {
				if (startPos < i) {
					mPharedText.add(mText.substring(startPos, i));
				} else {
					mPharedText.add("");
				}
				startPos = i + 1;
				curWidth = 0;
			} else {
				if (curWidth + widths[i] <= view_width) {
					curWidth += widths[i];
				} else {
					mPharedText.add(mText.substring(startPos, i));
					startPos = i;
					curWidth = widths[i];
				}
			}
		}

		if (startPos < text_length) {
			mPharedText.add(mText.substring(startPos, text_length));
		}
	}

	/**
	 * Source equals destination, so the visible part of the cache is copied 1:1 in view
	 * coordinates; a fully hidden view draws nothing.
	 */
	private void drawTileBackground(Canvas canvas) {
		Bitmap back = getTileBackgroudCache();
		if (back != null) {
			Rect dstRect = new Rect();
			if (getLocalVisibleRect(dstRect)) {
				Rect srcRect = new Rect(dstRect);
				canvas.drawBitmap(back, srcRect, dstRect, null);
			}
		}
	}
	
	/**
	 * Keeps the drawable's current size and recenters it on the visible area each draw: visible
	 * 0,0,200,100 with 40x20 bounds yields 80,40,120,60.
	 */
	private void drawForeground(Canvas canvas) {
		if (mForeground != null) {
			Rect dstRect = new Rect();
			if (getLocalVisibleRect(dstRect)) {
				Rect fgRect = mForeground.getBounds();
				Rect afterOffsetRect = new Rect(dstRect.left, dstRect.top, dstRect.left + fgRect.width(), dstRect.top + fgRect.height());
				afterOffsetRect.offset(dstRect.centerX() - afterOffsetRect.centerX(), dstRect.centerY() - afterOffsetRect.centerY());
				mForeground.setBounds(afterOffsetRect);
				mForeground.draw(canvas);
			}
		}
	}

	private Bitmap getTileBackgroudCache() {
		// Rebuilt whenever the view size differs from the cached one; createBitmap rejects a zero
		// width or height. Tiles repeat downward at native size until a tile's top passes the bottom.
		if (mTileBackgroundCache != null && (mTileBackgroundCache.getWidth() != getWidth() || mTileBackgroundCache.getHeight() != getHeight())) {
			mTileBackgroundCache.recycle();
			mTileBackgroundCache = null;
		}
		if (mTileBackgroundCache == null && mTileBackground != null) {
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			mTileBackgroundCache = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			Canvas cache = new Canvas(mTileBackgroundCache);
			cache.clipRect(rect);
			// draw the repeat background.
			final int BITMAP_HEIGHT = mTileBackground.getHeight();
			Rect srcTileRect = new Rect(0, 0, mTileBackground.getWidth(), mTileBackground.getHeight());
			Rect dstTileRect = new Rect(srcTileRect);
			// A 64-pixel tile in a 150-pixel view is drawn at tops 0, 64 and 128, and the clip
			// cuts the last.
			while (dstTileRect.top < rect.bottom) {
				cache.drawBitmap(mTileBackground, srcTileRect, dstTileRect, null);
				dstTileRect.offset(0, BITMAP_HEIGHT);
			}
		}
		return mTileBackgroundCache;
	}

	/**
	 * Draws while a baseline lies above the padded visible bottom plus one line height, so one
	 * partly hidden line past the bottom is still drawn.
	 */
	private void drawText(Canvas canvas) {
		final int SIZE = mPharedText.size();
		if (SIZE > 0) {
			Rect rect = new Rect();
			if (getLocalVisibleRect(rect)) {
				getVaildRect(rect);
				TextPaint tp = getPaint();
				// getFontMetrics(null) returns the font's recommended line spacing, used as the
				// first baseline below the top padding.
				float yStart = tp.getFontMetrics(null) + getPaddingTop();
				final float LINE_SPACING = getLineHeight();

				tp.setTextAlign(Paint.Align.LEFT);
				for (int i = mStartLine; i < SIZE && yStart < rect.bottom + LINE_SPACING; i++, yStart += LINE_SPACING) {

					// Set for every line because the shared paint keeps the last color given to
					// it.
					tp.setColor(getTextColor(i - mStartLine));

					canvas.drawText(mPharedText.get(i), rect.left, yStart, tp);
				}
			}
		}
	}

	public void setHightTextColor(int color) {
		mHightTextColor = color;
	}

	private int getTextColor(int posLine) {
		if (mHightLines != null) {
			for (int line : mHightLines) {
				if (posLine == line) {
					return mHightTextColor;
				}
			}
		}
		return getCurrentTextColor();
	}

	private Rect getVaildRect() {
		return new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
	}

	private Rect getVaildRect(Rect rect) {
		rect.left += getPaddingLeft();
		rect.right -= getPaddingRight();
		rect.top += getPaddingTop();
		rect.bottom -= getPaddingBottom();
		return rect;
	}
}
