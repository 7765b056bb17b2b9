/*
 * Holds two unread counts for the IM screens, one for sessions and one for contact and system
 * messages, in a single shared instance. Each update replaces one count and pushes both current
 * counts to every registered callback, in the order they were registered. Screens register while
 * visible and unregister when they go away.
 */
package com.norsavik.android.sfreader.nim.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读数提醒管理：保存会话未读数与联系人（系统消息）未读数，变化时通知已注册的界面。
 */
public class ZQNimReminderManager {

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(int sessionUnreadNum, int contactUnreadNum);
    }

    /**
     * Created lazily on the first getInstance call; the synchronized accessor keeps two threads
     * from creating two instances.
     */
    private static ZQNimReminderManager instance;

    private int sessionUnreadNum;
    private int contactUnreadNum;
    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<UnreadNumChangedCallback>();

    public static synchronized ZQNimReminderManager getInstance() {
        if (instance == null) {
            instance = new ZQNimReminderManager();
        }
        return instance;
    }

    public void updateSessionUnreadNum(int unreadNum) {
        sessionUnreadNum = unreadNum;
        notifyChanged();
    }

    public void updateContactUnreadNum(int unreadNum) {
        contactUnreadNum = unreadNum;
        notifyChanged();
    }

    public int getSessionUnreadNum() {
        return sessionUnreadNum;
    }

    public int getContactUnreadNum() {
        return contactUnreadNum;
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        // Null callbacks and callbacks already in the list are ignored, so each one is notified at
        // most once per change.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        callbacks.remove(callback);
    }

    private void notifyChanged() {
        // Iterating over a copy lets a callback unregister itself or others during notification
        // without breaking the loop.
        for (UnreadNumChangedCallback callback : new ArrayList<UnreadNumChangedCallback>(callbacks)) {
            callback.onUnreadNumChanged(sessionUnreadNum, contactUnreadNum);
        }
    }
}
