/*
 * Adds granted and denied hooks, each given the request code and permission names, to the support
 * library's permission-result callback.
 */
package com.quavivex.android.permission;

import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Android 6.0以上权限回调
 */
public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
