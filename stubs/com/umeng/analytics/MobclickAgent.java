/*
 * Stand-in for Umeng analytics' MobclickAgent (the vendor jar is served by no registry used here).
 * A plain no-op: the app reports page pause/resume to it, and nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
