/*
 * Asks badge-aware launchers to show an unread count on the app icon by broadcasting the count
 * together with this package and its launcher activity. `with` wraps a context, and `count` looks
 * up the launch component on each call and sends one broadcast, or nothing if the app has no
 * launcher entry.
 */
package com.norsavik.android.sfreader.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Unread count on the launcher icon. ShortcutBadger.with(context).count(n) broadcasts the badge
 * update that badge-aware launchers listen for (package, launcher activity and count; 0 clears
 * the badge). Launchers without badges ignore it.
 */
public class ShortcutBadger {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_BADGE_PACKAGE = "badge_count_package_name";
    public static final String EXTRA_BADGE_CLASS = "badge_count_class_name";

    /**
     * Holds the application context when there is one, so a badger made from an activity does not
     * keep that activity alive.
     */
    private final Context mContext;

    private ShortcutBadger(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    public void count(int badgeCount) {
        String packageName = mContext.getPackageName();
        // The class name in the broadcast comes from the package's launch intent; with no launch
        // intent or component there is nothing to name, so no broadcast is sent.
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are clamped, so count(-3) sends 0, the same as count(0).
        intent.putExtra(EXTRA_BADGE_COUNT, Math.max(0, badgeCount));
        intent.putExtra(EXTRA_BADGE_PACKAGE, packageName);
        intent.putExtra(EXTRA_BADGE_CLASS, component.getClassName());
        mContext.sendBroadcast(intent);
    }
}
