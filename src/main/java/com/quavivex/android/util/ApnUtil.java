/*
 * Reports whether the device has a connected active network, and answers false when the context or
 * connectivity service is missing.
 */
package com.quavivex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 接入点/网络状态工具
 */
public class ApnUtil {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which also gives false.
		return info != null && info.isConnected();
	}
}
