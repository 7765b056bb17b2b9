/*
 * Opens downloaded documents in an external office viewer app through an explicit intent, checks
 * whether that app's package is installed, and fetches and installs its APK. Downloads go through
 * DLManager. Each download request first cancels any running download for the same URL, so a
 * repeat call starts over. The viewer APK is always saved as wps.apk under FileUtil.getApkPath(),
 * and tryInstallWps and cancelWpsDownload look for it there. Documents are saved under
 * FileUtil.DownloadDocPath, and tryOpenDoc looks them up there by file name.
 */
package com.norsavik.android.sfreader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.SimpleDListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logic.util.FileUtil;

public class LookAsidePlugin {

    /**
     * Extra keys put into the bundle that openFileInWps sends to the viewer activity; the values
     * set there request read mode, a close broadcast and clearing of buffer and trace.
     */
    private static final String THIRD_PACKAGE = "ThirdPackage";
    private static final String OPEN_MODE = "OpenMode";
    private static final String SEND_CLOSE_BROAD = "SendCloseBroad";
    private static final String CLEAR_BUFFER = "ClearBuffer";
    private static final String CLEAR_TRACE = "ClearTrace";
    private static final String READ_ONLY = "ReadMode";

    /**
     * 用wps打开文品（前提是WPS已安装）
     */
    public static boolean openFileInWps(Activity activity, File file) {
        // Stays true unless starting the activity throws ActivityNotFoundException, so true only
        // means the intent was handed off, not that the file was shown.
        boolean bFlag = true;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String moudleType = READ_ONLY;

        bundle.putString(OPEN_MODE, moudleType);
        bundle.putBoolean(SEND_CLOSE_BROAD, true);
        // Passes this app's own package name so the viewer knows which package launched it.
        bundle.putString(THIRD_PACKAGE, activity.getPackageName());
        bundle.putBoolean(CLEAR_BUFFER, true);
        bundle.putBoolean(CLEAR_TRACE, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Targets one activity by package and class name, so when that package is absent the call
        // below throws ActivityNotFoundException instead of showing a chooser.
        intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        intent.putExtras(bundle);
        try {
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            bFlag = false;
        }
        return bFlag;
    }

    /**
     * 尝试用wps打开文档
     */
    public static boolean tryOpenDoc(Activity activity, String title) {
        boolean opened = false;
        // The title must be the exact file name, extension included; for example a title of
        // report.doc resolves to the download folder plus "/report.doc".
        String downloadPath = FileUtil.DownloadDocPath(activity) + File.separator + title;
        // Any exception, including one from FileUtil or from opening, is swallowed and the method
        // returns false; a missing file also returns false without trying to open.
        try {
            File f = new File(downloadPath);
            if (f.exists()) {
                opened = openFileInWps(activity, f);
            }
        } catch (Exception e) {

        }
        return opened;
    }

    /**
     * 是否已经安装wps
     */
    public static boolean hasInstalledWps(Context context) {
        // Collects the package names of all installed packages and tests for the viewer's exact
        // package name; a null list yields false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains("cn.wps.moffice_eng");
    }

    public static void downloadWps(Context context, SimpleDListener listener) {
        // Cancelling first also deletes any earlier wps.apk; the finally block starts the new
        // download even if cancelling throws, after which that exception still propagates to the
        // caller.
        try {
            cancelWpsDownload(context);
        } finally {
            // Saves to the same wps.apk name and folder that tryInstallWps and cancelWpsDownload
            // use, so those three must agree on the path.
            DLManager.getInstance(context).dlStart("http://203.0.113.10/static/zqsw/WPSmoffice_10.3.1.apk",
                    FileUtil.getApkPath(), "wps.apk", listener);
        }
    }

    /**
     * 是否尝试过安装wps
     */
    public static boolean tryInstallWps(Context context) {
        // True means an install screen was launched for an existing wps.apk, not that installation
        // finished; exceptions are printed and give false.
        boolean installed = false;
        try {
            File f = new File(FileUtil.getApkPath() + File.separator + "wps.apk");
            if (f.exists()) {
                installWpsApk(context, f);
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * 取消下载wps
     */
    public static void cancelWpsDownload(Context context) {
        // Cancels the running download and then deletes wps.apk, so a partly downloaded file is
        // not left for tryInstallWps to hand to the installer.
        DLManager.getInstance(context).dlCancel("http://203.0.113.10/static/zqsw/WPSmoffice_10.3.1.apk");
        FileUtil.delFile(FileUtil.getApkPath() + File.separator + "wps.apk");
    }

    public static void downloadDoc(final Context context, String url, String fileName, SimpleDListener simpleDListener){
        try {
            // Same pattern as downloadWps: a running download of the same URL is cancelled, and
            // the finally block starts the new one even if cancelling throws.
            cancelDocDownload(context, url);
        } finally {
            DLManager.getInstance(context).dlStart(url, FileUtil.DownloadDocPath(context), fileName, simpleDListener);
        }
    }

    public static void cancelDocDownload(Context context, String url){
        // Unlike cancelWpsDownload, this only stops the transfer and leaves any partly written
        // file in the document folder.
        DLManager.getInstance(context).dlCancel(url);
    }

    /**
     * 安装应用
     */
    public static void installWpsApk(Context context, File f) {
        // An ACTION_VIEW intent with the APK MIME type hands the file to the system package
        // installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * 获取已经挂载的SD卡绝对路径
     */
    public String getMountedCacheDir() {
        // Stays null when external storage is not mounted, so callers must handle a null result;
        // unlike the other methods this needs an instance.
        String cachePath = null;
        // 判断是否已经有已挂载的SD卡
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // 获取SDCARD根目录
            File sdcardDir = Environment.getExternalStorageDirectory();
            String sdcardPath = sdcardDir.getPath() + File.separator;
            File file = new File(sdcardPath);
            // Creates the storage root directory if it is missing; the returned path is that root,
            // with no subfolder.
            if (!file.exists()) {
                file.mkdirs();
            }
            cachePath = file.getPath();
        }
        return cachePath;
    }
}
