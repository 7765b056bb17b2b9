/*
 * Wraps one private SharedPreferences file that holds reader settings: text size, channel ids, a
 * one-time shelf guide flag and text-to-speech options. A lazily created singleton binds to the
 * application context. The getters fall back to fixed defaults (18, 50, false or null) when a key
 * is missing, and the few setters write with apply().
 */
package com.quavivex.android.sfreader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 阅读器的本地设置（字号、频道、朗读参数等）
 */
public class PreferencesUtil {

	private static final String PREFS_NAME = "reader_preferences";

	private static final String KEY_READ_TEXT_SIZE = "read_text_size";
	private static final String KEY_DEFAULT_CHANNEL_TAB_ID = "default_channel_tab_id";
	private static final String KEY_LAST_CHANNEL_ID = "last_channel_id";
	private static final String KEY_SHELF_LONG_PRESS_GUIDE = "has_shown_shelf_long_press_guide";
	private static final String KEY_TAG_ENGINE_TYPE = "tts_engine_type";
	private static final String KEY_TAG_VOICER = "tts_voicer";
	private static final String KEY_TAG_SPEED = "tts_speed";
	private static final String KEY_TAG_PITCH = "tts_pitch";
	private static final String KEY_TAG_VOLUME = "tts_volume";
	private static final String KEY_TAG_STREAM_TYPE = "tts_stream_type";

	/** 默认阅读字号(sp) */
	private static final int DEFAULT_READ_TEXT_SIZE = 18;
	/** 默认朗读语速 */
	private static final int DEFAULT_TAG_SPEED = 50;

	/**
	 * Created on the first getInstance call; any Context passed to later calls is ignored.
	 */
	private static PreferencesUtil sInstance;

	private final SharedPreferences mPrefs;

	private PreferencesUtil(Context context) {
		// The application context is used so the singleton does not hold on to whichever Activity
		// first asked for it.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferencesUtil(context);
		}
		return sInstance;
	}

	public int getReadTextSize() {
		return mPrefs.getInt(KEY_READ_TEXT_SIZE, DEFAULT_READ_TEXT_SIZE);
	}

	public String getDefaultChannelTabID() {
		return mPrefs.getString(KEY_DEFAULT_CHANNEL_TAB_ID, null);
	}

	public String getLastChannelID() {
		return mPrefs.getString(KEY_LAST_CHANNEL_ID, null);
	}

	public boolean getHasShownShelfLongPressGuide() {
		return mPrefs.getBoolean(KEY_SHELF_LONG_PRESS_GUIDE, false);
	}

	public void setHasShownShelfLongPressGuide(boolean shown) {
		// apply() updates the in-memory values at once and writes the file in the background, so a
		// getter called right after already sees the new value.
		mPrefs.edit().putBoolean(KEY_SHELF_LONG_PRESS_GUIDE, shown).apply();
	}

	public String getTagEngineType() {
		return mPrefs.getString(KEY_TAG_ENGINE_TYPE, null);
	}

	public String getTagVoicer() {
		return mPrefs.getString(KEY_TAG_VOICER, null);
	}

	public void setTagVoicer(String voicer) {
		mPrefs.edit().putString(KEY_TAG_VOICER, voicer).apply();
	}

	public int getTagSpeed() {
		return mPrefs.getInt(KEY_TAG_SPEED, DEFAULT_TAG_SPEED);
	}

	public void setTagSpeed(int speed) {
		mPrefs.edit().putInt(KEY_TAG_SPEED, speed).apply();
	}

	public String getTagPitch() {
		// Pitch, volume and stream type are stored as strings with no default, so callers get null
		// until a value has been written.
		return mPrefs.getString(KEY_TAG_PITCH, null);
	}

	public String getTagVolume() {
		return mPrefs.getString(KEY_TAG_VOLUME, null);
	}

	public String getTagStreamType() {
		return mPrefs.getString(KEY_TAG_STREAM_TYPE, null);
	}
}
