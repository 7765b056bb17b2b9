/*
 * Checks whether a package is installed by asking PackageManager for its info. A missing package
 * throws NameNotFoundException and gives false, as does a null context or an empty name.
 */
package com.quavivex.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用包管理工具
 */
public class PkgManagerUtil {

	/**
	 * 判断指定包名的应用是否已安装
	 */
	public static boolean isAppInstall(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
