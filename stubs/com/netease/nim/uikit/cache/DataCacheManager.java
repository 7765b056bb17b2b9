// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): builds the friend and team caches after a login.
package com.netease.nim.uikit.cache;

import com.netease.nim.uikit.LoginSyncDataStatusObserver;
import com.netease.nimlib.cloud.NimCloud;

public class DataCacheManager {

    /** Builds the caches on a worker thread, then reports the login sync as complete. */
    public static void buildDataCacheAsync() {
        NimCloud.worker().execute(new Runnable() {
            @Override
            public void run() {
                FriendDataCache.getInstance().buildCache();
                TeamDataCache.getInstance().buildCache();
                LoginSyncDataStatusObserver.getInstance().onSyncCompleted();
            }
        });
    }

    public static void clearDataCache() {
        FriendDataCache.getInstance().clear();
        TeamDataCache.getInstance().clear();
    }
}
