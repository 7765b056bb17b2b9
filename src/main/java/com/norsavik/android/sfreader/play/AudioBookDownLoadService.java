/*
 * Downloads audiobook chapters one at a time on a background thread, tracking each item's state
 * and byte count through DownLoadList_Dao. Callers build Intents with the static get*Action
 * helpers, and onStartCommand maps each action to state changes before starting the first waiting
 * item. startDownlaodAudio waits for any running worker, marks the item downloading and spawns a
 * thread running downLoadAudio. That method resumes with an HTTP Range request, stores progress
 * after each chunk and, on success, posts downloadNext back to the main thread. The volatile flags
 * isDownLoading and isCaneledDownload coordinate the two threads, and a UI-supplied Handler
 * receives refresh and progress messages.
 */
package com.norsavik.android.sfreader.play;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.play.ui.ReadSoundBookDownloadList;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import logic.bean.DlListBean;
import logic.dao.external.DownLoadList_Dao;
import logic.util.FileUtil;
import logic.util.Utils;

/**
 * 有声书下载
 */
public class AudioBookDownLoadService extends Service {
    public static final String TAG = "AudioBookDownLoadService";

    private NotificationManager notifiManager;
    private Notification notif;
    // 下载状态: 1 已下载, 2 下载中, 3 等待, 4 暂停
    private List<DlListBean> downloadList;
    /**
     * Set only by ACTION_REFRESHBOOK; every later list reload is scoped to this book, so the other
     * actions work on the last book refreshed.
     */
    private String bookid;
    private int downloadNotifId = 1018;
    /**
     * Static, so the DAO built in onCreate is shared; the instance methods rely on onCreate having
     * run first.
     */
    private static DownLoadList_Dao dlDao;
    /**
     * UI-side Handler receiving MSG_REFRESHUI and MSG_UPDATE_PROGRESS; while it is null those
     * messages are skipped.
     */
    private static Handler msgHandler;
    public static final String default_userID = "11811811818";
    public static final String AUDIO_PATH = "audioes";

    private long startTime = 0;
    private long currTime = 0;

    /**
     * Separate static notification driven only by NotifDownMMBar and RemoveNotifMMBar under
     * MMUpdateNotifId.
     */
    private static NotificationManager MMnotifiManager = null;
    private static Notification MMnotif = null;
    static int MMUpdateNotifId = 1;

    // 下载完成的广播动作
    public static final String AUDIO_DOWNLOAD = "android.intent.action.audio_download";
    public final static String DOWNLOADURL = "downlaod_url";
    // 消息
    public final static String AUDIO_DOWNLOAD_ID = "audiodownloadid";
    public final static String AUDIO_DOWNLOAD_IDS = "audiodownloadids";
    public static final String AUDIO_DOWNLOAD_FILE = "audiodownloadfile";
    public final static String AUDIO_DOWNLOAD_BOOKID = "audiodownloadbookid";

    private static final String PACKAGE = "com.norsavik.android.sfreader.play.downloadService.";
    private static final String ACTION_CANCEL = PACKAGE + "cancel";
    private static final String ACTION_START = PACKAGE + "start";
    private static final String ACTION_PAUSE = PACKAGE + "pause";
    private static final String ACTION_WAITE = PACKAGE + "waite";
    private static final String ACTION_PAUSE_All = PACKAGE + "pause_all";
    private static final String ACTION_REFRESHBOOK = PACKAGE + "refreshbook";

    /**
     * Item the worker is processing; written on the main thread in getCurrentDlBean and cleared by
     * the worker when it ends, hence volatile.
     */
    private volatile DlListBean currentDlBean;
    /**
     * True from startDownlaodAudio until the worker finishes; startDownlaodAudio polls it so that
     * only one worker runs at a time.
     */
    private volatile boolean isDownLoading;
    private int sleepTimes;

    /**
     * Last percentage computed for the active download, readable from other classes.
     */
    public static int currentNum = 0;

    /**
     * Cooperative cancel flag: the worker checks it after each chunk and, when it is set, stops
     * without marking the item finished.
     */
    private volatile boolean isCaneledDownload = false;

    /**
     * Bound to the looper of the thread that constructs the service, so runnables posted from the
     * worker run there and not on the worker.
     */
    private Handler myHandler = new Handler();

    public static final int MSG_REFRESHUI = 5018;
    public static final int MSG_UPDATE_PROGRESS = 5019;

    private static String filePath;

    /**
     * 获取action
     */
    private static Intent getAction(Context ctx, String act) {
        // The explicit class routes each action to this service; the action string only selects
        // the branch in onStartCommand.
        Intent i = new Intent(act);
        i.setClass(ctx, AudioBookDownLoadService.class);
        return i;
    }

    public static Intent getStartAction(Context ctx, int dlid) {
        Intent i = getAction(ctx, ACTION_START);
        i.putExtra(AUDIO_DOWNLOAD_ID, dlid);
        return i;
    }

    public static Intent getPauseAction(Context ctx, int dlid) {
        Intent i = getAction(ctx, ACTION_PAUSE);
        i.putExtra(AUDIO_DOWNLOAD_ID, dlid);
        return i;
    }

    public static Intent getPauseAllAction(Context ctx) {
        Intent i = getAction(ctx, ACTION_PAUSE_All);
        return i;
    }

    /**
     * dlids is a comma-separated list such as "3,7", which cancelDownloads splits and parses.
     */
    public static Intent getCancelAction(Context ctx, String dlids) {
        Intent i = getAction(ctx, ACTION_CANCEL);
        i.putExtra(AUDIO_DOWNLOAD_IDS, dlids);
        return i;
    }

    public static Intent getWaiteAction(Context ctx, int dlid) {
        Intent i = getAction(ctx, ACTION_WAITE);
        i.putExtra(AUDIO_DOWNLOAD_ID, dlid);
        return i;
    }

    public static Intent getRefreshBookAction(Context ctx, String bookid) {
        Intent i = getAction(ctx, ACTION_REFRESHBOOK);
        i.putExtra(AUDIO_DOWNLOAD_BOOKID, bookid);
        return i;
    }

    public static void setMsgHandler(Handler msgHandler) {
        AudioBookDownLoadService.msgHandler = msgHandler;
    }

    /**
     * 暂停所有下载
     */
    public static void pauseAllDownLoad(Context ctx) {
        Intent intent = AudioBookDownLoadService.getPauseAllAction(ctx);
        ctx.startService(intent);
    }

    /**
     * cachePath must end with a separator, because AUDIO_PATH is appended to it directly. With
     * cachePath "/cache/", no phone number, bookid "b1" and chapterid "c2", the result is
     * "/cache/audioes/" + default_userID + "/b1/c2.mp3". An empty cachePath yields "".
     */
    public static String getAudioFilePath(Context ctx, String bookid, String chapterid) {

        String cachePath = FileUtil.DownloadBookPath(ctx);

        String path = "";
        if (Utils.isEmpty(cachePath)) {
            return path;
        } else {
            String userid = "";
            if (Utils.isEmpty(ActionConstant.phone_number)) {
                userid = default_userID;
            } else {
                userid = ActionConstant.phone_number;
            }
            String userpath = cachePath + AUDIO_PATH + File.separator
                    + userid;
            path = userpath + File.separator + bookid + File.separator
                    + chapterid + ".mp3";
        }
        return path;
    }

    /**
     * Same layout as getAudioFilePath without the chapter file, so it names the folder that holds
     * the chapters of one book for the current user.
     */
    public static String getAudioBookPath(Context ctx, String bookid) {

        String cachePath = FileUtil.DownloadBookPath(ctx);

        String path = "";
        if (Utils.isEmpty(cachePath)) {
            return path;
        } else {
            String userid = "";
            if (Utils.isEmpty(ActionConstant.phone_number)) {
                userid = default_userID;
            } else {
                userid = ActionConstant.phone_number;
            }
            String userpath = cachePath + AUDIO_PATH + File.separator
                    + userid;
            path = userpath + File.separator + bookid;
        }
        return path;
    }

    /**
     * 是否有下载文件
     */
    public static boolean isDownloadFiles(Context ctx, String bookid) {
        boolean isDownload = false;
        String bookpath = getAudioBookPath(ctx, bookid);
        if (Utils.isEmpty(bookpath)) {
            return isDownload;
        } else {
            File myfolder = new File(bookpath);
            // True only for an existing, non-empty folder, whatever files it contains.
            if (myfolder.exists() && myfolder.isDirectory()) {
                File[] allFiles = myfolder.listFiles();
                if (allFiles != null && allFiles.length > 0) {
                    isDownload = true;
                }
            }
        }
        return isDownload;
    }

    public static void deleteDwonloadedAudioFiles(Context ctx, String bookid) {
        try {

            String audiopath = getAudioBookPath(ctx, bookid);
            if (!Utils.isEmpty(audiopath)) {
                // delete folder , include files
                File filef = new File(audiopath);
                if (filef.exists()) {
                    FileUtil.deleteFolderFile(audiopath, true);

                    // Runs only when the folder existed, to drop database rows whose files the
                    // delete removed.
                    refreshDownloaded(ctx, bookid);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * filter deleted audio
     */
    @SuppressWarnings("static-access")
    private static void refreshDownloaded(Context ctx, String bookid) {
        DownLoadList_Dao downloadListDao = new DownLoadList_Dao(ctx);
        List<DlListBean> localDownloadedList = downloadListDao
                .getDownLoadList(bookid, true);
        // Deletes the row of each listed entry whose file_path no longer exists. The i-- after a
        // removal keeps the index on the element that slid into the freed slot.
        for (int i = 0; i < localDownloadedList.size(); i++) {
            DlListBean dlbean = localDownloadedList.get(i);
            String tmpfilepath = dlbean.file_path;
            File tmpfile = new File(tmpfilepath);
            if (!tmpfile.exists()) {
                // db delete download record
                downloadListDao.deleteDownload(dlbean.dl_id);
                localDownloadedList.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dlDao = new DownLoadList_Dao(this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent, as on a sticky restart, performs no action.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String act = intent.getAction();
        // 刷新下载列表
        if (ACTION_REFRESHBOOK.equals(act)) {
            bookid = intent.getStringExtra(AUDIO_DOWNLOAD_BOOKID);
            refreshDownloadList();
            // Must follow the reload so it sees current states; it then frees rows still marked
            // downloading while no worker runs.
            handSomeUnexpectedStatus();
            if (!isDownLoading) {
                downloadNext();
            }
        } else if (ACTION_START.equals(act)) {
            // Read once into a local, since the worker may clear the volatile field between the
            // check and the use.
            DlListBean activeBean = currentDlBean;
            if (isDownLoading && activeBean != null) {
                // Moves the active item back to waiting and sets the cancel flag, then
                // updateToWaite demotes any other downloading rows, before startDownlaodAudio
                // waits for the old worker to exit.
                waiteDownload(activeBean.dl_id);
            }
            updateToWaite();
            int dlid = intent.getIntExtra(AUDIO_DOWNLOAD_ID, 0);
            startDownlaodAudio(dlid);
        } else if (ACTION_PAUSE.equals(act)) {
            int dlid = intent.getIntExtra(AUDIO_DOWNLOAD_ID, 0);
            pauseDownload(dlid);
            // Starts the first waiting item, if any; when the paused item was the running one,
            // startDownlaodAudio blocks until that worker sees the cancel flag.
            downloadNext();
        } else if (ACTION_PAUSE_All.equals(act)) {
            pauseAllDownload();
        } else if (ACTION_CANCEL.equals(act)) {
            String dlids = intent.getStringExtra(AUDIO_DOWNLOAD_IDS);
            cancelDownloads(dlids);
        } else if (ACTION_WAITE.equals(act)) {
            int dlid = intent.getIntExtra(AUDIO_DOWNLOAD_ID, 0);
            waiteDownload(dlid);
            if (!isDownLoading) {
                downloadNext();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 处理些比较奇怪的状态
     */
    private void handSomeUnexpectedStatus() {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        boolean hasUpdated = false;
        // A null current bean with the flag down means no worker exists, so any state-2 row is a
        // leftover; it goes back to waiting (3) so that downloadNext can resume it.
        if (!isDownLoading && currentDlBean == null) {// 当前没有在下载
            for (DlListBean dlbean : downloadList) {
                if (dlbean.state == 2) {// 有状态是下载状态的
                    dlDao.updateDownloadStatus(dlbean.dl_id, 3);
                    hasUpdated = true;
                }
            }
            if (hasUpdated) {
                refreshDownloadList();
                notifyUI(1, 0);
            }
        }
    }

    private void notifyUI(int type, int progress) {
        if (msgHandler != null) {
            // Type 1 requests a list refresh; type 2 carries the percentage in arg1. It is called
            // from both threads, and the target Handler delivers on its own thread.
            if (type == 1) {// 刷新列表
                msgHandler.sendEmptyMessage(MSG_REFRESHUI);
            } else if (type == 2) {
                Message tmpmsg = msgHandler.obtainMessage(MSG_UPDATE_PROGRESS,
                        progress, 0, null);
                tmpmsg.sendToTarget();
            }
        }
    }

    private void refreshDownloadList() {
        downloadList = dlDao.getDownLoadList(bookid, false);
    }

    /**
     * 在主线程下载下一个
     */
    private void downloadNextOnMainThread() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadNext();
            }
        });
    }

    /**
     * 下一个
     */
    private void downloadNext() {
        refreshDownloadList();
        // Starts the first row in list order with state 3 and stops; when none is waiting, nothing
        // happens.
        for (int i = 0; i < downloadList.size(); i++) {
            DlListBean bean = downloadList.get(i);
            if (bean.state == 3) {
                startDownlaodAudio(bean.dl_id);
                break;
            }
        }
    }

    private void pauseDownload(int dlid) {
        if (currentDlBean != null && currentDlBean.dl_id == dlid) {
            // Only the cancel flag is set; the worker stops after its current read, so its exit
            // can come after the status write below.
            stopDownLoadThread();
        }
        dlDao.updateDownloadStatus(dlid, 4);
        refreshDownloadList();
        notifyUI(1, 0);
    }

    /**
     * Sets the cancel flag and moves downloading or waiting rows to paused in the database,
     * without reloading downloadList or notifying the UI.
     */
    private void pauseAllDownload() {
        stopDownLoadThread();
        if (downloadList == null) {
            return;
        }

        for (DlListBean bean : downloadList) {
            if (bean.state == 2
                    || bean.state == 3) {
                dlDao.updateDownloadStatus(bean.dl_id, 4);
            }
        }
    }

    private void waiteDownload(int dlid) {
        if (currentDlBean != null && currentDlBean.dl_id == dlid) {
            stopDownLoadThread();
        }
        dlDao.updateDownloadStatus(dlid, 3);
        refreshDownloadList();
        notifyUI(1, 0);
    }

    private void updateToWaite() {
        // Turns every row still marked downloading into waiting, so the item about to start
        // becomes the only one in state 2.
        for (DlListBean bean : downloadList) {
            if (bean.state == 2) {
                dlDao.updateDownloadStatus(bean.dl_id, 3);
            }
        }
        refreshDownloadList();
        notifyUI(1, 0);
    }

    /**
     * When no id matches, currentDlBean keeps its previous value, which is null after any worker
     * has finished.
     */
    private void getCurrentDlBean(int dlid) {
        if (downloadList == null) {
            refreshDownloadList();
        }
        for (int i = 0; i < downloadList.size(); i++) {
            DlListBean bean = downloadList.get(i);
            int tempId = bean.dl_id;
            if (tempId == dlid) {
                currentDlBean = bean;
                break;
            }
        }
    }


    /**
     * Returns at once if no list has been loaded. Ids missing from the current list are ignored,
     * and a non-numeric entry throws NumberFormatException.
     */
    private void cancelDownloads(String dlids) {
        if (downloadList == null) {
            return;
        }
        String[] dlidarray = dlids.split(",");
        boolean isPauseDownload = false;
        for (int j = 0; j < dlidarray.length; j++) {
            int dlid = Integer.parseInt(dlidarray[j]);
            for (int i = 0; i < downloadList.size(); i++) {
                DlListBean bean = downloadList.get(i);
                int tempId = bean.dl_id;
                if (tempId == dlid) {
                    dlDao.deleteDownload(dlid);
                    if (currentDlBean != null && currentDlBean.dl_id == dlid) {
                        if (isDownLoading) {
                            isPauseDownload = true;
                        }
                    }
                }
            }
        }
        refreshDownloadList();
        // When the running item was deleted, pausing it sets the cancel flag and writes state 4
        // for its deleted id, then the next waiting item starts.
        if (isPauseDownload && currentDlBean != null) {
            pauseDownload(currentDlBean.dl_id);
            downloadNext();
        }
        notifyUI(1, 0);
    }

    /**
     * Start download a audio
     */
    private void startDownlaodAudio(int dlid) {
        // Blocks the calling thread, polling every 100 ms, until the running worker clears
        // isDownLoading; sleepTimes counts the polls for the log.
        sleepTimes = 0;
        // 等待当前下载线程结束
        while (isDownLoading) {
            try {
                Thread.sleep(100);
                sleepTimes++;
            } catch (Exception e) {
            }
        }
        Log.w(TAG, "等待次数:" + sleepTimes);
        // Reset before the new worker starts; otherwise the new worker would stop after its first
        // chunk.
        isCaneledDownload = false;
        getCurrentDlBean(dlid);
        if (currentDlBean == null) {
            return;
        }
        // Raised on this thread before the worker exists, so a second start request waits for this
        // one.
        isDownLoading = true;
        dlDao.updateDownloadStatus(currentDlBean.dl_id, 2);
        refreshDownloadList();
        notifyUI(1, 0);
        new Thread() {
            public void run() {
                // Reads currentDlBean when the thread runs, not when it is created.
                downLoadAudio(AudioBookDownLoadService.this, currentDlBean);
            }
        }.start();
    }

    private void stopDownLoadThread() {
        isCaneledDownload = true;
    }

    /**
     * real download method
     */
    private void downLoadAudio(Context context, DlListBean dlbean) {
        boolean isFailed = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile fos = null;
        try {
            int length = dlbean.total_size;
            int currlen = dlbean.current_size;
            // A row that already holds all its bytes is marked finished (1), and the method
            // returns without posting the next download.
            if (currlen >= length) {
                dlDao.updateDownloadStatus(dlbean.dl_id, 1);
                refreshDownloadList();
                notifyUI(1, 0);
                currentDlBean = null;
                isDownLoading = false;
                return;
            }
            String currurl = dlbean.dl_url;
            currurl = PlayService.encodeUrl(currurl);
            URL myURL = new URL(currurl);
            conn = (HttpURLConnection) myURL
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setAllowUserInteraction(true);
            // Resumes from the stored offset. With 5000 of 20000 bytes the header is
            // "bytes=5000-20000", and the seek below writes the new bytes from position 5000 of
            // the file.
            conn.setRequestProperty("Range", "bytes=" + currlen + "-"
                    + length);
            conn.connect();// 连接

            is = conn.getInputStream();
            // Opens or creates the target; an existing partial file is kept, which the resume
            // depends on.
            File myTempFile = createAudioFile(dlbean.file_path);
            // A missing stream or file parks the row as paused (4), and this branch clears both
            // fields itself, because the code after finally is skipped by this return.
            if (is == null || myTempFile == null) {
                dlDao.updateDownloadStatus(dlbean.dl_id, 4);
                refreshDownloadList();
                notifyUI(1, 0);
                currentDlBean = null;
                isDownLoading = false;
                return;
            }
            fos = new RandomAccessFile(myTempFile, "rw");
            fos.seek(currlen);
            Log.d("update", "download total" + length);
            startTime = System.currentTimeMillis();
            byte[] buf = new byte[0x19000];
            int numread = 0;
            int dicPercent = 0;
            do {
                currTime = System.currentTimeMillis();
                numread = is.read(buf);
                currlen = currlen + numread;
                // Integer math, multiply first: 5000 * 100 / 20000 = 25. The product is computed
                // as long so it cannot overflow. length is above
                // currlen here, so it is nonzero.
                dicPercent = (int) ((long) currlen * 100 / length);
                currentNum = dicPercent;
                // Throttles the notification to about once per second, while UI progress messages
                // still go out for every chunk.
                if (currTime - startTime > 1000) {
                    startTime = currTime;
                    NotifBar(dicPercent, dlbean.chapter_name);
                }
                // At end of stream, read returns -1 and currlen has already dropped by one, but
                // the break comes before the size is stored, so the database keeps the last real
                // count.
                if (numread <= 0) {
                    break;
                }
                fos.write(buf, 0, numread);
                // Storing each chunk's end offset lets a paused or failed download resume from
                // there.
                dlDao.updateDownloadSize(dlbean.dl_id, currlen);
                notifyUI(2, dicPercent);
            } while (!isCaneledDownload);
            // Reached both at end of stream and when the loop exits on cancel, so a paused
            // download also clears the progress notification and sends the completion broadcast.
            NotifBar(myTempFile);
        } catch (Exception e) {
            // Any failure, including a connect or read exceeding its 10 s timeout, marks the row
            // paused and shows the failure notification.
            dlDao.updateDownloadStatus(dlbean.dl_id, 4);
            refreshDownloadList();
            notifyUI(1, 0);
            isFailed = true;
            e.printStackTrace();
            NotifBar(dlbean.chapter_name);
            Log.d("update", "update error");
            isDownLoading = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // down load successfully
        if (!isFailed && !isCaneledDownload) {
            dlDao.updateDownloadStatus(dlbean.dl_id, 1);
            refreshDownloadList();
            notifyUI(1, 0);
            // post to main thread to download next
            downloadNextOnMainThread();
        }
        // Cleared on every path that reaches here, which lets a waiting start request proceed.
        currentDlBean = null;
        isDownLoading = false;

    }

    /**
     * create audio file
     */
    private File createAudioFile(String path) {
        // An existing file is returned unchanged. Otherwise the path must contain '/'; the
        // directory before the last '/' is created if missing, and null is returned when the
        // directory or the file cannot be created.
        File audioFile = new File(path);
        if (!audioFile.exists()) {
            String s = path.substring(0, path.lastIndexOf("/"));
            File dir = new File(s);
            boolean issuccessfull = true;
            try {
                // 创建目录
                if (!dir.exists()) {
                    issuccessfull = dir.mkdirs();
                }
                if (issuccessfull) {

                    // 创建文件
                    boolean isOk = audioFile.createNewFile();
                    if (!isOk) {
                        audioFile = null;
                    }
                } else {
                    audioFile = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                audioFile = null;
            }
        }
        return audioFile;
    }

    /**
     * 状态条信息
     */
    private void NotifBar(int num, String chapterName) {
        // Builds the shared progress notification on first use and afterwards only updates its
        // RemoteViews; downloadNotifId keeps all three NotifBar variants on one notification slot.
        if (null == notifiManager) {
            notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notif == null) {

            // notice system to do some operations
            notif = new Notification(R.drawable.ic_noti_reader,
                    getString(R.string.str_downloading),
                    System.currentTimeMillis());

            RemoteViews contentView = new RemoteViews(getPackageName(),
                    R.layout.audiodl_notice_dialog);

            notif.contentView = contentView;

            notif.flags = Notification.FLAG_AUTO_CANCEL;

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(), 0);

            notif.contentIntent = pendingIntent;

        }

        notif.contentView.setProgressBar(R.id.content_view_progress, 100, num,
                false);

        notif.contentView.setTextViewText(R.id.mobile_kan_dian, chapterName);

        notif.contentView.setTextViewText(R.id.content_view_text1,
                getString(R.string.str_downloading) + num + "%");

        notifiManager.notify(downloadNotifId, notif);

    }

    /**
     * Removes the progress notification and drops notif so the next download builds a fresh one,
     * then records the file's path and broadcasts it.
     */
    private void NotifBar(File myTempFile) {

        if (null == notifiManager) {
            notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notifiManager.cancel(downloadNotifId);
        if (notif != null) {
            notif = null;
        }
        notifiManager.cancel(downloadNotifId);

        filePath = myTempFile.getAbsolutePath();
        sendBroadcast(filePath);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void NotifBar(String chapterName) {

        // Replaces the progress notification with a failure notice that has an indeterminate bar
        // and opens ReadSoundBookDownloadList when tapped.
        if (null == notifiManager) {
            notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notifiManager.cancel(downloadNotifId);
        if (notif != null) {
            notif = null;
        }
        Intent intent = new Intent();
        intent.setClass(this, ReadSoundBookDownloadList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(pendingIntent)
                // 必须调用此方法
                .setSmallIcon(R.drawable.ic_noti_reader)
                // 文本信息
                .setWhen(System.currentTimeMillis())
                .setTicker(getString(R.string.downloadfail))
                .setAutoCancel(true)

                .setContentTitle(getString(R.string.downloadfail))
                .setContentText(getString(R.string.tryAgain));
        notif = builder.getNotification();

        // apply a new view to notification bar
        notif.contentView = new RemoteViews(getPackageName(),
                R.layout.audiodl_notice_dialog);
        notif.contentView.setProgressBar(R.id.content_view_progress, 100, 0,
                true);
        notif.contentView.setTextViewText(R.id.mobile_kan_dian, chapterName);

        notif.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONLY_ALERT_ONCE;

        notifiManager.notify(downloadNotifId, notif);
    }

    // 发送广播
    private void sendBroadcast(String filePath) {
        // Receivers of AUDIO_DOWNLOAD get the absolute file path under AUDIO_DOWNLOAD_FILE; an
        // empty path sends the broadcast without that extra.
        Intent intentUpdateBroadcast = new Intent();
        // audio broadcast
        intentUpdateBroadcast.setAction(AUDIO_DOWNLOAD);
        // put more params
        if (!Utils.isEmpty(filePath)) {
            intentUpdateBroadcast.putExtra(AUDIO_DOWNLOAD_FILE, filePath);
        }

        sendBroadcast(intentUpdateBroadcast);
        Log.d("updateAPK", "have send broadcast!");
    }

    /**
     * 信息
     */
    public static void NotifDownMMBar(Context context, int num,
                                      String showMessage) {

        // Static counterpart of NotifBar: its state lives in static fields so it can be driven
        // through any Context, and FLAG_ONLY_ALERT_ONCE keeps later updates from alerting again.
        if (null == MMnotifiManager) {
            MMnotifiManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (MMnotif == null) {

            // notice system to do some operations
            MMnotif = new Notification(R.drawable.ic_noti_reader,
                    context.getString(R.string.str_downloading),
                    System.currentTimeMillis());

            RemoteViews contentView = new RemoteViews(context.getPackageName(),
                    R.layout.audiodl_notice_dialog);

            contentView.setProgressBar(R.id.content_view_progress, 100, 0,
                    false);

            contentView
                    .setTextViewText(R.id.content_view_text1,
                            context.getString(R.string.str_downloading) + "0%");
            MMnotif.contentView = contentView;

            MMnotif.flags = Notification.FLAG_ONLY_ALERT_ONCE;

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(), 0);

            MMnotif.contentIntent = pendingIntent;

        }

        MMnotif.contentView.setProgressBar(R.id.content_view_progress, 100,
                num, false);

        MMnotif.contentView.setTextViewText(R.id.mobile_kan_dian, showMessage);
        MMnotif.contentView.setTextViewText(R.id.content_view_text1,
                context.getString(R.string.str_downloading) + num + "%");
        MMnotifiManager.notify(MMUpdateNotifId, MMnotif);

    }

    public static void RemoveNotifMMBar() {

        // The manager is non-null only after NotifDownMMBar ran; before that, nothing has been
        // shown and there is nothing to cancel.
        if (null != MMnotifiManager) {
            MMnotifiManager.cancel(MMUpdateNotifId);
        }

    }
}
