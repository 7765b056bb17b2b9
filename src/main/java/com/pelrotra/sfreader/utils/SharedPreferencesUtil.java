/*
 * Stores per-book values in a separate preferences file, keying each by a prefix plus the content
 * id; e.g. id 123 uses finished_chapter_count_123.
 */
package com.pelrotra.sfreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsavik.android.sfreader.ZQReaderApp;

/**
 * 连载书的章节数和“已全部下载的完结书”记录
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "serial_book_prefs";

	private static final String KEY_CHAPTER_COUNT = "finished_chapter_count_";

	private static final String KEY_DOWNLOADED_ALL = "downloaded_all_";

	private static SharedPreferences prefs() {
		return ZQReaderApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 完结书的章节总数，未知时为 -1
	 */
	public static int getFinishedBookChapterCount(String contentId) {
		return prefs().getInt(KEY_CHAPTER_COUNT + contentId, -1);
	}

	/**
	 * Marks the book as fully downloaded by storing true under the downloaded_all_ key for its id;
	 * the write goes to disk asynchronously.
	 */
	public static void addDownloadedAllAndFinishedSerielizeBook(String contentId) {
		prefs().edit().putBoolean(KEY_DOWNLOADED_ALL + contentId, true).apply();
	}
}
