/*
 * Collects per-page visit counts and dwell time for one session and logs a summary on exit. init
 * starts a session and clears old data. onResumePage stamps a start time, and the paired
 * onPausePage adds the elapsed time under the page name, prefixed with the current PathRecordUtil
 * path when one is set. All methods are synchronized on the singleton.
 */
package com.quavivex.android.sfreader.util;

import android.app.Activity;
import android.os.SystemClock;

import com.quavivex.android.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 页面访问统计：记录每个页面的访问次数和停留时长，退出时输出汇总
 */
public class QASNetStat {

	private static final String TAG = "QASNetStat";

	private static QASNetStat sInstance;

	private short mChannel;
	private int mMode;
	private long mSessionStart;
	private long mResumeTime;

	/** 页面名 -> {访问次数, 停留毫秒数} */
	private final Map<String, long[]> mPages = new LinkedHashMap<String, long[]>();

	public static synchronized QASNetStat getInstance() {
		if (sInstance == null) {
			sInstance = new QASNetStat();
		}
		return sInstance;
	}

	/**
	 * 开始一次统计会话
	 * @param channel 渠道
	 * @param mode 统计方式
	 */
	public synchronized void init(Activity activity, short channel, int mode) {
		mChannel = channel;
		mMode = mode;
		mSessionStart = SystemClock.elapsedRealtime();
		mResumeTime = 0;
		mPages.clear();
	}

	public synchronized void onResumePage() {
		mResumeTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 记录page本次的停留时长；在功能路径中时记为“路径/页面”
	 */
	public synchronized void onPausePage(String page) {
		// Zero means no resume is pending. A pause without a matching resume, or a second pause in
		// a row, is dropped rather than counted.
		if (page == null || mResumeTime == 0) {
			return;
		}
		String path = PathRecordUtil.getInstance().getCurrentPath();
		String key = path == null ? page : path + "/" + page;
		long[] record = mPages.get(key);
		if (record == null) {
			record = new long[2];
			mPages.put(key, record);
		}
		record[0]++;
		// elapsedRealtime is monotonic. A resume at 10,000 ms and a pause at 13,500 ms add 3,500
		// ms whatever the wall clock does in between.
		record[1] += SystemClock.elapsedRealtime() - mResumeTime;
		mResumeTime = 0;
	}

	/**
	 * 结束统计会话，输出汇总并清空
	 */
	public synchronized void exit() {
		// An exit without a prior init skips the log but still resets all state.
		if (mSessionStart != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("channel=").append(mChannel).append(" mode=").append(mMode)
					.append(" session=").append(SystemClock.elapsedRealtime() - mSessionStart).append("ms");
			for (Map.Entry<String, long[]> e : mPages.entrySet()) {
				sb.append("\n").append(e.getKey()).append(": ").append(e.getValue()[0])
						.append("次, ").append(e.getValue()[1]).append("ms");
			}
			LogUtil.i(TAG, sb.toString());
		}
		mPages.clear();
		mSessionStart = 0;
		mResumeTime = 0;
	}
}
