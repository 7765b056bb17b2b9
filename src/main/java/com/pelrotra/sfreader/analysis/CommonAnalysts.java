/*
 * Builds a click path by joining the module tag and any non-empty from, action and param tags with
 * "-", logs it twice, and passes it to the inherited sendData.
 */
package com.pelrotra.sfreader.analysis;

import android.text.TextUtils;
import android.util.Log;

import com.quavivex.android.util.LogUtil;

/**
 * 通用统计
 */
public class CommonAnalysts extends BaseClientAnalysts {
    public static final String TAG = CommonAnalysts.class.getSimpleName();

    /**
     * 用 "-" 拼接各段标签后发送统计
     */
    public static void sendAnalysts(String moduleTag, String fromTag, String actionTag, String param) {
        // A null moduleTag makes the StringBuilder constructor throw NullPointerException.
        StringBuilder clickPage = new StringBuilder(moduleTag);
        if (!TextUtils.isEmpty(fromTag)) {
            clickPage.append("-").append(fromTag);
        }
        if (!TextUtils.isEmpty(actionTag)) {
            clickPage.append("-").append(actionTag);
            // param is appended only after a non-empty actionTag: ("shelf", "", "copy", "x") gives
            // "shelf-copy-x", but ("shelf", "from", null, "x") gives "shelf-from".
            if (!TextUtils.isEmpty(param)) {
                clickPage.append("-").append(param);
            }
        }
        LogUtil.i(TAG, clickPage.toString());
        Log.d("CommonAnalysts",clickPage.toString());
        sendData(clickPage.toString());
    }
}
