// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): tells observers once the data of a login has been synced
// (DataCacheManager has built its caches).
package com.netease.nim.uikit;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver INSTANCE = new LoginSyncDataStatusObserver();

    private final List<Observer<Void>> observers = new ArrayList<Observer<Void>>();
    private boolean completed;

    public static LoginSyncDataStatusObserver getInstance() {
        return INSTANCE;
    }

    /** Returns true when the sync is already complete (the observer is then not kept). */
    public synchronized boolean observeSyncDataCompletedEvent(Observer<Void> observer) {
        if (completed) {
            return true;
        }
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
        return false;
    }

    public synchronized boolean isSyncCompleted() {
        return completed;
    }

    /** A new login is coming: the sync is not complete. */
    public synchronized void reset() {
        completed = false;
        observers.clear();
    }

    public void onSyncCompleted() {
        final List<Observer<Void>> list;
        synchronized (this) {
            completed = true;
            list = new ArrayList<Observer<Void>>(observers);
            observers.clear();
        }
        NimCloud.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<Void> o : list) {
                    o.onEvent(null);
                }
            }
        });
    }
}
