/*
 * A single shared manager sends playback commands to PlayService by starting it with intents, and
 * passes playback events back to registered OnPlayListener objects. The package-private callOn*
 * methods may run on any thread; each becomes a Message on a Handler bound to the main looper.
 * That handler updates the static PlayingInfo snapshot, then calls every listener in order on the
 * main thread. The snapshot is static, so it outlives onDestroy dropping the instance, while the
 * listener list is kept per instance and guarded by synchronizing on itself.
 */
package com.norsavik.android.sfreader.play;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

import logic.hzdracom.reader.bean.AudioBookChapter;
import logic.hzdracom.reader.bean.AudioBookInfo;

public class PlayManager {
	private static PlayManager mInstance;
	/**
	 * Created once and shared by every manager instance, so it keeps its state across onDestroy
	 * and a later getInstance.
	 */
	private static PlayingInfo mCurrPlayingInfo = new PlayingInfo();
	private LinkedList<OnPlayListener> mListener = new LinkedList<PlayManager.OnPlayListener>();
	private Context mContext;
	
	//是否播放本地音频
	private boolean isPlayLocalAudio = false;

	/**
	 * Synchronized so that concurrent first calls share one instance; only the application context
	 * is kept.
	 */
	public static synchronized PlayManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PlayManager(context);
		}
		return mInstance;
	}

	private PlayManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The next getInstance builds a new manager with an empty listener list, so earlier
	 * registrations are lost.
	 */
	public static synchronized void onDestroy() {
		mInstance = null;
	}
	
	/**
	 * 是否播放本地音频
	 * @return true为播放本地，false为播放网络资源
	 */
	public boolean isPlayLocalAudio() {
		return isPlayLocalAudio;
	}
	
	/**
	 * 设置播放地址为本地
	 * @param isLocal true为播放本地，false为播放网络资源
	 */
	public void setIsPlayLocalAudio(boolean isLocal) {
		isPlayLocalAudio = isLocal;
	}
	
	public static boolean isPlaying()
	{
		return (mCurrPlayingInfo != null)? mCurrPlayingInfo.mIsPlaying:false;
	}

	/**
	 * A mutable snapshot that only the main-thread handler writes. Listeners all receive this same
	 * object, so fields read later show later updates.
	 */
	public static class PlayingInfo {
		public AudioBookInfo mBook;
		public AudioBookChapter mCurrChapter;
		public int mPositon;
		public int mBufferPercent;
		public int mDuration;
		public boolean mIsPlaying;
		public String mAuthorName;
		
		/**
		 * Keeps mBook, mAuthorName and mBufferPercent; only the per-chapter playback fields are
		 * cleared.
		 */
		void reset(){
			mCurrChapter = null;
			mIsPlaying = false;
			mPositon = 0;
			mDuration = 0;
		}
		
		public boolean isSameBook(AudioBookInfo book)
		{
			// Compares ids ignoring case; it is false when either book is null.
			return(book != null && mBook != null) ? isSameBook(book.id) : false;
		}
		public boolean isSameBook(String bookId)
		{
			return (mBook != null) ? mBook.id.compareToIgnoreCase(bookId) == 0 : false;
		}
	}
	/**
	 * Message codes for mCallHandler; they only need to differ from each other.
	 */
	private final int MSG_LOADING = 1000;
	private final int MSG_PLAYSTAT = 10001;
	private final int MSG_BUFFERING = 1002;
	private final int MSG_PROGRESS = 1003;
	private final int MSG_CHAPTERCHANGED = 1004;
	private final int MSG_FINISH = 1005;
	private Handler mCallHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (mCurrPlayingInfo == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOADING: {
				mCurrPlayingInfo.reset();
				synchronized (mListener) {
					for (OnPlayListener l : mListener) {
						l.onLoading(mCurrPlayingInfo);
					}
				}
			}
				break;
			case MSG_PLAYSTAT: {
				// A null chapter is still stored, but then neither the play flag nor the listeners
				// are touched.
				mCurrPlayingInfo.mCurrChapter = (AudioBookChapter) msg.obj;
				if (mCurrPlayingInfo.mCurrChapter != null)
				{
					mCurrPlayingInfo.mIsPlaying = (msg.arg1 == 1);
					// With no duration known yet, it estimates one from the chapter length times
					// 1000, e.g. length 300 gives 300000; the next progress message overwrites it
					// with arg2.
					if( mCurrPlayingInfo.mDuration == 0 ){
						mCurrPlayingInfo.mDuration = mCurrPlayingInfo.mCurrChapter.length*1000;
					}
					synchronized (mListener) {
						for (OnPlayListener l : mListener) {
							l.onPlayStateChanged(mCurrPlayingInfo);
						}
					}	
				}
			}
				break;
			case MSG_BUFFERING: {
				mCurrPlayingInfo.mCurrChapter = (AudioBookChapter) msg.obj;
				mCurrPlayingInfo.mBufferPercent = msg.arg1;
				synchronized (mListener) {
					for (OnPlayListener l : mListener) {
						l.onBuffering(mCurrPlayingInfo);
					}
				}
			}
				break;
			case MSG_PROGRESS: {
				mCurrPlayingInfo.mCurrChapter = (AudioBookChapter) msg.obj;
				// Position travels in arg1 and duration in arg2, as packed by callOnProgress.
				mCurrPlayingInfo.mPositon = msg.arg1;
				mCurrPlayingInfo.mDuration = msg.arg2;
				synchronized (mListener) {
					for (OnPlayListener l : mListener) {
						l.onProgress(mCurrPlayingInfo);
					}
				}
			}
				break;
			case MSG_CHAPTERCHANGED: {
				mCurrPlayingInfo.mCurrChapter = (AudioBookChapter) msg.obj;
				synchronized (mListener) {
					for (OnPlayListener l : mListener) {
						l.onChapterChanged(mCurrPlayingInfo);
					}
				}
			}
				break;
			// The chapter sent with this message is not read; listeners get no arguments.
			case MSG_FINISH: {
				synchronized (mListener) {
					for (OnPlayListener l : mListener) {
						l.onFinish();
					}
				}
			}
				break;
			}
		}

	};

	public static interface OnPlayListener {
		// 正在加载
		void onLoading(PlayingInfo info);

		// 播放状态改变(播放，暂停，停止)
		void onPlayStateChanged(PlayingInfo info);

		// 缓冲中
		void onBuffering(PlayingInfo info);

		// 播放进度
		void onProgress(PlayingInfo info);

		// 章节改变 positon and duration is no effect
		void onChapterChanged(PlayingInfo info);

		// 结束
		void onFinish();
	}

	/**
	 * Book and author are stored in the snapshot before the service starts, so getCurrPlayingInfo
	 * shows the new book before any service event arrives; a null book sends nothing.
	 */
	public void sendSetBookCommand(AudioBookInfo book, int chapterId,
			int position, String authorName,boolean play,boolean isClearOldBook) {
		if (book != null) {
			Intent i = PlayService.getSetBookAction(mContext, book, chapterId,
					authorName ,play,isClearOldBook);
			mCurrPlayingInfo.mBook = book;
			mCurrPlayingInfo.mAuthorName = authorName;
			mContext.startService(i);
		}
	}

	public void sendPlayCommand(AudioBookInfo book, int chapterId) {
		Intent i = PlayService.getPlayAction(mContext);
		mContext.startService(i);
	}

	public void sendPauseCommand() {
		Intent i = PlayService.getPauseAction(mContext);
		mContext.startService(i);
	}

	public void sendPlayPauseCommand() {
		Intent i = PlayService.getPlayPauseAction(mContext);
		mContext.startService(i);
	}

	public void sendNextCommand() {
		Intent i = PlayService.getNextAction(mContext);
		mContext.startService(i);
	}

	public void sendPrevCommand() {
		Intent i = PlayService.getPrevAction(mContext);
		mContext.startService(i);
	}

	public void sendSeekCommand(int pos) {
		Intent i = PlayService.getSeekAction(mContext, pos);
		mContext.startService(i);
	}

	public void sendStopCommand() {
		Intent i = PlayService.getStopAction(mContext);
		mContext.startService(i);
	}

	public PlayingInfo getCurrPlayingInfo() {
		return mCurrPlayingInfo;
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addListener(OnPlayListener listener) {
		synchronized (mListener) {
			if (listener != null && !mListener.contains(listener)) {
				mListener.add(listener);
			}
		}
	}

	public void removeListener(OnPlayListener listener) {
		synchronized (mListener) {
			mListener.remove(listener);
		}
	}

	/**
	 * Messages are handled in the order sent, on the main thread, whatever thread calls these.
	 */
	void callOnLoading() {
		mCallHandler.sendEmptyMessage(MSG_LOADING);
	}

	void callOnPlayStateChanged(AudioBookChapter chapter,boolean isPlaying) {
		// The play flag is packed into arg1 as 1 or 0, and the handler reads it back with arg1 ==
		// 1.
		mCallHandler.obtainMessage(MSG_PLAYSTAT, (isPlaying ? 1 : 0), 0,
				chapter).sendToTarget();
	}

	void callOnbuffing(AudioBookChapter chapter, int percent) {
		mCallHandler.obtainMessage(MSG_BUFFERING, percent, 0, chapter)
				.sendToTarget();
	}

	void callOnProgress(AudioBookChapter chapter, int position, int duration) {
		mCallHandler.obtainMessage(MSG_PROGRESS, position, duration, chapter)
				.sendToTarget();
	}

	void callOnChapterChanged(AudioBookChapter chapter) {
		mCallHandler.obtainMessage(MSG_CHAPTERCHANGED, 0, 0, chapter)
				.sendToTarget();
	}

	void callOnFinish(AudioBookChapter chapter) {
		mCallHandler.obtainMessage(MSG_FINISH, 0, 0, chapter).sendToTarget();
	}
}
