/*
 * Opens the app's detail screen for a book or an audio book from only an id and a name. Both entry
 * points build a ZQBookInfo that differs only in its type. They pass it, with the tag string
 * "AndroidJS", to ZQUtils.startZQBookInfoActivity.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

/**
 * 网页里打开图书/电台详情：转到应用的图书详情页和有声书详情页
 */
public class BookInfoActivity {

	public static void openBookInfoActivity(Activity activity, String contentId, String contentName) {
		open(activity, contentId, contentName, "1");
	}

	public static void openVoiceInfoActivity(Activity activity, String contentId, String contentName) {
		open(activity, contentId, contentName, ZQBookInfo.AudioBook_Type);
	}

	private static void open(Activity activity, String contentId, String contentName, String type) {
		ZQBookInfo info = new ZQBookInfo();
		info.bookId = contentId;
		info.name = contentName;
		info.type = type;
		ZQUtils.startZQBookInfoActivity(activity, new ZQBinder.BinderData().setObject(info).setString("AndroidJS"));
	}
}
