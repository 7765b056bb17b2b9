/*
 * Defines the contract between the reader and its page-rendering view. The reader drives
 * subclasses through the abstract methods: positioning by character index, speech and selection
 * highlights, digests, night mode, font and page snapshots. Subclasses report back through three
 * optional listeners, for chapter turns, set turns and long-press text selection. The listener
 * fields start null and each setter simply replaces one, so a subclass has to check for null
 * before calling it.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.quavivex.android.sfreader.entity.BookDigests;

import java.util.List;

/**
 * 阅读视图的基类：翻页、翻章和选字的回调，以及阅读器对视图的操作
 */
public abstract class AbsBaseReadView extends View {

	/**
	 * 翻过本章首页/末页时请求上一章/下一章；每次换页报告当前页（从 1 起）和总页数
	 */
	public interface TurnChapterListener {
		void preChapter();

		void nextChapter();

		void onCurrentPageChange(int currentPage, int totalPage);
	}

	/**
	 * 翻过系列首章首页/末章末页时请求上一期/下一期
	 */
	public interface PrevNextSetCallBack {
		void onPrevSet();

		void onNextSet();
	}

	/**
	 * 长按选中了章节文本 [start, end)，(x, y) 为选中处在视图中的位置
	 */
	public interface OnTextSelectListener {
		void onTextSelected(int start, int end, float x, float y);
	}

	/**
	 * Protected so subclasses can fire it directly; it stays null until setTurnChapterListener is
	 * called.
	 */
	protected TurnChapterListener mTurnChapterListener;

	protected PrevNextSetCallBack mPrevNextSetCallBack;

	protected OnTextSelectListener mOnTextSelectListener;

	public AbsBaseReadView(Context context) {
		super(context);
	}

	public void setTurnChapterListener(TurnChapterListener listener) {
		mTurnChapterListener = listener;
	}

	public void setPrevNextSetCallBack(PrevNextSetCallBack callBack) {
		mPrevNextSetCallBack = callBack;
	}

	public void setOnTextSelectListener(OnTextSelectListener listener) {
		mOnTextSelectListener = listener;
	}

	/** 当前页第一个字在章节文本中的下标 */
	public abstract int getPageStartIndex();

	/** 当前页（双页时为右页）最后一个字之后的下标 */
	public abstract int getPageEndIndex();

	/** 翻到含有该下标的页 */
	public abstract void gotoPosition(int charIndex);

	/** 标出正在朗读的一段，length 为 0 时清除 */
	public abstract void setSpeakRange(int start, int length);

	/** 标出选中的一段，start 为 -1 时清除 */
	public abstract void setSelectRange(int start, int end);

	/** 本章的书摘，以各自的颜色划线 */
	public abstract void setDigests(List<BookDigests> digests);

	public abstract void setNightMode(boolean night);

	public abstract void setFontTypeface(Typeface tf);

	public abstract Bitmap getCurrentPageBitmap();

	public abstract String getContentText();

	public abstract boolean touchEvent(MotionEvent event);

	public abstract void releaseRes();
}
