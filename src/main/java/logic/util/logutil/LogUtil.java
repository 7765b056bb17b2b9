/*
 * Wraps android.util.Log and installs a process-wide crash handler. isApplicationDebug must run
 * before d produces output, since sDebug starts false; e always logs. Every onError call stores an
 * application context, and the first call also puts a handler in front of the previous default
 * one. On a crash, writeCrashLog logs the stack trace and writes it to a timestamped file if a
 * context is still held, then passes the exception on. destroy drops only the context, so crashes
 * after it are logged but not written to a file.
 */
package logic.util.logutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logic.util.SDcardUtil;

/**
 * 日志工具：调试日志只在可调试的安装包中输出；onError安装崩溃处理器，崩溃信息写入日志目录。
 */
public class LogUtil {

    private static boolean sDebug = false;

    /**
     * 最近一个调用onError的界面，崩溃时用它定位日志目录；destroy时释放。
     */
    private static WeakReference<Context> sContext;

    /**
     * The default handler that was in place before onError; uncaught exceptions are forwarded to
     * it after the crash log is written.
     */
    private static Thread.UncaughtExceptionHandler sDefaultHandler;

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 根据安装包的debuggable标志决定是否输出调试日志。
     */
    public static boolean isApplicationDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            sDebug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            sDebug = false;
        }
        return sDebug;
    }

    /**
     * 安装崩溃处理器（只安装一次）：把异常堆栈写入日志文件，再交给系统默认处理器。
     */
    public static synchronized void onError(Activity activity) {
        // The context is replaced on every call, even when the handler is already installed, so
        // the latest caller's application context is the one used.
        sContext = new WeakReference<Context>(activity.getApplicationContext());
        if (sDefaultHandler != null) {
            return;
        }
        sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeCrashLog(thread, ex);
                // Forwarding lets the previous default handling, such as ending the process, still
                // happen after logging.
                if (sDefaultHandler != null) {
                    sDefaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * 界面销毁时释放所持有的Context引用，崩溃处理器保持安装。
     */
    public static synchronized void destroy() {
        sContext = null;
    }

    private static void writeCrashLog(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("thread: " + thread.getName());
        ex.printStackTrace(pw);
        pw.flush();
        Log.e("LogUtil", sw.toString());
        // The field is read once into a local so that destroy cannot clear it between the null
        // check and its use.
        WeakReference<Context> ref = sContext;
        Context context = ref == null ? null : ref.get();
        if (context == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File dir;
            try {
                dir = SDcardUtil.getLogPath(context);
            } catch (Exception e) {
                dir = null;
            }
            // Falls back to the app-private files/log directory when the log path fails or is not
            // writable.
            if (dir == null || !dir.canWrite()) {
                dir = new File(context.getFilesDir(), "log");
                dir.mkdirs();
            }
            // The name has one-second resolution, so two crashes within the same second write the
            // same file and the later one overwrites it.
            String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".log";
            out = new FileOutputStream(new File(dir, name));
            out.write(sw.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e("LogUtil", "write crash log failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
