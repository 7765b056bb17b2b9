/*
 * Keeps one process-wide stack of feature tags. A screen pushes its tag on entry and removes it on
 * exit, and the newest tag still present is the current path, which QASNetStat puts in front of
 * page names.
 */
package com.quavivex.android.sfreader.util;

import java.util.LinkedList;

/**
 * 页面路径记录：进入某个功能页面时创建路径，离开时销毁，统计时可取当前所在的路径
 */
public class PathRecordUtil {

	/** 消费记录 */
	public static final String TAG_CONSUME = "consume";
	/** 免费图书 */
	public static final String TAG_FREEBOOK = "freebook";

	private static PathRecordUtil sInstance;

	/**
	 * Ordered oldest to newest. The same tag may appear more than once, so nested entries into the
	 * same feature stack up.
	 */
	private final LinkedList<String> mPaths = new LinkedList<String>();

	public static synchronized PathRecordUtil getInstance() {
		if (sInstance == null) {
			sInstance = new PathRecordUtil();
		}
		return sInstance;
	}

	public synchronized void createPath(String tag) {
		if (tag != null) {
			mPaths.addLast(tag);
		}
	}

	/**
	 * 销毁最近一次创建的该路径
	 */
	public synchronized void destoryPath(String tag) {
		if (tag != null) {
			mPaths.removeLastOccurrence(tag);
		}
	}

	/**
	 * @return 当前所在的路径，没有时为null
	 */
	public synchronized String getCurrentPath() {
		return mPaths.isEmpty() ? null : mPaths.getLast();
	}
}
