/*
 * Base for book format plugins. init must run before getScreenWidth, which returns 0 until then,
 * and getResource returns null unless a subclass overrides it.
 */
package com.quavivex.bookformats;

import android.content.Context;

/**
 * 图书格式插件的基类：排版所用的屏幕宽度和书中资源的读取
 */
public abstract class FormatPlugin {

	private int mScreenWidth;

	public void init(Context context) {
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 图片宽度不能超过的屏幕宽度（像素）
	 */
	public int getScreenWidth() {
		return mScreenWidth;
	}

	/**
	 * 读取插件资源，src 为书内的相对路径；找不到时返回 null
	 */
	public byte[] getResource(String src) {
		return null;
	}
}
