package com.norsavik.android.sfreader.nim.utils;

/**
 * 系统消息未读数
 */
public class ZQNimSystemMessageUnreadManager {

    private static ZQNimSystemMessageUnreadManager instance;

    private int sysMsgUnreadCount;

    public static synchronized ZQNimSystemMessageUnreadManager getInstance() {
        if (instance == null) {
            instance = new ZQNimSystemMessageUnreadManager();
        }
        return instance;
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public synchronized void setSysMsgUnreadCount(int unreadCount) {
        this.sysMsgUnreadCount = unreadCount;
    }
}
