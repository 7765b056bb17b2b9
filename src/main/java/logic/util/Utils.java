/*
 * Collects independent static helpers: string checks and formatting, date parsing and relative
 * time text, toast and soft keyboard control, bitmap cropping and size-limited JPEG compression,
 * and file writing, storage checks and APK installation. The only shared state is sMainHandler,
 * created lazily so that toasts requested from background threads are posted to the main looper.
 * Some helpers build on others: getStringtoDate relies on isEmpty and isNumeric, and the storage
 * and install helpers report problems through showToast.
 */
package logic.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norsavik.android.sfreader.ZQReaderApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：字符串校验、时间格式化、提示、图片与文件处理
 */
public class Utils {

    /**
     * Matches 1, then a digit from 3 to 9, then nine more digits, for 11 digits in total.
     * 13812345678 matches; 12812345678 does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Needs at least one digit, so an empty string fails. Signs and decimal points are rejected.
     */
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Main-thread handler shared by every toast call made from a worker thread; created under the
     * class lock on first use.
     */
    private static Handler sMainHandler;

    // ------------------------------------------------------------------ 字符串

    /**
     * null、空串或只有空白时为空
     */
    public static boolean isEmpty(String str) {
        // trim strips spaces and control characters, so a string of only spaces counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 全部由数字组成（不为空）
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * 11位大陆手机号
     */
    public static boolean isMobile(String str) {
        // The input is trimmed before matching, so a number with surrounding spaces passes;
        // isNumeric does not trim.
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /**
     * 手机号中间四位打码：13812345678 -> 138****5678；不是11位时原样返回
     */
    public static String formatPhone(String phone) {
        // Only the length is checked, not the characters, so any 11-character string is masked:
        // abcdefghijk becomes abc****hijk.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static boolean isNullOrEmpty(View view) {
        return view == null;
    }

    /**
     * 随机数（DRM请求用）：16位十六进制
     */
    public static String getNonce() {
        // Eight random bytes, each written as two lowercase hex digits, give 16 characters; %02x
        // keeps leading zeros.
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * current占max的百分比，保留digits位小数；max不大于0时为0
     */
    public static String getPercent(long current, long max, int digits) {
        // The result is capped at 100 but not floored, so a negative current gives a negative
        // value. With current 2 and max 3, digits 1 gives 66.7 (rounded by format), while digits 0
        // gives 66 (truncated by the int cast).
        double percent = max <= 0 ? 0 : current * 100.0 / max;
        if (percent > 100) {
            percent = 100;
        }
        if (digits <= 0) {
            return String.valueOf((int) percent);
        }
        return String.format(Locale.CHINA, "%." + digits + "f", percent);
    }

    /**
     * 文件大小：B、K、M、G
     */
    public static String getFileSizeString(long size) {
        // The thresholds are binary multiples: 1536 gives 1.5K and 1048576 gives 1.0M. Sizes below
        // 1024 are shown as whole bytes.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fK", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fM", size / (1024.0 * 1024));
        }
        return String.format(Locale.CHINA, "%.1fG", size / (1024.0 * 1024 * 1024));
    }

    // ------------------------------------------------------------------ 时间

    /**
     * 时:分，例如 08:30
     */
    public static String getFormatTime(long time) {
        return getFormatTime("HH:mm", time);
    }

    public static String getFormatTime(String pattern, long time) {
        // A new SimpleDateFormat is made on every call because that class is not thread-safe and
        // must not be shared across threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 月日和星期，例如 05月20日 星期一
     */
    public static String getFormatTimeWeek(long time) {
        // EEEE with Locale.CHINA gives the full weekday name, such as 星期一.
        return new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(new Date(time));
    }

    /**
     * 账号到期日，例如 2024年12月31日
     */
    public static String getAccountFormatTime(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
    }

    public static String getFormatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss（或省略秒、时间）的文字解析为日期；也接受毫秒数。
     * 无法解析时返回1970-01-01。
     */
    public static Date getStringtoDate(String str) {
        // The patterns are tried in order and the first that parses wins. parse needs only a
        // leading match, so any trailing text after a matched pattern is ignored.
        if (!isEmpty(str)) {
            String s = str.trim();
            String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss"};
            for (String p : patterns) {
                try {
                    return new SimpleDateFormat(p, Locale.CHINA).parse(s);
                } catch (ParseException e) {
                }
            }
            // Reached only when no pattern parses. An all-digit string is read as epoch
            // milliseconds, so 86400000 gives one day after the epoch. A digit string too long for
            // a long makes parseLong throw NumberFormatException.
            if (isNumeric(s)) {
                return new Date(Long.parseLong(s));
            }
        }
        // Empty or unparsable input gives epoch zero instead of null, so callers never receive
        // null.
        return new Date(0);
    }

    /**
     * 发布时间：刚刚、n分钟前、n小时前，超过一天显示日期
     */
    public static String getTimeByDuration(long time) {
        // Unlike DateUtil.getRegionTime, there is no yesterday or days-ago step: past one day, the
        // date is shown directly. A future time gives 刚刚.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 消息时间：今天显示时:分，昨天显示“昨天 时:分”，今年显示月-日，更早显示年-月-日
     */
    public static String getDateTimeByDuration(long time) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        Calendar day = Calendar.getInstance();
        // Compares calendar days rather than elapsed time, so a message from 23:59 yesterday shows
        // 昨天 even a minute later.
        if (sameDay(target, day)) {
            return getFormatTime("HH:mm", time);
        }
        // day is moved back in place, which is why the year check below uses a fresh Calendar. On
        // the first day of a year, day would otherwise hold the previous year.
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(target, day)) {
            return "昨天 " + getFormatTime("HH:mm", time);
        }
        if (target.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return getFormatTime("MM-dd", time);
        }
        return getFormatTime("yyyy-MM-dd", time);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Comparing DAY_OF_YEAR alone would match the same day in different years, so YEAR is
        // compared too.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // ------------------------------------------------------------------ 提示与输入法

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, int resId) {
        // The string resource is resolved here so the shared path deals only with text. The null
        // check prevents a NullPointerException from getString.
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void ToastShow(Context context, String msg) {
        show(context, msg);
    }

    /**
     * 可在任意线程调用，非主线程时转到主线程显示
     */
    private static void show(Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        // The application context outlives any activity, so a toast posted later does not keep an
        // activity alive.
        final Context c = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toast needs a thread with a Looper. Calls from other threads are posted to the main
        // handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The lock stops two worker threads from each creating a handler. Once set, the field is
        // never replaced.
        synchronized (Utils.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void hideInputMethodManager(InputMethodManager imm, EditText editText) {
        if (imm != null && editText != null) {
            // A flags value of 0 hides the keyboard whether it was shown explicitly or implicitly.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showInputMethodManager(Context context) {
        // Unlike the toast helpers, this one has no null check, so context must not be null.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    // ------------------------------------------------------------------ 图片

    /**
     * 截取为圆形（取中间的正方形）
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A 300x200 bitmap gives a 200x200 output, sampled from x 50 to 250 of the source.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF dst = new RectF(0, 0, size, size);
        canvas.drawARGB(0, 0, 0, 0);
        // The oval is drawn first as a mask. SRC_IN then keeps bitmap pixels only where the oval
        // has alpha, leaving the corners transparent in the ARGB_8888 output.
        canvas.drawOval(dst, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), dst, paint);
        return output;
    }

    /**
     * 以JPEG压缩图片，从quality开始每次降低10，直到不超过limitKB。
     * 降到最低质量仍超过时返回null。
     */
    public static byte[] getImageDataByLimitSize(Bitmap bitmap, int quality, int limitKB) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Starting at 90 tries 90, 80 … 10; starting at 95 goes down to 5. A quality of 0 or less
        // tries nothing and returns null. reset clears each earlier attempt, so only the latest
        // one is measured.
        for (int q = quality; q > 0; q -= 10) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
            // The limit is in KiB: limitKB 100 allows up to 102,400 bytes.
            if (out.size() <= limitKB * 1024) {
                return out.toByteArray();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ 文件

    /**
     * 把数据写入 dirPath/fileName（目录不存在时创建）
     */
    public static boolean byte2File(byte[] data, String dirPath, String fileName) {
        // A null dirPath or null data makes the File constructor or write throw, which is caught
        // and returned as false. The mkdirs result is not checked, so a failed mkdir shows up as
        // the FileOutputStream exception.
        FileOutputStream out = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // An existing file with the same name is overwritten, not appended to.
            out = new FileOutputStream(new File(dir, fileName));
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 应用临时目录下fileName的完整路径
     */
    public static String getWritePathIgnoreError(String fileName) {
        // The mkdirs result is ignored, so the returned path may point into a directory that does
        // not exist.
        File dir = SDcardUtil.getTempPath(ZQReaderApp.getInstance());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * 存储卡不可写或剩余空间不足 needM兆+needK千字节 时返回true，并按需提示
     */
    public static boolean isSDCardSapceForWriteWithTip(Context context, int needM, int needK, boolean showTip) {
        String msg = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            msg = "没有可用的存储卡";
        } else {
            // needM 2 and needK 512 gives 2,097,152 + 524,288 = 2,621,440 bytes. The L suffixes
            // keep large megabyte counts from overflowing int.
            long need = needM * 1024L * 1024L + needK * 1024L;
            long available;
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // A StatFs failure counts as zero bytes free, so it is reported as insufficient
                // space rather than thrown.
                available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } catch (Exception e) {
                available = 0;
            }
            if (available < need) {
                msg = "存储空间不足，请清理后再试";
            }
        }
        if (msg != null && showTip) {
            showToast(context, msg);
        }
        // True means there is a problem, either no mounted card or too little space. The tip is
        // shown only when showTip is set.
        return msg != null;
    }

    /**
     * 打开系统安装界面安装apk
     */
    public static void setupApp(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.exists()) {
            showToast(context, "安装包不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (IllegalArgumentException e) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths.
            showToast(context, "无法安装：" + e.getMessage());
        } catch (ActivityNotFoundException e) {
            showToast(context, "没有可以安装应用的程序");
        }
    }
}
