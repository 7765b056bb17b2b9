/*
 * Keeps the chapter list of one audiobook and a current chapter id, and moves that id to the
 * current, next or previous chapter. Each step reports its result through OnChapterLoaded with one
 * of the LOAD_ status codes. When the wanted chapter is not yet listed and the known count says
 * more exist, loadMore asks the dispatcher for the next page. LoadBookListener posts the reply to
 * the given Handler, merges new chapters under mLock and then retries the same step. mLock guards
 * the book, the current id and the mIsLoading flag, which allows one page request at a time;
 * setBook must run first, or every step reports an error or an end.
 */
package com.norsavik.android.sfreader.play;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryAudioBookByColumnIdAction;

import java.util.ArrayList;
import java.util.Iterator;

import logic.hzdracom.reader.bean.AudioBookChapter;
import logic.hzdracom.reader.bean.AudioBookInfo;
import logic.hzdracom.reader.data.SharedStatic;

public class PlayList {
	public static final int LOAD_OK = 0;
	public static final int LOAD_REACHED_HEAD = 1;
	public static final int LOAD_REACHED_TAIL = 2;
	public static final int LOAD_ERROR = 3;
	/**
	 * Set back to true on every successful move; nothing in this class sets it to false.
	 */
	public static boolean isShowLastChapterHint = true;

	private AudioBookInfo mAudioBookInfo;
	/**
	 * Zero means no chapter chosen yet, in which case getCurrChapter(listener) takes the first
	 * listed chapter.
	 */
	private int mCurrChapterId;
	private Object mLock = new Object();
	private String mAuthorName;
	private Context mContext;
	/**
	 * Handles the reply for one page request; mAction picks which step is retried once new
	 * chapters arrive: ACT_CURR retries getCurrChapter, ACT_NEXT retries getNextChapter, and
	 * ACT_NON retries nothing.
	 */
	private class LoadBookListener implements ActionListener {
		public static final int ACT_NON = 0;
		public static final int ACT_CURR = 1;
		public static final int ACT_NEXT = 2;
		private int mAction = ACT_NON;
		private OnChapterLoaded mListener;

		public LoadBookListener(OnChapterLoaded l, int act) {
			mListener = l;
			mAction = act;
		}

		@Override
		public void OK(final Object obj) {
			// The reply arrives on the dispatcher's thread, so the merge and the listener call are
			// posted to run on mH's thread.
			mH.post(new Runnable() {

				@Override
				public void run() {

					if (obj instanceof AudioBookInfo) {
						AudioBookInfo book = (AudioBookInfo) obj;
						AudioBookInfo list = book;
						boolean added = false;
						synchronized (mLock) {
							// The page is applied only if the same book id is still held; if
							// setBook switched books meanwhile, the stale page is dropped.
							if (mAudioBookInfo != null
									&& TextUtils.equals(mAudioBookInfo.id, book.id)) {
								mAudioBookInfo.copyBookInfo(book);
								// Chapters whose id is already listed are skipped, so overlapping
								// pages add no duplicates; added records whether anything new came
								// in.
								for (AudioBookChapter cp : list.list) {
									if (getChapterById(cp.id) == null) {
										mAudioBookInfo.list.add(cp);
										added = true;
									}
								}
								mIsLoading = false;
								// Raises count to the list size so the count == size end test can
								// still be reached, e.g. count 20 with 25 listed becomes 25.
								if (mAudioBookInfo.list.size() > mAudioBookInfo.count) {
									mAudioBookInfo.count = mAudioBookInfo.list.size();
								}
							} else {
								// 书已切换，丢弃结果并结束加载状态
								mIsLoading = false;
								return;
							}
						}
						// mIsLoading is cleared above, so this retry can fetch yet another
						// page. A page that added nothing would be asked for again, so the step
						// ends there.
						if (mListener != null) {
							if (!added) {
								// With nothing new, ACT_CURR reports LOAD_ERROR and any other
								// action reports LOAD_REACHED_TAIL.
								mListener.onChapterLoaded(null, mAction == ACT_CURR ? LOAD_ERROR : LOAD_REACHED_TAIL);
							} else if (mAction == ACT_CURR) {
								getCurrChapter(mListener);
							} else if (mAction == ACT_NEXT) {
								getNextChapter(mListener);
							}
						}
						return;
					}

					// Any reply that is not an AudioBookInfo only clears the loading flag and
					// never calls the listener.
					synchronized (mLock) {
						mIsLoading = false;
					}
				}
			});
		}

		@Override
		public void ERROR(int resultCode, String message) {
			mH.post(new Runnable() {

				@Override
				public void run() {

					if (mListener != null) {
						mListener.onChapterLoaded(null, LOAD_ERROR);
					}
					synchronized (mLock) {
						mIsLoading = false;
					}
				}
			});
		}

		@Override
		public void HTTPERROR(int statusCode) {
			mH.post(new Runnable() {

				@Override
				public void run() {

					if (mListener != null) {
						mListener.onChapterLoaded(null, LOAD_ERROR);
					}
					synchronized (mLock) {
						mIsLoading = false;
					}
				}
			});
		}
	}
	private boolean mIsLoading;
	private Handler mH;

	public PlayList(Context context, Handler handler) {
		mH = handler;
		mContext = context.getApplicationContext();
	}
	public void setAutorName(String authorName)
	{
		mAuthorName = authorName;
	}
	
	public String getAutorName() {
		if (mAuthorName == null) {
			return "";
		} else {
			return mAuthorName;
		}

	}

	/**
	 * The same book id merges chapters into the held book; any other book replaces it with
	 * book.clone(). A null book changes nothing, not even the current id.
	 */
	public void setBook(AudioBookInfo book, int curr) {
		if (book != null) {
			synchronized (mLock) {
				if (mAudioBookInfo != null && TextUtils.equals(mAudioBookInfo.id, book.id)) {
					mAudioBookInfo.mergeChapter(book);
				} else {
					mAudioBookInfo = book.clone();
				}
				if (mAudioBookInfo.list == null) {
					mAudioBookInfo.list = new ArrayList<AudioBookChapter>();
				}
				mCurrChapterId = curr;
				SharedStatic.currChapterId = mCurrChapterId;
			}
		}
	}

	/**
	 * 清除当前书的信息及章节列表
	 */
	public void clearOldBookInfo() {
		this.mAudioBookInfo = null;
	}
	
	
	/**
	 * Linear search by id; returns null when no book or list is held or no chapter matches.
	 */
	public AudioBookChapter getChapterById(int chapterId) {
		if (mAudioBookInfo != null && mAudioBookInfo.list != null) {
			for (AudioBookChapter cp : mAudioBookInfo.list) {
				if (cp.id == chapterId) {
					return cp;
				}
			}
		}
		return null;
	}

	public AudioBookChapter getCurrChapter() {
		return getChapterById(mCurrChapterId);
	}

	/**
	 * Order of checks: no book or an empty id gives LOAD_ERROR; id 0 with chapters listed takes
	 * the first one; a listed id returns that chapter; otherwise an end test or a page load
	 * follows.
	 */
	public void getCurrChapter(OnChapterLoaded listener) {

		synchronized (mLock) {
			if (mAudioBookInfo == null || mAudioBookInfo.id.isEmpty()) {
				listener.onChapterLoaded(null, LOAD_ERROR);
			} else if (mCurrChapterId == 0 && mAudioBookInfo.list.size() > 0) {
				AudioBookChapter cp = mAudioBookInfo.list.get(0);
				mCurrChapterId = cp.id;
				SharedStatic.currChapterId = mCurrChapterId;
				listener.onChapterLoaded(cp, LOAD_OK);
				isShowLastChapterHint = true;
			} else {
				for (AudioBookChapter cp : mAudioBookInfo.list) {
					if (cp.id == mCurrChapterId) {
						SharedStatic.currChapterId = mCurrChapterId;
						listener.onChapterLoaded(cp, LOAD_OK);
						isShowLastChapterHint = true;
						return;
					}
				}

				// A count of 0 counts as unknown, so a page is loaded. For example, count 40 with
				// 40 listed gives LOAD_ERROR, while count 40 with 20 listed loads page 2.
				if (mAudioBookInfo.count > 0
						&& mAudioBookInfo.count == mAudioBookInfo.list.size()) {
					listener.onChapterLoaded(null, LOAD_ERROR);
				} else {
					loadMore(listener, LoadBookListener.ACT_CURR);
				}
			}
		}
	}

	/**
	 * Finds the current chapter's index and moves to index + 1. If the current chapter is last or
	 * not listed, the end test below decides.
	 */
	public void getNextChapter(OnChapterLoaded listener) {

		synchronized (mLock) {
			if (mAudioBookInfo == null || mAudioBookInfo.id.isEmpty()) {
				listener.onChapterLoaded(null, LOAD_REACHED_TAIL);
			} else {
				for (int i = 0; i < mAudioBookInfo.list.size(); ++i) {
					AudioBookChapter cp = mAudioBookInfo.list.get(i);
					if (cp.id == mCurrChapterId) {
						int n = i + 1;
						if (n < mAudioBookInfo.list.size()) {
							AudioBookChapter cp1 = mAudioBookInfo.list
									.get(i + 1);
							mCurrChapterId = cp1.id;
							SharedStatic.currChapterId = mCurrChapterId;
							listener.onChapterLoaded(cp1, LOAD_OK);
							isShowLastChapterHint = true;
							return;
						}
					}
				}

				if (mAudioBookInfo.count > 0
						&& mAudioBookInfo.count == mAudioBookInfo.list.size()) {
					listener.onChapterLoaded(null, LOAD_REACHED_TAIL);
				} else {
					loadMore(listener, LoadBookListener.ACT_NEXT);
				}
			}
		}
	}

	/**
	 * Walks the list keeping the previous entry. If the current chapter is first or missing, it
	 * reports LOAD_REACHED_HEAD; no page is ever loaded backwards.
	 */
	public void getPrevChapter(OnChapterLoaded listener) {

		synchronized (mLock) {
			if (mAudioBookInfo == null || mAudioBookInfo.id.isEmpty()) {
				listener.onChapterLoaded(null, LOAD_REACHED_HEAD);
			} else {
				AudioBookChapter preCp = null;
				for (AudioBookChapter cp : mAudioBookInfo.list) {
					if (cp.id == mCurrChapterId) {
						if (preCp != null) {
							mCurrChapterId = preCp.id;
							SharedStatic.currChapterId = mCurrChapterId;
							listener.onChapterLoaded(preCp, LOAD_OK);
							isShowLastChapterHint = true;
							return;
						}
					}
					preCp = cp;
				}

				listener.onChapterLoaded(null, LOAD_REACHED_HEAD);
			}
		}
	}

	public AudioBookInfo getAudioBook() {
		return mAudioBookInfo;
	}

	/**
	 * While a request is running, it returns at once, so the second caller's listener is never
	 * called.
	 */
	private void loadMore(OnChapterLoaded listener, int act) {

		synchronized (mLock) {
			if (mIsLoading) {
				return;
			}
			mIsLoading = true;
		}
		// Integer division: with 2*PAGE_SIZE chapters listed it asks for page 3, but PAGE_SIZE+1
		// chapters gives page 2 again; the id check in OK drops the repeats.
		int pageIndex = ((mAudioBookInfo.list.size()) / QryAudioBookByColumnIdAction.PAGE_SIZE) + 1;// 页码从1开始
		QryAudioBookByColumnIdAction action=new QryAudioBookByColumnIdAction(mContext, mAudioBookInfo.id+"", pageIndex+"", new LoadBookListener(listener, act));
		ZQThreadDispatcher.dispatch(action);
	}

	/**
	 * The chapter is non-null only when status is LOAD_OK.
	 */
	public static interface OnChapterLoaded {
		void onChapterLoaded(AudioBookChapter chapter, int status);
	}
}
