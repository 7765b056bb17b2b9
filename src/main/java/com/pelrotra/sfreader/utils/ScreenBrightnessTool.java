/*
 * Reads the system brightness and sets brightness for the activity's window only, leaving the
 * system setting unchanged. Instance methods act on the activity given to Builder.
 */
package com.pelrotra.sfreader.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度：读系统亮度（0-255），按当前窗口调整亮度
 */
public class ScreenBrightnessTool {

	private final Activity mActivity;

	private ScreenBrightnessTool(Activity activity) {
		mActivity = activity;
	}

	public static ScreenBrightnessTool Builder(Activity activity) {
		return new ScreenBrightnessTool(activity);
	}

	/**
	 * 只改当前窗口的亮度做预览，percent 为 0-1
	 */
	public static void brightnessPreviewFromPercent(Activity activity, float percent) {
		// Values outside 0-1 are clamped; e.g. 1.5 becomes 1 and 0 becomes 0.01.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// 0 会让屏幕全黑，最低取 0.01
		lp.screenBrightness = Math.max(0.01f, Math.min(1f, percent));
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 系统亮度 0-255，读不到时为 -1
	 */
	public int getSystemBrightness() {
		try {
			return Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 设定当前窗口的亮度，value 为 0-100
	 */
	public void setBrightness(int value) {
		// Converts a 0-100 value to a fraction; e.g. 40 becomes 0.4, and 0 ends up at the 0.01
		// floor.
		brightnessPreviewFromPercent(mActivity, value / 100f);
	}
}
