/*
 * Records a click by inserting one row, holding the page name and the current time in
 * milliseconds, into an analytics content provider through the app's content resolver.
 */
package com.pelrotra.sfreader.analysis;

import android.content.ContentValues;
import android.net.Uri;

import com.norsavik.android.sfreader.ZQReaderApp;

/**
 * 客户端点击统计：每条记录写入统计缓存表（AnalyticsProvider 的 analytics 表）
 */
public abstract class BaseClientAnalysts {

	private static final Uri ANALYTICS_URI = Uri.parse("content://com.norsavik.android.sfreader10000916.PROVIDER_ANALYTICS/analytics");

	protected static void sendData(String clickPage) {
		ContentValues cv = new ContentValues();
		cv.put("clickPage", clickPage);
		cv.put("time", System.currentTimeMillis());
		// Any runtime failure from the insert is swallowed, so a failed statistic does not reach
		// the caller.
		try {
			ZQReaderApp.getInstance().getContentResolver().insert(ANALYTICS_URI, cv);
		} catch (RuntimeException e) {
			// 统计失败不影响使用
		}
	}
}
