/*
 * Downloads an update package to a preset file on a background thread and keeps a notification in
 * step with the progress. setURL must store the version info and target path before the service
 * starts, since onStart reads only those static fields. Progress goes into currentNum and into a
 * progress notification at most about once a second. At end of stream the notification is removed,
 * an UPDATE_APK broadcast carries the file path, and a completion flag is saved in per-user
 * preferences. Any exception instead shows a failure notification whose tap restarts this service
 * to try again.
 */
package com.norsavik.android.sfreader.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import logic.hzdracom.reader.bean.VersionInfo;
import logic.util.Utils;

public class UpdateApkService extends Service {
    /**
     * A single id is shared by the progress, completion and failure paths, so each notify or
     * cancel acts on the same entry.
     */
    private int UpdateNotifId = 1011;
    private NotificationManager notifiManager;
    private Notification notif;
    private static VersionInfo versionInfo;
    private long startTime = 0;
    private long currTime = 0;
    private static String filePath;

    // update apk
    public static final String UPDATE_APK = "android.intent.action.updateapk";
    public static final String UPDATE_APK_FILE = "updateApkFile";

    private static NotificationManager MMnotifiManager = null;
    private static Notification MMnotif = null;
    static int MMUpdateNotifId = 1;
    // 当前下载进度
    public static int currentNum = 0;

    public UpdateApkService() {
    }

    /**
     * 保存版本信息和存储路径的值
     */
    public static void setURL(VersionInfo ver, String path) {
        versionInfo = ver;
        filePath = path;

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Without version info or a download URL the service starts but downloads nothing.
        if (versionInfo != null && !Utils.isEmpty(versionInfo.fileUrl)) {
            Log.d("update", "start update Service!");
            Log.d("update", "update_url:" + versionInfo.fileUrl);

            // Network and file I/O run on their own thread because onStart is called on the main
            // thread.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    downLoadApk(UpdateApkService.this, versionInfo.fileUrl);
                }
            });
            th.start();
        }
    }

    /**
     * 下载文件
     */
    private void downLoadApk(Context context, String url) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            if (is == null) {
                throw new Exception("stream is null");
            }
            // Any existing file at filePath is overwritten from the start.
            File myTempFile = new File(filePath);
            fos = new FileOutputStream(myTempFile);
            // getContentLength is -1 when the server sends no length; the percentage then stays 0.
            int total = conn.getContentLength();
            Log.d("update", "download total" + total);
            int curr = 0;
            startTime = System.currentTimeMillis();

            // Reads in 102,400-byte chunks.
            byte buf[] = new byte[10240 * 10];
            do {
                currTime = System.currentTimeMillis();
                int numread = is.read(buf);
                curr += numread;
                // The long cast keeps curr * 100 from overflowing an int: at 30,000,000 of
                // 60,000,000 bytes, 3,000,000,000 exceeds the int range, but the long result is
                // 50.
                int num = total > 0 ? (int) ((long) curr * 100 / total) : 0;
                currentNum = num;
                // Limits notification updates to at most one per elapsed second.
                if (currTime - startTime > 1000) {
                    startTime = currTime;

                    // 显示下载项
                    NotifBar(num);
                }
                // read returns -1 at end of stream, which ends the loop through this branch rather
                // than through the while condition.
                if (numread <= 0) {
                    // 下载完成
                    NotifBar(myTempFile);

                    // 更改标识
                    SESharedPerferencesUtil util = SESharedPerferencesUtil.getInstance(this,
                                                                                       ActionConstant.user_id);
                    util.setUpdateVersionDownLoadComplete(true);
                    return;
                }
                fos.write(buf, 0, numread);
            } while (true);

        }
        catch (Exception e) {
            // Any failure in connecting, reading or writing reaches here and shows the failure
            // notification.
            e.printStackTrace();
            NotifBar();
            Log.d("update", "update error");
        }
        finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                if (fos != null) {
                    fos.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新包下载通知栏进度提醒
     */
    private void NotifBar(int num) {
        if (notifiManager == null) {
            notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Built once per download; afterwards only its remote views are updated, so repeated
        // notify calls replace the entry rather than adding new ones.
        if (notif == null) {
            // 更改notification
            notif = new Notification(R.drawable.ic_noti_reader, getString(R.string.str_downloading),
                                     System.currentTimeMillis());

            notif.contentView = new RemoteViews(getPackageName(), R.layout.apk_notice_dialog_xml);
            notif.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                                                                    0,
                                                                    intent,
                                                                    0);
            notif.contentIntent = contentIntent;
        }

        // 进度百分比显示
        notif.contentView.setProgressBar(R.id.content_view_progress, 100, num, false);
        // The label is the downloading text followed by the percentage, e.g. num 42 appends 42%.
        notif.contentView.setTextViewText(R.id.content_view_text1, getString(R.string.str_downloading) + num + "%");

        notifiManager.notify(UpdateNotifId, notif);
    }

    /**
     * 更新包下载完成通知栏提醒
     */
    private void NotifBar(File myTempFile) {
        if (notifiManager == null) {
            notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Removes the progress entry and drops the cached notification so a later download builds
        // a new one.
        notifiManager.cancel(UpdateNotifId);

        if (notif != null) {
            notif = null;
        }

        notifiManager.cancel(UpdateNotifId);

        // 给更新apk的广播
        sendBroadcast(filePath);
    }

    /**
     * Notification.Builder needs API level 11, hence the target annotation.
     */
    @TargetApi(11)
    private void NotifBar() {
        if (notifiManager == null) {
            notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notifiManager.cancel(UpdateNotifId);

        if (notif != null) {
            notif = null;
        }

        Intent intent = new Intent();

        intent.setClass(this, UpdateApkService.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the failure entry starts this service again; onStart then retries with the
        // static version info still set by setURL.
        PendingIntent contentIntent = PendingIntent.getService(this,
                                                                0,
                                                                intent,
                                                                0);

        Notification.Builder builder = new Notification.Builder(this);

        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_noti_reader)
        .setWhen(System.currentTimeMillis()) // 设置该通知发生的时间
                .setTicker(getString(R.string.downloadfail)) // 通知首次出现在通知栏，带上升动画效果的
                .setAutoCancel(true) // 设置这个标志当用户单击面板就可以让通知将自动取消
                .setContentTitle(getString(R.string.downloadfail)) // 设置通知中心的标题
                .setContentText(getString(R.string.tryAgain));

        notif = builder.getNotification();
        notif.contentView = new RemoteViews(getPackageName(), R.layout.audiodl_notice_dialog);
        // Indeterminate mode is passed, so the bar shows no concrete progress value.
        notif.contentView.setProgressBar(R.id.content_view_progress, 100, 0, true);

        // ONLY_ALERT_ONCE keeps a repeat notify of this id from alerting again.
        notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

        notifiManager.notify(UpdateNotifId, notif);

    }

    /**
     * 发送通知更新文件的广播
     */
    private void sendBroadcast(String filePath) {
        // 给更新apk的广播
        Intent intentUpdateBroadcast = new Intent();
        intentUpdateBroadcast.setAction(UPDATE_APK);
        // The path extra is left out when the path is empty, so receivers must handle its absence.
        if (!Utils.isEmpty(filePath)) {
            intentUpdateBroadcast.putExtra(UPDATE_APK_FILE, filePath);
        }
        sendBroadcast(intentUpdateBroadcast);

        Log.d("updateAPK", "have send broadcast!");
    }
}
