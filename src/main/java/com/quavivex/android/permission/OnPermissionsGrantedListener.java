package com.quavivex.android.permission;

import java.util.List;

/**
 * 权限通过监听器
 */
public interface OnPermissionsGrantedListener {

    /**
     * 已通过
     * @param requestCode 请求码
     */
    void onPermissionsGranted(int requestCode, List<String> perms);
}
