/*
 * Holds a store-channel switch and decides guest status from the cached user ID.
 */
package com.quavivex.android.sfreader.util;

import android.text.TextUtils;

import com.quavivex.android.sfreader.cache.DataCache;

/**
 * 客户端信息
 */
public class ClientInfoUtil {

	/**
	 * 三星应用商店渠道包的开关：打开时不提供网页中的下载功能。本渠道包关闭。
	 */
	public static boolean isSamSungAppOpen = false;

	/**
	 * 没有登录用户（用户ID为空或0）时为游客
	 */
	public static boolean isGuest() {
		String userId = DataCache.getInstance().getUserID();
		// A null, empty or "0" user ID all count as a guest.
		return TextUtils.isEmpty(userId) || "0".equals(userId);
	}
}
