/*
 * Formats and parses times as yyyy-MM-dd HH:mm:ss strings, compares and shifts them, masks phone
 * numbers and email names, and reports the current network type. Each call creates its own
 * SimpleDateFormat, since that class is not thread safe, so no formatter instance is shared
 * between threads.
 */
package com.pelrotra.sfreader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间字符串（yyyy-MM-dd HH:mm:ss，可按文本比较先后）、号码打码和网络类型
 */
public class Utils {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static enum NETWORK_STATE {
		NONE, MOBILE, WIFI
	}

	private static SimpleDateFormat format() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
	}

	public static String getNowFormattedDateString() {
		return getFormattedTimeString(new Date());
	}

	public static String getFormattedTimeString(Date date) {
		return format().format(date);
	}

	/**
	 * Gives null for null, empty or unparsable text; parsing is lenient by default, so an
	 * out-of-range field such as month 13 rolls over instead of failing.
	 */
	public static Date getDateFromFormattedDateStringMayReturnNull(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			return format().parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * time（为空或无法解析时取当前时间）加上 seconds 秒
	 */
	public static Date getAdjustedTimestamp(String time, int seconds) {
		Date d = getDateFromFormattedDateStringMayReturnNull(time);
		long base = d != null ? d.getTime() : System.currentTimeMillis();
		// Multiplying by 1000L keeps the product in long; e.g. 10:00:00 plus 90 seconds gives
		// 10:01:30 on the same day.
		return new Date(base + seconds * 1000L);
	}

	/**
	 * date1 比 date2 晚不到 hours 小时（或更早）时返回 true；任一无法解析返回 false
	 */
	public static boolean compareDate(String date1, String date2, int hours) {
		Date d1 = getDateFromFormattedDateStringMayReturnNull(date1);
		Date d2 = getDateFromFormattedDateStringMayReturnNull(date2);
		if (d1 == null || d2 == null) {
			return false;
		}
		// Compares the difference in milliseconds with hours converted at a long factor; e.g.
		// hours 2 allows up to 7,199,999 ms, so times 1:59 apart give true and exactly 2:00 apart
		// give false.
		return d1.getTime() - d2.getTime() < hours * 3600 * 1000L;
	}

	/**
	 * 11 位手机号只显示前 3 后 4 位：13812345678 -> 138****5678
	 */
	public static String hidePhoneNum(String text) {
		// Only exactly 11 digits starting with 1 are masked; anything else, including null, is
		// returned unchanged.
		if (text != null && text.matches("1\\d{10}")) {
			return text.substring(0, 3) + "****" + text.substring(7);
		}
		return text;
	}

	/**
	 * 邮箱名只显示前两位：abcdef@x.com -> ab***@x.com
	 */
	public static String hideEmail(String text) {
		if (text != null) {
			int at = text.indexOf('@');
			if (at > 0 && text.indexOf('@', at + 1) < 0) {
				return text.substring(0, Math.min(2, at)) + "***" + text.substring(at);
			}
		}
		return text;
	}

	public static NETWORK_STATE getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// A missing connectivity service, no active network, or a network that is not connected
		// all count as NONE; any connected type other than Wi-Fi, such as ethernet, is reported as
		// MOBILE.
		if (info == null || !info.isConnected()) {
			return NETWORK_STATE.NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_STATE.WIFI : NETWORK_STATE.MOBILE;
	}
}
