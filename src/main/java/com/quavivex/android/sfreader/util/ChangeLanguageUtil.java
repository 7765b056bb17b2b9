/*
 * Shows server-sent simplified Chinese as traditional Chinese when the default locale is
 * traditional Chinese. It uses one ICU Hans-Hant transliterator, created on first use and shared
 * under the class lock. Any other locale, empty text, an API level below Q, or a conversion
 * failure returns the input unchanged.
 */
package com.quavivex.android.sfreader.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * 简繁转换：系统语言为繁体中文时，把服务器返回的简体文字转换为繁体显示
 */
public class ChangeLanguageUtil {

	private static Transliterator sHansToHant;

	public static String changeLocalString(String text) {
		if (text == null || text.length() == 0 || !isTraditionalLocale()
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return text;
		}
		try {
			synchronized (ChangeLanguageUtil.class) {
				if (sHansToHant == null) {
					sHansToHant = Transliterator.getInstance("Hans-Hant");
				}
				return sHansToHant.transliterate(text);
			}
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Script outranks country, so zh-Hant-CN is traditional and zh-Hans-TW is not; only a locale
	 * with no script falls back to the TW, HK or MO country check.
	 */
	private static boolean isTraditionalLocale() {
		Locale locale = Locale.getDefault();
		if (!"zh".equals(locale.getLanguage())) {
			return false;
		}
		String script = locale.getScript();
		if ("Hant".equals(script)) {
			return true;
		}
		if ("Hans".equals(script)) {
			return false;
		}
		String country = locale.getCountry();
		return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
	}
}
