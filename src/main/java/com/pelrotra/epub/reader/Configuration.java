/*
 * Keeps the reader's layout settings (text size, line spacing and font family name) in one private
 * preferences file, reached through a single lazily created instance. Each getter reads straight
 * from preferences with a fixed default. Each setter writes back with apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.pelrotra.epub.reader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 阅读排版设置：字号（sp）、行距（像素，0/8/16）和中文字体族。
 * 字号与 PreferencesUtil.getReadTextSize 存在同一个设置文件的同一键下，两边读到的是同一个值。
 */
public class Configuration {

	public static enum ChineseFontFamily {
		DEFAULT, SONGTI, KAITI
	}

	private static final String PREFS_NAME = "reader_preferences";
	private static final String KEY_TEXT_SIZE = "read_text_size";
	private static final String KEY_LINE_SPACING = "read_line_spacing";
	private static final String KEY_FONT_FAMILY = "read_font_family";

	private static final int DEFAULT_TEXT_SIZE = 18;
	private static final int DEFAULT_LINE_SPACING = 8;
	public static final String DEFAULT_FONT_FAMILY = "Default";

	private static Configuration sInstance;

	private final SharedPreferences mPrefs;

	private Configuration(Context context) {
		// Uses the application context so the cached singleton does not hold on to the activity
		// that first created it.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized Configuration createInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Configuration(context);
		}
		return sInstance;
	}

	public int getTextSize() {
		return mPrefs.getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
	}

	public void setTextSize(int size) {
		mPrefs.edit().putInt(KEY_TEXT_SIZE, size).apply();
	}

	public int getLineSpacing() {
		return mPrefs.getInt(KEY_LINE_SPACING, DEFAULT_LINE_SPACING);
	}

	public void setLineSpacing(int spacing) {
		mPrefs.edit().putInt(KEY_LINE_SPACING, spacing).apply();
	}

	public String getDefaultFontFamilyName() {
		return mPrefs.getString(KEY_FONT_FAMILY, DEFAULT_FONT_FAMILY);
	}

	public void setDefaultFontFamily(String family) {
		mPrefs.edit().putString(KEY_FONT_FAMILY, family).apply();
	}
}
