/*
 * Lays out one chapter of magazine or comic text and images into fixed pages and draws one or two
 * of them side by side. setPageData, a size change, a font change or a column change runs
 * layoutPages. layoutPages fills mPages with Line records (a text range with an x position and
 * baseline, or an image rectangle) and chooses mCurrentPage from a pending position, the last
 * page, or page 0. onDraw paints the visible pages and draws digest, selection and speech
 * highlights under each text line. touchEvent turns taps, swipes and long presses into
 * nextPage/prevPage, which hand off to the set or chapter callbacks at either end, or into a
 * sentence selection.
 */
package com.quavivex.android.sfreader.magazine2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelrotra.epub.reader.Configuration;
import com.pelrotra.sfreader.font.FontManager;
import com.quavivex.android.sfreader.entity.BookDigests;
import com.quavivex.android.sfreader.net.HttpConnect;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.ResElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 期刊/漫画的阅读视图：把一章的文字和图片按当前字号、行距和字体排成若干页并绘制，
 * 点按左右两侧或左右滑动翻页，翻过首末页时请求翻章（或翻期），长按选中一句。
 * 横屏时可并排显示两页（setShowPageNums(2)）。
 */
public class MagazineReadView extends AbsBaseReadView {

	/**
	 * ARGB colours. The selection and speech colours have alpha 0x66, so overlapping highlights
	 * drawn under the text show through each other.
	 */
	private static final int COLOR_BG_DAY = 0xFFF6F0E0;
	private static final int COLOR_TEXT_DAY = 0xFF333333;
	private static final int COLOR_BG_NIGHT = 0xFF1C1C1C;
	private static final int COLOR_TEXT_NIGHT = 0xFF808080;
	private static final int COLOR_INFO = 0xFF999999;
	private static final int COLOR_SPEAK = 0x6633B5E5;
	private static final int COLOR_SELECT = 0x66FF9900;
	/**
	 * Milliseconds between ACTION_DOWN and ACTION_UP for a press to count as a long press.
	 */
	private static final long LONG_PRESS_TIME = 500;

	/**
	 * Either a text line covering content[start, end), drawn at x and baseline, or an image line
	 * with image and imageRect set and x and baseline unused.
	 */
	private static class Line {
		int start;
		int end;
		float x;
		float baseline;
		ImageElement image;
		RectF imageRect;
	}

	/**
	 * start and end are filled in after layout from the page's first and last line.
	 */
	private static class Page {
		List<Line> lines = new ArrayList<Line>();
		int start;
		int end;
	}

	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mInfoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint();

	private SmilPageData mData;
	private final List<Page> mPages = new ArrayList<Page>();
	/**
	 * Index of the leftmost visible page. layoutPages, findPage, nextPage and prevPage keep it a
	 * multiple of mShowPageNums, so two-page mode shows pages 0-1, 2-3 and so on.
	 */
	private int mCurrentPage;
	private int mShowPageNums = 1;
	private boolean mHasPrevSet;
	private boolean mHasNextSet;
	private boolean mStartAnimFinished;
	private boolean mStartAnimStarted;
	private Typeface mTypeface;
	private boolean mNight;
	private int mChapterNum;
	private boolean mOpenAtEnd;
	/**
	 * Character index to land on at the next layout; -1 means none. It takes priority over
	 * mOpenAtEnd.
	 */
	private int mPendingPosition = -1;
	/**
	 * Speech and selection ranges are [start, end) character indices into the chapter text; -1
	 * means no range.
	 */
	private int mSpeakStart = -1;
	private int mSpeakEnd = -1;
	private int mSelStart = -1;
	private int mSelEnd = -1;
	private List<BookDigests> mDigests = Collections.emptyList();
	/**
	 * Line spacing in pixels from the last layout, reused by the long-press hit test in selectAt.
	 */
	private float mSpacing;
	/**
	 * Images whose download has been started; each one is fetched at most once until releaseRes
	 * clears the set.
	 */
	private final Set<ImageElement> mLoadingImages = new HashSet<ImageElement>();

	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private boolean mMoved;
	private final int mTouchSlop;

	public MagazineReadView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mInfoPaint.setTextSize(dp(12));
		mInfoPaint.setColor(COLOR_INFO);
	}

	/**
	 * Converts dp to pixels; at a display density of 2.0, dp(16) is 32 px.
	 */
	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/**
	 * 阅读设置里选用的字体：单独选过的字体文件优先，其次为字体族（宋体、楷体），都没有时为系统字体
	 */
	public static Typeface resolveTypeface(Context context) {
		// A null result means no font was chosen or the font could not be loaded, so the lookup
		// falls through to the next source.
		Typeface tf = FontManager.getTypeface(FontManager.getPreferedFont());
		if (tf != null) {
			return tf;
		}
		String family = Configuration.createInstance(context).getDefaultFontFamilyName();
		if (Configuration.DEFAULT_FONT_FAMILY.equals(family)) {
			return Typeface.DEFAULT;
		}
		// Looks for fontDir/<family>.ttf; for the family "simkai" that is simkai.ttf.
		File file = new File(FontManager.getFontDir(), family + ".ttf");
		tf = FontManager.getTypeface(file.getAbsolutePath());
		if (tf != null) {
			return tf;
		}
		// When no file exists for the family, "simkai" gets an italic serif and any other family
		// gets plain serif.
		return "simkai".equals(family) ? Typeface.create(Typeface.SERIF, Typeface.ITALIC) : Typeface.SERIF;
	}

	/**
	 * 设置一章的内容。openAtEnd 为 true（往回翻章）时停在末页；chapterNum 从 1 起
	 */
	public void setPageData(SmilPageData data, boolean openAtEnd, int chapterNum) {
		// Clears the pending position, the highlights and the digests because their indices refer
		// to the previous chapter's text; layoutPages then chooses the starting page.
		mData = data;
		mChapterNum = chapterNum;
		mOpenAtEnd = openAtEnd;
		mPendingPosition = -1;
		mSpeakStart = mSpeakEnd = -1;
		mSelStart = mSelEnd = -1;
		mDigests = Collections.emptyList();
		mPages.clear();
		layoutPages();
		// The 250 ms fade-in runs only on the first call. mStartAnimFinished becomes true when it
		// ends.
		if (!mStartAnimStarted) {
			mStartAnimStarted = true;
			setAlpha(0f);
			animate().alpha(1f).setDuration(250).withEndAction(new Runnable() {
				@Override
				public void run() {
					mStartAnimFinished = true;
				}
			});
		}
		invalidate();
		notifyPageChange();
	}

	public boolean isStartAnimFinished() {
		return mStartAnimFinished;
	}

	public void sethasPrevSet(boolean value, boolean isNeedupdate) {
		// When true, prevPage on the first page calls onPrevSet instead of preChapter, and the
		// first page shows a hint. Callers can skip the redraw to batch several changes.
		mHasPrevSet = value;
		if (isNeedupdate) {
			invalidate();
		}
	}

	public void sethasNextSet(boolean value, boolean isNeedupdate) {
		mHasNextSet = value;
		if (isNeedupdate) {
			invalidate();
		}
	}

	/**
	 * 同屏显示的页数（1 或 2）
	 */
	public void setShowPageNums(int pageNums) {
		// Any value of 2 or more becomes 2, and anything else, including 0 and negative values,
		// becomes 1. Layout is redone only when the value changes, and the reading position is
		// kept.
		pageNums = pageNums >= 2 ? 2 : 1;
		if (pageNums != mShowPageNums) {
			mShowPageNums = pageNums;
			relayout();
		}
	}

	@Override
	public void setFontTypeface(Typeface tf) {
		// A null typeface falls back to resolveTypeface during layout.
		mTypeface = tf;
		relayout();
	}

	@Override
	public void setNightMode(boolean night) {
		mNight = night;
		invalidate();
	}

	@Override
	public void setDigests(List<BookDigests> digests) {
		mDigests = digests != null ? digests : Collections.<BookDigests>emptyList();
		invalidate();
	}

	@Override
	public void setSpeakRange(int start, int length) {
		// A length of zero or less clears the range; start 40 with length 12 highlights [40, 52).
		mSpeakStart = length > 0 ? start : -1;
		mSpeakEnd = length > 0 ? start + length : -1;
		invalidate();
	}

	@Override
	public void setSelectRange(int start, int end) {
		mSelStart = start;
		mSelEnd = end;
		invalidate();
	}

	@Override
	public int getPageStartIndex() {
		// Before any layout has run, this reports a position stored by gotoPosition, so relayout
		// and callers still see it.
		if (mPages.isEmpty()) {
			return mPendingPosition > 0 ? mPendingPosition : 0;
		}
		return mPages.get(mCurrentPage).start;
	}

	@Override
	public int getPageEndIndex() {
		if (mPages.isEmpty()) {
			return 0;
		}
		// End index of the last visible page. With 5 pages, 2 shown and mCurrentPage 4, min(6, 5)
		// - 1 = 4, so page 4's end is returned.
		return mPages.get(Math.min(mCurrentPage + mShowPageNums, mPages.size()) - 1).end;
	}

	@Override
	public void gotoPosition(int charIndex) {
		// Without pages (no data yet, or a zero-size view), the position is stored for the next
		// layout and open-at-end is cancelled.
		if (mPages.isEmpty()) {
			mPendingPosition = charIndex;
			mOpenAtEnd = false;
			return;
		}
		int page = findPage(charIndex);
		if (page != mCurrentPage) {
			mCurrentPage = page;
			invalidate();
			notifyPageChange();
		}
	}

	/**
	 * Finds the last page whose start is at or before charIndex, then rounds down to a multiple of
	 * mShowPageNums. With page starts 0, 300, 610 and 900, index 950 gives page 3, which becomes 2
	 * when two pages are shown. An index before the first page's start gives 0.
	 */
	private int findPage(int charIndex) {
		int page = 0;
		for (int i = 0; i < mPages.size(); i++) {
			if (mPages.get(i).start <= charIndex) {
				page = i;
			}
		}
		return page - page % mShowPageNums;
	}

	@Override
	public String getContentText() {
		if (mPages.isEmpty() || mData == null || mData.pageData == null || mData.pageData.content == null) {
			return "";
		}
		int start = mPages.get(mCurrentPage).start;
		int end = getPageEndIndex();
		// Text from the current page's start to the end of the last visible page, trimmed; it is
		// empty when that range is empty.
		return end > start ? mData.pageData.content.substring(start, end).trim() : "";
	}

	@Override
	public Bitmap getCurrentPageBitmap() {
		// Returns null before the view is measured, because Bitmap.createBitmap rejects a zero
		// width or height. The bitmap shows the whole view, both columns included.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bmp));
		return bmp;
	}

	@Override
	public void releaseRes() {
		// After this call onDraw paints only the background until setPageData is called again.
		mData = null;
		mPages.clear();
		mLoadingImages.clear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The first non-zero size runs the first real layout for data set before the view was
		// measured.
		super.onSizeChanged(w, h, oldw, oldh);
		relayout();
	}

	/**
	 * 重新排版并停在原来的位置
	 */
	private void relayout() {
		// Saves the current page's start as the pending position so that findPage lands on the
		// page holding the same text after reflow.
		if (!mPages.isEmpty()) {
			mPendingPosition = getPageStartIndex();
			mOpenAtEnd = false;
		}
		mPages.clear();
		layoutPages();
		invalidate();
		notifyPageChange();
	}

	private void layoutPages() {
		// Without data or a measured size, no pages are made; onSizeChanged lays them out once a
		// size exists.
		if (mData == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		PageData pd = mData.pageData;
		CharSequence text = pd != null && pd.content != null ? pd.content : "";
		Configuration config = Configuration.createInstance(getContext());
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.getTextSize(), getResources().getDisplayMetrics()));
		mPaint.setTypeface(mTypeface != null ? mTypeface : resolveTypeface(getContext()));
		float spacing = dp(config.getLineSpacing());
		mSpacing = spacing;
		// Column width for one page. The division is on ints, so a width of 1081 split into 2
		// columns gives 540.
		float pageW = getWidth() / mShowPageNums;
		float left = dp(16);
		float right = pageW - dp(16);
		// The 32 dp top margin leaves room for the chapter title drawn at 20 dp. The 28 dp bottom
		// margin leaves room for the page number drawn 10 dp above the bottom.
		float top = dp(32);
		float bottom = getHeight() - dp(28);
		float contentW = right - left;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float lineH = fm.descent - fm.ascent + spacing;
		// The first line of each element is indented by the width of two full-width characters.
		float indent = mPaint.measureText("中") * 2;
		Page page = new Page();
		float y = top;
		if (pd != null) {
			for (ResElement e : pd.resList) {
				if (e instanceof ImageElement) {
					ImageElement ie = (ImageElement) e;
					// Size is taken from the element, then from its decoded bitmap, then from a
					// placeholder as wide as the content with a 4:3 aspect.
					float iw = ie.getWidth();
					float ih = ie.getHeight();
					if ((iw <= 0 || ih <= 0) && ie.getImg() != null) {
						iw = ie.getImg().getWidth();
						ih = ie.getImg().getHeight();
					}
					if (iw <= 0 || ih <= 0) {
						iw = contentW;
						ih = contentW * 3 / 4;
					}
					// Scales down to the content width and never up. If the image is still taller
					// than the page, it is shrunk to the page height with its aspect kept: width
					// 600 and image 1200x1600 give 600x800, and a page height of 700 then gives
					// 525x700.
					float scale = Math.min(1f, contentW / iw);
					float w = iw * scale;
					float h = ih * scale;
					if (h > bottom - top) {
						w = w * (bottom - top) / h;
						h = bottom - top;
					}
					// Starts a new page when the image does not fit, unless the page is still
					// empty, so an image is always placed.
					if (y + h > bottom && !page.lines.isEmpty()) {
						mPages.add(page);
						page = new Page();
						y = top;
					}
					Line l = new Line();
					l.start = e.getStartIndex();
					l.end = e.getEndIndex();
					l.image = ie;
					l.imageRect = new RectF(left + (contentW - w) / 2, y, left + (contentW + w) / 2, y + h);
					page.lines.add(l);
					y += h + spacing;
					continue;
				}
				int pos = e.getStartIndex();
				// Clamps the element's end to the text length, so an element that runs past the
				// text cannot overrun it.
				int end = Math.min(e.getEndIndex(), text.length());
				boolean first = true;
				while (pos < end) {
					float x = first ? left + indent : left;
					// breakText measures forward from pos and returns how many characters fit in
					// the remaining width.
					int n = mPaint.breakText(text, pos, end, true, right - x, null);
					// At least one character per line, so the loop always advances even when a
					// single glyph is wider than the line.
					n = Math.max(1, Math.min(n, end - pos));
					// When a line would end on a high surrogate and more text follows, that
					// character moves to the next line so a surrogate pair is never split.
					if (pos + n < end && Character.isHighSurrogate(text.charAt(pos + n - 1)) && n > 1) {
						n--;
					}
					// Breaks the page when the line's glyph box, not counting the trailing
					// spacing, would pass the bottom margin; an empty page never breaks.
					if (y + lineH - spacing > bottom && !page.lines.isEmpty()) {
						mPages.add(page);
						page = new Page();
						y = top;
					}
					Line l = new Line();
					l.start = pos;
					l.end = pos + n;
					l.x = x;
					// fm.ascent is negative, so the top of the line's glyph box sits at y.
					l.baseline = y - fm.ascent;
					page.lines.add(l);
					y += lineH;
					pos += n;
					first = false;
				}
				// Extra gap after each text element.
				y += spacing;
			}
		}
		// Pages added inside the loop always have lines, so only the sole page of an empty chapter
		// can be empty; it keeps the page list from ever being empty.
		if (!page.lines.isEmpty() || mPages.isEmpty()) {
			mPages.add(page);
		}
		int last = 0;
		for (Page p : mPages) {
			if (!p.lines.isEmpty()) {
				p.start = p.lines.get(0).start;
				p.end = p.lines.get(p.lines.size() - 1).end;
				last = p.end;
			} else {
				p.start = p.end = last;
			}
		}
		// A pending position wins over open-at-end. Open-at-end rounds the last index down to a
		// spread start: with 7 pages and 2 shown the result is 6, and with 6 pages it is 4, which
		// shows pages 4 and 5.
		if (mPendingPosition >= 0) {
			mCurrentPage = findPage(mPendingPosition);
			mPendingPosition = -1;
		} else if (mOpenAtEnd) {
			mCurrentPage = (mPages.size() - 1) - (mPages.size() - 1) % mShowPageNums;
		} else {
			mCurrentPage = 0;
		}
		// Cleared so that later relayouts do not jump back to the end.
		mOpenAtEnd = false;
	}

	private void notifyPageChange() {
		// Reports a 1-based page number and the page count; there is no call when there are no
		// pages.
		if (mTurnChapterListener != null && !mPages.isEmpty()) {
			mTurnChapterListener.onCurrentPageChange(mCurrentPage + 1, mPages.size());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background and text colour are set before the early return, so an empty view still
		// shows the day or night background.
		canvas.drawColor(mNight ? COLOR_BG_NIGHT : COLOR_BG_DAY);
		mPaint.setColor(mNight ? COLOR_TEXT_NIGHT : COLOR_TEXT_DAY);
		if (mPages.isEmpty() || mData == null) {
			return;
		}
		float pageW = getWidth() / mShowPageNums;
		for (int i = 0; i < mShowPageNums; i++) {
			int index = mCurrentPage + i;
			// The last spread may hold only one page, which is drawn in the left column.
			if (index >= mPages.size()) {
				break;
			}
			canvas.save();
			// Each page is shifted into its own column, so drawPage works in coordinates local to
			// the page.
			canvas.translate(i * pageW, 0);
			drawPage(canvas, mPages.get(index), index, pageW);
			canvas.restore();
		}
	}

	/**
	 * Draws a page's lines and its header and footer. Highlights are drawn before the text so the
	 * text stays on top.
	 */
	private void drawPage(Canvas canvas, Page page, int index, float pageW) {
		CharSequence text = mData.pageData != null && mData.pageData.content != null ? mData.pageData.content : "";
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (Line l : page.lines) {
			if (l.image != null) {
				Bitmap bmp = l.image.getImg();
				if (bmp != null) {
					canvas.drawBitmap(bmp, null, l.imageRect, null);
				} else {
					mFillPaint.setColor(0x22000000);
					canvas.drawRect(l.imageRect, mFillPaint);
					loadImage(l.image);
				}
				continue;
			}
			// Draw order is digests, then selection, then speech, so later highlights blend over
			// earlier ones.
			for (BookDigests d : mDigests) {
				drawRange(canvas, text, l, d.getStart(), d.getEnd(), d.getBGColor(), fm);
			}
			drawRange(canvas, text, l, mSelStart, mSelEnd, COLOR_SELECT, fm);
			drawRange(canvas, text, l, mSpeakStart, mSpeakEnd, COLOR_SPEAK, fm);
			canvas.drawText(text, l.start, l.end, l.x, l.baseline, mPaint);
		}
		float infoY = dp(20);
		// Falls back to "第N章" built from mChapterNum when the data has no chapter name.
		canvas.drawText(mData.chapterName != null ? mData.chapterName : "第" + mChapterNum + "章", dp(16), infoY, mInfoPaint);
		// In two-page mode each column shows its own page number.
		String pageNum = (index + 1) + "/" + mPages.size();
		canvas.drawText(pageNum, pageW - dp(16) - mInfoPaint.measureText(pageNum), getHeight() - dp(10), mInfoPaint);
		String hint = null;
		// On a one-page chapter where both neighbouring sets exist, only the previous-set hint is
		// shown.
		if (index == 0 && mHasPrevSet) {
			hint = "向前翻页进入上一期";
		} else if (index == mPages.size() - 1 && mHasNextSet) {
			hint = "向后翻页进入下一期";
		}
		if (hint != null) {
			canvas.drawText(hint, dp(16), getHeight() - dp(10), mInfoPaint);
		}
	}

	/**
	 * Clips [start, end) to the line and fills from ascent to descent. For a line covering [100,
	 * 130) and a range [120, 150), the fill covers [120, 130), measured from the line's start.
	 */
	private void drawRange(Canvas canvas, CharSequence text, Line l, int start, int end, int color, Paint.FontMetrics fm) {
		int s = Math.max(start, l.start);
		int e = Math.min(end, l.end);
		if (start < 0 || s >= e) {
			return;
		}
		float x1 = l.x + mPaint.measureText(text, l.start, s);
		float x2 = l.x + mPaint.measureText(text, l.start, e);
		mFillPaint.setColor(color);
		canvas.drawRect(x1, l.baseline + fm.ascent, x2, l.baseline + fm.descent, mFillPaint);
	}

	/**
	 * 在线图片在后台下载，下载好后重绘；失败的不再重试
	 */
	private void loadImage(final ImageElement image) {
		// Images with no URL are never fetched. The image is added to the set before the thread
		// starts, so repeated redraws do not start more downloads.
		if (image.getImgUrl() == null || mLoadingImages.contains(image)) {
			return;
		}
		mLoadingImages.add(image);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The network read and the decoding run on a worker thread. postInvalidate is
					// the View redraw call that may be made off the UI thread.
					byte[] data = HttpConnect.get(image.getImgUrl());
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp != null) {
						image.setImg(bmp);
						postInvalidate();
					}
				} catch (Exception e) {
					// 图片取不到时保留占位框
				}
			}
		}).start();
	}

	public void nextPage() {
		// Moves a whole spread forward and clears the selection, which belongs to the old page;
		// the speech highlight is kept. At the end the next-set callback is used if a next set
		// exists, otherwise the chapter listener.
		if (mCurrentPage + mShowPageNums < mPages.size()) {
			mCurrentPage += mShowPageNums;
			mSelStart = mSelEnd = -1;
			invalidate();
			notifyPageChange();
		} else if (mHasNextSet && mPrevNextSetCallBack != null) {
			mPrevNextSetCallBack.onNextSet();
		} else if (mTurnChapterListener != null) {
			mTurnChapterListener.nextChapter();
		}
	}

	public void prevPage() {
		// Mirror of nextPage: it goes back a spread, and from the first spread it hands off to the
		// previous set or the previous chapter.
		if (mCurrentPage - mShowPageNums >= 0) {
			mCurrentPage -= mShowPageNums;
			mSelStart = mSelEnd = -1;
			invalidate();
			notifyPageChange();
		} else if (mHasPrevSet && mPrevNextSetCallBack != null) {
			mPrevNextSetCallBack.onPrevSet();
		} else if (mTurnChapterListener != null) {
			mTurnChapterListener.preChapter();
		}
	}

	/**
	 * 左右三分之一处点按或横向滑动翻页，长按选中一句；点按中部和竖向滑动不处理（返回 false）
	 */
	@Override
	public boolean touchEvent(MotionEvent event) {
		// ACTION_DOWN returns true so that the rest of the gesture is delivered. Other actions,
		// such as cancel, are not handled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTime = event.getEventTime();
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement beyond the touch slop on either axis turns the gesture into a drag.
			if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (mMoved) {
				// A swipe needs more than three times the slop horizontally and must be more
				// horizontal than vertical. A leftward swipe (dx < 0) turns forward.
				if (Math.abs(dx) > mTouchSlop * 3 && Math.abs(dx) > Math.abs(dy)) {
					if (dx < 0) {
						nextPage();
					} else {
						prevPage();
					}
					return true;
				}
				return false;
			}
			// A long press is judged at release from the time since the down event, so selection
			// happens when the finger lifts.
			if (event.getEventTime() - mDownTime >= LONG_PRESS_TIME) {
				return selectAt(event.getX(), event.getY());
			}
			// On a width of 1080, taps at x < 360 go back and taps at x > 720 go forward.
			if (event.getX() < getWidth() / 3f) {
				prevPage();
				return true;
			}
			if (event.getX() > getWidth() * 2 / 3f) {
				nextPage();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean selectAt(float x, float y) {
		if (mPages.isEmpty() || mData == null || mData.pageData == null || mData.pageData.content == null) {
			return false;
		}
		float pageW = getWidth() / mShowPageNums;
		// The column is chosen from x; in two-page mode, x past pageW hits the right-hand page.
		int index = mCurrentPage + (int) (x / pageW);
		if (index >= mPages.size()) {
			return false;
		}
		float localX = x - (index - mCurrentPage) * pageW;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		StringBuilder text = mData.pageData.content;
		for (Line l : mPages.get(index).lines) {
			// Lines run top to bottom, so the first text line whose bottom edge (plus spacing) is
			// at or below y is the one hit. Image lines are skipped.
			if (l.image != null || y > l.baseline + fm.descent + mSpacing) {
				continue;
			}
			// Counts the characters that fit before the touch point and clamps the count to the
			// line. The index is then capped at the line's last character so that sentenceAt gets
			// an index inside the line.
			int offset = l.start + Math.max(0, Math.min(l.end - l.start, mPaint.breakText(text, l.start, l.end, true, Math.max(0, localX - l.x), null)));
			offset = Math.min(offset, l.end - 1);
			int[] range = sentenceAt(text, offset);
			setSelectRange(range[0], range[1]);
			if (mOnTextSelectListener != null) {
				mOnTextSelectListener.onTextSelected(range[0], range[1], x, y);
			}
			return true;
		}
		return false;
	}

	/**
	 * offset 所在的一句（以句末标点或段落为界）
	 */
	private int[] sentenceAt(StringBuilder text, int offset) {
		// The search is bounded by the element that contains offset, or by the whole text when
		// none does.
		int elStart = 0;
		int elEnd = text.length();
		for (ResElement e : mData.pageData.resList) {
			if (e.getStartIndex() <= offset && offset < e.getEndIndex()) {
				elStart = e.getStartIndex();
				elEnd = Math.min(e.getEndIndex(), text.length());
				break;
			}
		}
		String stops = "。！？；!?;";
		int s = offset;
		// In "ab;cd!e" with offset 4, s walks back to 3 after ';'. e walks forward to the '!' at 5
		// and is moved past it to 6, giving "cd!". The ASCII '.' is not a stop character.
		while (s > elStart && stops.indexOf(text.charAt(s - 1)) < 0) {
			s--;
		}
		int e = offset;
		while (e < elEnd && stops.indexOf(text.charAt(e)) < 0) {
			e++;
		}
		if (e < elEnd) {
			e++;
		}
		return new int[] { s, e };
	}
}
