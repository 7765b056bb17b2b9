// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): time helpers.
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** True when time (ms) lies within the last days days (the reading footprint puts these under "recent"). */
    public static boolean isEarly(int days, long time) {
        return System.currentTimeMillis() - time < days * 24L * 3600L * 1000L;
    }

    public static String getNowDateTime(String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /** Short display time of a message: HH:mm today, else MM-dd HH:mm. */
    public static String getTimeShowString(long time) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time));
        boolean today = day.equals(getNowDateTime("yyyyMMdd"));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
