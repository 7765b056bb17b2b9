/*
 * Checks whether a millisecond timestamp falls on the same calendar day as now. It formats both as
 * yyyy-MM-dd in the default time zone and compares the strings.
 */
package com.norsavik.android.sfreader.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
	/**
	 * 判断是否与当前时间为同一天
	 * @param oldTime 开始时间点 时间戳
	 */
	public static boolean isToday(long oldTime){
		// A new formatter is built on each call, so no formatter instance is shared between
		// callers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String oldDate = sdf.format(oldTime);

		String newDate = sdf.format(System.currentTimeMillis());

		return oldDate.equals(newDate);
	}
}
