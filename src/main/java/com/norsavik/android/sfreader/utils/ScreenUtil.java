/*
 * The static fields hold the display's pixel size and density. The static block fills them when
 * the class loads, from the app instance's resources, or from the system resources if that
 * instance is still null. init(Context) overwrites them afterwards.
 */
package com.norsavik.android.sfreader.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.norsavik.android.sfreader.ZQReaderApp;

/**
 * Screen metrics. Read from the application's resources the first time the class is used, or set
 * with init(Context).
 */
public class ScreenUtil {

	public static int screenWidth;
	public static int screenHeight;
	public static int densityDpi;
	public static float density;

	static {
		Context app = ZQReaderApp.getInstance();
		init(app != null ? app.getResources() : Resources.getSystem());
	}

	public static void init(Context context) {
		init(context.getResources());
	}

	private static void init(Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		densityDpi = metrics.densityDpi;
		density = metrics.density;
	}

	public static int dip2px(int dp) {
		// Adds 0.5 before truncating, which rounds to nearest for positive values: 10dp at density
		// 1.5 gives 15.5, which becomes 15.
		return (int) (dp * density + 0.5f);
	}

	/** 大屏（宽度不小于 720 像素）使用大图 */
	public static boolean isBigScreen() {
		return screenWidth >= 720;
	}
}
