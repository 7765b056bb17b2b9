/*
 * Starts the right reader activity for a book and passes every book detail to it as intent extras.
 * The cartoon type goes to CartoonReaderActivity; every other type, null included, goes to
 * MagazineReaderActivity.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brarovan.httpsdk.bean.ZQBookInfo;

/**
 * 阅读器入口。类型 "2"（漫画）由漫画阅读器打开；图书 "1"、杂志 "3"/"6"、"4" 和 "10"
 * 都是按章取得的流式内容（或无线传书导入的本地文件），由期刊阅读器排版阅读。
 */
public abstract class BaseReaderActivity extends Activity {

	public static final String EXTRA_BOOK_ID = "EXTRA_BOOK_ID";
	public static final String EXTRA_BOOK_NAME = "EXTRA_BOOK_NAME";
	public static final String EXTRA_BOOK_TYPE = "EXTRA_BOOK_TYPE";
	public static final String EXTRA_CHAPTER_ID = "EXTRA_CHAPTER_ID";
	public static final String EXTRA_IS_ONLINE = "EXTRA_IS_ONLINE";
	public static final String EXTRA_BOOK_INFO = "EXTRA_BOOK_INFO";

	/** 漫画 */
	public static final String TYPE_CARTOON = "2";

	/**
	 * 打开阅读器，chapterId 为空时从上次的阅读进度开始。isOnline 为 false 表示书是下载完成后打开的
	 * （内容仍按章从服务器取）。成功启动返回 0，书 id 为空返回 -1。
	 */
	public static int openReader(Context context, String bookId, String bookName, String type, String chapterId, boolean isOnline, ZQBookInfo bookInfo) {
		// Nothing is started when the context is null or the book id is empty.
		if (context == null || TextUtils.isEmpty(bookId)) {
			return -1;
		}
		Intent intent = new Intent(context, TYPE_CARTOON.equals(type) ? CartoonReaderActivity.class : MagazineReaderActivity.class);
		intent.putExtra(EXTRA_BOOK_ID, bookId);
		intent.putExtra(EXTRA_BOOK_NAME, bookName);
		intent.putExtra(EXTRA_BOOK_TYPE, type);
		intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
		intent.putExtra(EXTRA_IS_ONLINE, isOnline);
		intent.putExtra(EXTRA_BOOK_INFO, bookInfo);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an activity, such as the application context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return 0;
	}
}
