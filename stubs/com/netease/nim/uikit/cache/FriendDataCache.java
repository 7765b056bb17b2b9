// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): the friends of the UIKit's account, kept up to date.
package com.netease.nim.uikit.cache;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendDataCache {
    private static final FriendDataCache INSTANCE = new FriendDataCache();

    public interface FriendDataChangedObserver {
        void onAddedOrUpdatedFriends(List<String> accounts);

        void onDeletedFriends(List<String> accounts);

        void onAddUserToBlackList(List<String> accounts);

        void onRemoveUserFromBlackList(List<String> accounts);
    }

    private final Set<String> friends = new LinkedHashSet<String>();
    private boolean built;
    private final List<FriendDataChangedObserver> observers = new CopyOnWriteArrayList<FriendDataChangedObserver>();

    private FriendDataCache() {
        NimCloud.friendObservers.register(new Observer<List<String>>() {
            @Override
            public void onEvent(List<String> accounts) {
                buildCache();
                for (FriendDataChangedObserver o : observers) {
                    o.onAddedOrUpdatedFriends(accounts);
                }
            }
        }, true);
    }

    public static FriendDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized void buildCache() {
        friends.clear();
        friends.addAll(NimCloud.friendsOf(NimUIKit.getAccount()));
        built = true;
    }

    public synchronized void clear() {
        friends.clear();
        built = false;
    }

    public synchronized List<String> getMyFriendAccounts() {
        if (!built) {
            buildCache();
        }
        return new ArrayList<String>(friends);
    }

    public synchronized boolean isMyFriend(String account) {
        if (!built) {
            buildCache();
        }
        return friends.contains(account);
    }

    public void registerFriendDataChangedObserver(FriendDataChangedObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
