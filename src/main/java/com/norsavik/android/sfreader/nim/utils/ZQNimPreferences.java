/*
 * Stores the IM login account and token in a private preferences file named "zq_nim" so a later
 * start can log in again without asking. Each getter and setter opens the file through the
 * application instance, so callers need no Context.
 */
package com.norsavik.android.sfreader.nim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsavik.android.sfreader.ZQReaderApp;

/**
 * 网易云信登录账号与token的本地保存（用于自动登录）
 */
public class ZQNimPreferences {

    private static final String PREFS_NAME = "zq_nim";
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    private static void saveString(String key, String value) {
        // apply writes in the background, so a read right after a save on the same instance
        // already sees the new value.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static String getString(String key) {
        // Returns null for a key that was never saved, so callers can tell that no login is stored
        // yet.
        return getSharedPreferences().getString(key, null);
    }

    private static SharedPreferences getSharedPreferences() {
        return ZQReaderApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
