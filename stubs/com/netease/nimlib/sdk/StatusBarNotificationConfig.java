// Stand-in for NetEase NIM SDK (网易云信) public API: status bar notification settings.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    /** Activity opened by a tap on an IM notification; null opens the app's launcher activity. */
    public Class<? extends android.app.Activity> notificationEntrance;
}
