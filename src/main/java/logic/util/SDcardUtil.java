/*
 * Works out which storage root the app writes to and builds its folder tree under that root. The
 * first getInstance call scans primary external storage and a fixed list of extra mount points,
 * and records their free space. It sets SDCardPath to the internal root if that has free space,
 * else to the external candidate with the most, else to null, and shows a toast when the chosen
 * root has under 100 MB free. Media broadcasts then schedule a rescan on a background thread once
 * no broadcast has arrived for three seconds. The path getters build home, temp, download, log,
 * image and online folders on SDCardPath and create each one on demand.
 */
package logic.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class SDcardUtil {

    /**
     * The home folder name comes from AppConfig.getHomeFilePath.
     */
    public final static String HOME_dir = AppConfig.getHomeFilePath();

    public final static String temp_dir = "temp/"; //在SD卡主目录中创建目录
    public final static String download_dir = "download/";
    public final static String log_dir = "log/";
    public final static String image_dir = "image/";
    public final static String online_dir = "online/";

    public final static String books_dir = "books";
    public final static String docs_dir = "docs";
    public final static String audios_dir = "audios";
    public final static String magazines_dir = "magazines";
    public final static String videos_dir = "videos";


    private static Context context;
    /**
     * Candidate mount points for removable cards; only those for which a StatFs can be built are
     * kept in ExternalSDCardPath_check.
     */
    private static final String[] checkPath = {"/mnt/sdcard1", "/mnt/sdcard2", "/mnt/sdcard-ext", "/mnt/extSdCard"};//其它可能的SD

    private final static long M = 1024 * 1024;
    private final static long K = 1024;
    /**
     * 100 MB is 104857600 bytes; WarnningLimitSpace compares the chosen root's free space against
     * it.
     */
    private final static long DEF_SDCARD_WARNNING_LIMIT_SPACE_SIZE = M * 100;//可用空间少于100M警告
    private final static long DEF_PHONE_WARNNING_LIMIT_SPACE_SIZE = M * 50;//可用空间少于50M警告
    /**
     * The quiet period, in milliseconds, that a rescan waits for after the last media broadcast.
     */
    private final static int WAIT_TIME = 3000;

    private static SDcardUtil instance;

    /**
     * Cached free-space figures in bytes; the exist checks reuse them when they are positive and
     * query again otherwise.
     */
    private static long InternalSDCardSpace = 0;//内置空间剩余
    private static long ExternalSDCardSpace = 0;//外置空间剩余

    private static String InternalSDCardPath = "";//内部存储路径
    private static String ExternalSDCardPath = "";//外置
    private static String SDCardPath = "";//主路径
    private static ArrayList<String> ExternalSDCardPath_check = new ArrayList<String>();//其它可能的SD

    /**
     * Time of the latest media broadcast; waitRunnable reads it to decide when broadcasts have
     * settled.
     */
    private static long lastTextChangedTime = 0;
    private static Thread thread;

    private static Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps sleeping while a broadcast arrived within WAIT_TIME. With broadcasts at 0 and
            // 2000 ms, the thread wakes at 3000 ms, sees a 1000 ms gap and sleeps again. At about
            // 6000 ms the gap is 4000 ms, the loop ends and the scan runs.
            while (true) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastTextChangedTime < WAIT_TIME) {
                    try {
                        Thread.sleep(WAIT_TIME);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            initSDcard();
        }
    };

    /**
     * The application context of mcontext is kept for warnings and media broadcasts. The first
     * call runs the full storage scan synchronously on the calling thread.
     */
    public static SDcardUtil getInstance(Context mcontext) {
        if (instance == null) {
            if (mcontext != null) {
                context = mcontext.getApplicationContext();
            }
            instance = new SDcardUtil();
            // The receiver is registered once, on the first call with a usable Context; without a
            // Context the scan still runs, but no rescans or space warnings happen.
            if (context != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                filter.addAction(Intent.ACTION_MEDIA_SHARED);
                // Media broadcasts carry a file: data Uri, so the filter needs this scheme to
                // match them.
                filter.addDataScheme("file");
                context.registerReceiver(new SDBroadcastReceiver(context), filter);
            }
        }
        return instance;
    }

    private SDcardUtil() {
        initSDcard();
    }


    private static class SDBroadcastReceiver extends BroadcastReceiver {
        private static Context context;

        public SDBroadcastReceiver(Context mContext) {
            context = mContext;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every listed action ends in the same rescan request, whichever branch it takes.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
            }
            toRefush();
        }

    }


    private static void initSDcard() {
        long start = System.currentTimeMillis();

        // getExternalStorageDirectory is the device's primary shared storage, treated here as the
        // internal card.
        InternalSDCardPath = Environment.getExternalStorageDirectory().getPath();
        System.out.println("InternalSDCardPath=" + InternalSDCardPath);
        //获取注册的外置
        StatFs stat = null;
        // A candidate is kept when StatFs can be built for it, because getStatFs returns null on
        // failure.
        for (String path : checkPath) {
            try {
                stat = getStatFs(path);
                if (stat != null) {
                    ExternalSDCardPath_check.add(path);
                    System.out.println("ExternalSDCardPath=" + path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        InternalSDCardSpace = getInternalSDCardSpace();
        ExternalSDCardSpace = getExternalSDCardSpace();

        // Example: with 0 bytes free internally and an external candidate with 2 GB free, the
        // external path is chosen; with no free space anywhere SDCardPath becomes null.
        SDCardPath = InternalSDCardSpace > 0 ? InternalSDCardPath : (ExternalSDCardSpace > 0 ? ExternalSDCardPath : null);
        WarnningLimitSpace();
        System.out.println("InternalSDCardSpace:" + InternalSDCardPath + "(" + InternalSDCardSpace + ")  ExternalSDCardSpace="
                + ExternalSDCardPath + "(" + ExternalSDCardSpace + ") ");
        System.out.println("用时：" + (System.currentTimeMillis() - start) / 1000 + "秒" + "  SDCardPath=" + SDCardPath);
    }

    /**
     * 小于默认的值发警告
     */
    private static void WarnningLimitSpace() {
        String msg = null;
        if (SDCardPath != null && context != null) {
            // Free space is taken from whichever root SDCardPath ended up being.
            long ResidualSpace = SDCardPath.equals(InternalSDCardPath) ? InternalSDCardSpace : ExternalSDCardSpace;
            if (ResidualSpace < DEF_SDCARD_WARNNING_LIMIT_SPACE_SIZE) {
                msg = SDCardPath + "存储空间不足，请及时清理！";
                final String text = msg;
                // The toast is posted to the main looper because this scan can run on the rescan
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private static void toRefush() {
        // Only one waiting thread exists at a time; further broadcasts just move
        // lastTextChangedTime forward and lengthen its wait.
        lastTextChangedTime = System.currentTimeMillis();
        // A thread that has finished is dropped, so the next broadcast can start a fresh one.
        if (thread != null && !thread.isAlive() && thread.getState() == Thread.State.TERMINATED) {
            thread = null;
        }
        if (thread == null) {
            thread = new Thread(waitRunnable);
            thread.start();
        }
    }


    public static boolean isSDCARDMounted() {
        // Unlike the Context overload, this never runs the first scan and so depends on state from
        // an earlier one.
        return isInternalSDCardExist() || isExternalSDCardExist();
    }

    public static boolean isSDCARDMounted(Context context) {
        boolean bExist = true;
        // Runs the first scan lazily; a null context only prints a notice and still initialises,
        // without the receiver.
        if (instance == null) {
            if (context == null) {
                System.out.println("-------SDcardUtil未初始化-------");
            }
            getInstance(context);
        }
        if (!isInternalSDCardExist() && !isExternalSDCardExist()) {
            bExist = false;
        }
        return bExist;
    }

    public static String getMainSDCARD(Context context) {
        if (instance == null) {
            if (context == null) {
                System.out.println("-------SDcardUtil未初始化-------");
            }
            getInstance(context);
        }
        return SDCardPath;
    }

    public static String getMainSDCARD() {
        return SDCardPath;
    }

    public static File getHomePath(Context context) {
        // The home folder is created with mkdirs because the storage root may lack intermediate
        // folders; deeper folders use mkdir, since each parent has just been ensured.
        File file = new File(getMainSDCARD(context), HOME_dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getHomePath() {
        File file = new File(getMainSDCARD(), HOME_dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getTempPath(Context context) {
        File file = new File(getHomePath(context), temp_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static File getTempPath() {
        File file = new File(getHomePath(), temp_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static File getDownloadPath(Context context) {
        File file = new File(getHomePath(context), download_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static File getLogPath(Context context) {
        File file = new File(getHomePath(context), log_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static File getImagePath(Context context) {
        File file = new File(getTempPath(context), image_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static File getOnlinePath(Context context) {
        File file = new File(getTempPath(context), online_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }


    public static File getImagePath() {
        File file = new File(getTempPath(), image_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static File getOnlinePath() {
        File file = new File(getTempPath(), online_dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }


    private static boolean isInternalSDCardExist() {

        boolean bExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

        // Primary storage counts only when it is mounted and reports free space; the cached figure
        // is used when positive.
        return bExist && (InternalSDCardSpace > 0 ? InternalSDCardSpace : getInternalSDCardSpace()) > 0;
    }

    /**
     * @return
     * @see [判断内置SDCARD是否可用]
     */
    private static long getInternalSDCardSpace() {
        StatFs stat = getStatFs(InternalSDCardPath);
        return getSDCardSpace(stat);
    }

    private static boolean isExternalSDCardExist() {
        boolean bExist = ExternalSDCardPath_check != null && ExternalSDCardPath_check.size() > 0;
        boolean b = bExist && (ExternalSDCardSpace > 0 ? ExternalSDCardSpace : getExternalSDCardSpace()) > 0;
        return b;
    }

    private static long getExternalSDCardSpace() {
        long maxSpace = 0;
        // Also stores the candidate with the most free space in ExternalSDCardPath as a side
        // effect; with no candidates the result is 0.
        for (String path : ExternalSDCardPath_check) {
            StatFs stat = getStatFs(path);
            long Space = getSDCardSpace(stat);
            if (Space > maxSpace) {
                maxSpace = Space;
                ExternalSDCardPath = path;
            }
        }
        return maxSpace;
    }

    private static StatFs getStatFs(String path) {
        StatFs stat = null;
        try {
            stat = new StatFs(path);
        } catch (Exception e) {
        }
        return stat;
    }

    private static long getSDCardSpace(StatFs stat) {
        long Space = getResidualSpace(stat);
        return Space;
    }

    /**
     * @return
     * @see [SD卡的剩余空间]
     * @see [sf:StatFs对象，通过该对象可以判断SD卡的大小及其剩余空间]
     */
    private static long getResidualSpace(StatFs sf) {
        // A null StatFs from getStatFs throws inside the try and yields 0, so an unreadable path
        // reads as having no free space.
        long residual_size = 0;
        try {
            long size = sf.getBlockSize();
            long count = sf.getAvailableBlocks();

            // Example: 4096-byte blocks times 25600 available blocks gives 104857600 bytes,
            // exactly the warning limit.
            residual_size = count * size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return residual_size;
    }

    /**
     * Creates only the last path segment; returns the existing File when it is already there, and
     * null when it could not be created.
     */
    public static File mkDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdir()) {
                file = null;
            }
        }
        return file;
    }

}
