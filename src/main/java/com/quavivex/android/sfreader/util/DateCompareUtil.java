/*
 * Parses two date strings with one pattern and compares them, treating null input or a parse
 * failure as equal.
 */
package com.quavivex.android.sfreader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期比较
 */
public class DateCompareUtil {

	/**
	 * 按pattern解析两个日期并比较
	 * @return date1晚于date2时为1，早于时为-1，相同或任一无法解析时为0
	 */
	public static int compare(String date1, String date2, String pattern) {
		if (date1 == null || date2 == null || pattern == null) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			Date d1 = format.parse(date1);
			Date d2 = format.parse(date2);
			// Only the pattern's fields count: with "yyyy-MM-dd", "2020-01-02 10:00" parses the
			// same as "2020-01-02".
			return d1.compareTo(d2);
		} catch (ParseException e) {
			return 0;
		}
	}
}
