// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): observers of changed user names and avatars.
package com.netease.nim.uikit.uinfo;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserInfoObservable {

    public interface UserInfoObserver {
        void onUserInfoChanged(List<String> accounts);
    }

    private final List<UserInfoObserver> observers = new CopyOnWriteArrayList<UserInfoObserver>();

    public UserInfoObservable() {
        NimCloud.userObservers.register(new Observer<List<String>>() {
            @Override
            public void onEvent(List<String> accounts) {
                for (UserInfoObserver o : observers) {
                    o.onUserInfoChanged(accounts);
                }
            }
        }, true);
    }

    public void registerObserver(UserInfoObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(UserInfoObserver observer) {
        observers.remove(observer);
    }
}
