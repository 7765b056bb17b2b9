package com.quavivex.android.permission;

import java.util.List;

/**
 * 权限被拒绝监听器
 */
public interface OnPermissionsDeniedListener {

    /**
     * 被拒绝
     * @param requestCode 请求码
     */
    void onPermissionsDenied(int requestCode, List<String> perms);
}
