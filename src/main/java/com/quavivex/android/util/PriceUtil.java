/*
 * Formats fen as yuan with two decimals, and Locale.CHINA keeps the decimal point a dot.
 */
package com.quavivex.android.util;

import java.util.Locale;

/**
 * 价格格式化
 */
public class PriceUtil {

	/**
	 * 把以分为单位的价格格式化为元，保留两位小数：1250 -> "12.50"
	 */
	public static String formatPrice(int fen) {
		return String.format(Locale.CHINA, "%.2f", fen / 100.0);
	}
}
