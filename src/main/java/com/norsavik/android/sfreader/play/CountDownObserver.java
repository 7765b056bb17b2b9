package com.norsavik.android.sfreader.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sleep timer of the audio player. startTask(ms) starts a countdown; every second the observers
 * get the remaining time as "mm:ss" (or "h:mm:ss"), and an empty text when the time is up.
 * cancelTask stops the countdown without that final call. Observers are called on the main
 * thread.
 */
public class CountDownObserver {

	public interface IObserver {
		void onChanged(int type, String format);
	}

	/** The only countdown kind: a running time limit. */
	public static final int TYPE_TIME = 1;

	private static CountDownObserver sInstance;

	private final List<IObserver> mObservers = new ArrayList<IObserver>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mEndTime = 0;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long left = mEndTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				mEndTime = 0;
				notifyObservers("");
			} else {
				notifyObservers(format(left));
				mHandler.postDelayed(this, Math.min(1000, left));
			}
		}
	};

	private CountDownObserver() {
	}

	public static synchronized CountDownObserver getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CountDownObserver();
		}
		return sInstance;
	}

	public void registerObserver(IObserver observer) {
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unRegisterObserver(IObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Starts (or restarts) the countdown for the given number of milliseconds.
	 */
	public void startTask(int millis) {
		mHandler.removeCallbacks(mTick);
		mEndTime = SystemClock.elapsedRealtime() + millis;
		mTick.run();
	}

	public void cancelTask() {
		mHandler.removeCallbacks(mTick);
		mEndTime = 0;
	}

	private void notifyObservers(String text) {
		for (IObserver observer : new ArrayList<IObserver>(mObservers)) {
			observer.onChanged(TYPE_TIME, text);
		}
	}

	private static String format(long millis) {
		long seconds = (millis + 999) / 1000;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.CHINA, "%02d:%02d", m, s);
	}
}
