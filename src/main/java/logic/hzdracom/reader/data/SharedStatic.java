/*
 * Keeps process-wide state in mutable static fields that any caller can read or write, plus
 * helpers that act on it. clearCurrPlayInfo and isShowTimeSet both change these fields, while
 * getDrmKeyValue only looks up stored ticket bytes for one content id.
 */
package logic.hzdracom.reader.data;

import android.content.Context;

import com.norsavik.android.sfreader.ZQReaderApp;

import logic.dao.external.Drm_Dao;
import logic.util.Utils;

public class SharedStatic {
	/**
	 * 记录是否执行过修改密码页面的finish
	 */
	public static boolean hasModifyPwdFinish = false;

	public static int currTimingTag = 0;
	public static int currTimingSetTag = 0;
	public static int currTimingSetTempPosition = 0;
	public static String currBookId = "";
	public static int currChapterId = 0;
	public static int currPosition = 0;
	public static int currSize = 0;
	public static String currChapterName = "";
	public static String currAuthor = "";

	/**
	 * Resets each curr field except currBookId, which keeps its value.
	 */
	public static void clearCurrPlayInfo() {
		currTimingTag = 0;
		currTimingSetTag = 0;
		currTimingSetTempPosition = 0;
		currPosition = 0;
		currSize = 0;
		currChapterName = "";
		currAuthor = "";
		currChapterId = 0;
	}

	/**
	 * Builds a new Drm_Dao on the application instance on each call and returns what getDrmTicket
	 * gives for contentId.
	 */
	public static byte[] getDrmKeyValue(String contentId) {
		Drm_Dao drm_Dao = new Drm_Dao(ZQReaderApp.getInstance());
		byte[] drmDatas = drm_Dao.getDrmTicket(contentId);
		return drmDatas;
	}

	/**
	 * Returns true only when both values are positive and equal, for example currTimingSetTag 5
	 * and currPosition 5. It then clears the set tag and the temp position, so a repeated call
	 * returns false, and shows a toast on context.
	 */
	public static boolean isShowTimeSet(Context context) {
		boolean result = false;
		if (currTimingSetTag > 0 && currPosition > 0) {
			if (currTimingSetTag == currPosition) {
				currTimingSetTag = 0;
				currTimingSetTempPosition = 0;
				result = true;
				Utils.showToast(context, "您设定的定集关闭已完成");
			}
		}
		return result;
	}

	// 正在加载
	public static int isLoading = 0;
	public static String bookId;

}
