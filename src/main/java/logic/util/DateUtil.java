/*
 * Turns a millisecond timestamp into a relative Chinese phrase. The checks run in order: just now,
 * minutes, hours, yesterday, days, and finally a yyyy-MM-dd date.
 */
package logic.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期显示
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 相对当前时间的说法：刚刚、n分钟前、n小时前、昨天、n天前（一周内），更早的显示日期
     */
    public static String getRegionTime(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // A future time gives a negative diff and so also returns 刚刚.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        // Counts are truncated whole units: a diff of 90 minutes gives 1小时前.
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // Past 24 hours, the calendar check for yesterday runs before the day count. A time 30
        // hours ago that fell on yesterday's date reads 昨天, while 40 hours ago on the day before
        // that gives 1天前.
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (target.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && target.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
