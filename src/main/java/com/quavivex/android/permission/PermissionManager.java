/*
 * Builds the startup permission list for the running Android version, asks only for the
 * permissions not yet granted, and turns the system's answer into a granted or denied callback.
 * requestZHDJPermissions either answers at once or starts the system dialog. The activity must
 * then pass its onRequestPermissionsResult arguments to the static method here for a callback to
 * fire.
 */
package com.quavivex.android.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 6.0以上运行时权限的申请与结果分发
 */
public class PermissionManager {

    /**
     * 应用启动需要的权限：读取手机状态（登录用的IMSI）和读写存储（下载的书和音频）。
     * 存储权限只在系统仍然按权限管理外部存储的版本上申请。
     */
    private static String[] getZHDJPermissions() {
        List<String> perms = new ArrayList<String>();
        perms.add(Manifest.permission.READ_PHONE_STATE);
        // READ_EXTERNAL_STORAGE is requested below API 33 and WRITE_EXTERNAL_STORAGE below API 29;
        // e.g. on API 30 the list is phone state plus read storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return perms.toArray(new String[perms.size()]);
    }

    /**
     * 申请启动所需的权限。已全部授予（或系统低于6.0）时直接回调activity的onPermissionsGranted；
     * 否则弹出系统授权框，结果经activity的onRequestPermissionsResult交给onRequestPermissionsResult。
     */
    public static void requestZHDJPermissions(Activity activity, int requestCode) {
        String[] perms = getZHDJPermissions();
        List<String> denied = new ArrayList<String>();
        List<String> granted = new ArrayList<String>();
        for (String perm : perms) {
            // Below API 23 permissions are granted at install time, so each is counted as granted
            // without a check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }
        if (denied.isEmpty()) {
            // An activity that does not implement PermissionCallback gets no callback here when
            // everything is already granted.
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionsGranted(requestCode, granted);
            }
            return;
        }
        // Only the missing permissions are requested, so the result that comes back lists just
        // those.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    /**
     * 把系统的授权结果分发给callback：全部授予时回调onPermissionsGranted，否则（含授权被中断）回调onPermissionsDenied（被拒绝的权限）。
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // 授权框被中断时两个数组都为空，按未授予处理
        if (denied.isEmpty() && !granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        } else {
            // The denied list can be empty here when the dialog was interrupted.
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
