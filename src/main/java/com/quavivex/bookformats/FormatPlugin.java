package com.quavivex.bookformats;

import android.content.Context;

/**
 * 图书格式插件的基类：持有上下文和排版所用的屏幕宽度
 */
public abstract class FormatPlugin {

	protected Context mContext;

	private int mScreenWidth;

	public void init(Context context) {
		mContext = context;
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public Context getContext() {
		return mContext;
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
