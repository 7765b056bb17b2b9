/*
 * Formats the current time with a given pattern or the default one. A new SimpleDateFormat on each
 * call means no formatter is shared between threads, and Locale.CHINA fixes any locale-dependent
 * text.
 */
package com.quavivex.android.sfreader.packageOnly.analytics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateUtil {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按 pattern（为 null 时用 yyyy-MM-dd HH:mm:ss）格式化的当前时间
	 */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern != null ? pattern : DEFAULT_PATTERN, Locale.CHINA).format(new Date());
	}
}
