/*
 * Parsing helpers. strToInt trims the text before parsing and turns null or non-numeric text into
 * 0. getImage fetches bytes through the plugin's getResource and decodes them with BitmapFactory,
 * and returns null when no bytes come back.
 */
package com.quavivex.bookformats.ceb.streammagazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavivex.bookformats.FormatPlugin;

/**
 * 流式期刊解析用到的小工具
 */
public class StreamMagazineHandler {

	/**
	 * 非数字返回 0
	 */
	public static int strToInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 从插件里按相对路径取图片；取不到或不是图片时返回 null
	 */
	public static Bitmap getImage(FormatPlugin fp, String src) {
		if (fp == null || src == null) {
			return null;
		}
		byte[] data = fp.getResource(src);
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
