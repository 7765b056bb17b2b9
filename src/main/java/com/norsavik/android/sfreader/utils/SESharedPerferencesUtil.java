/*
 * Stores per-user app settings and reading state in a SharedPreferences file named after the user
 * id. A single cached instance serves the most recently requested user. getInstance builds a new
 * one whenever a different id is passed. One Editor is created in the constructor and shared by
 * every setter. Each setter puts one value, or two for setAudioId, and commits at once, so writes
 * are synchronous and persist immediately. Per-book values use keys built from a fixed prefix plus
 * the book id. setUserInfo and setDownLoadSize write caller-supplied keys into the same file.
 */
package com.norsavik.android.sfreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brarovan.httpsdk.util.Util;

public class SESharedPerferencesUtil {
    /**
     * Holds only one user's instance at a time; asking for another user id replaces it, and
     * switching back rebuilds it again.
     */
    private static SESharedPerferencesUtil instance;
    /**
     * These strings are the keys actually stored in the preferences file, so renaming one makes
     * previously saved values unreachable.
     */
    private static String OLD_VERSION = "old_version";
    private static String FIRST_IN = "first_in";
    private static String ACTIVITY_RECORD = "activity_record";
    private static String SEARCH_HISTORY_COUNT = "zq_search_history_count";
    private static String ENTERPRISE_SERVER_TYPE = "enterprise_server_type";
    private static String IS_SUPPORT_SIGNIN = "is_support_signin";
    private static String SIGNIN_INFO = "signin_info";
    private static String AUTO_POP_SIGNIN = "auto_pop_signin";
    private static String SPLASH_IMAGEURL = "splash_imageUrl";
    private static String SPLASH_TIMESTAMP = "splash_timeStamp";
    private static String SPLASH_DOWNLOAD_FINISHED = "splash_download_finished";
    private static String REMEMBER_PWD = "remember_pwd";
    private static String LOGIN_ACCOUNT = "login_account";
    private static String NEW_LOGIN_ACCOUNT = "new_login_account";
    private static String USER_NAME = "user_name";
    private static String USER_SEX = "user_sex";
    private static String USER_ID = "user_id";
    private static String USER_LOGIN_NAME = "user_login_name";
    private static String PUSH_MESSAGE = "push_message";
    private static String SHOW_NOTICE = "show_notice";
    private static String SHOW_ZHENDONG = "show_zhendong";
    private static String FIND_PASSWORD_PHONE_NUMBER = "find_password_phone_number";
    /**
     * Public prefixes joined with a book id give each book its own key; for example book "42" uses
     * "currentchapterid_42" and "currentchapterindex_42".
     */
    public static String CURRENTCHAPTERID = "currentchapterid_";
    public static String CURRENTCHAPTERINDEX = "currentchapterindex_";
    private static String READER_SPEECH_TIME_LENGTH = "bookReaderSpeechOpen";
    private static String DRM_Authenticate = "drm_authenticate";
    private static String UPDATE_VERSION_DOWNLOAD_COMPLETE = "update_version_download_complete";
    private static String ISSHELF_NOTICE_SHOW = "isshelfnoticeshow";
    private static String LAST_LOGIN_ENTERPRISE = "last_login_enterprise";
    private static String AUDIO_CURRENT_CHAPTER = "audio_current_chapter_";
    private static String AUDIO_CHAPTER = "audio_chapter_";
    /**
     * This prefix has no trailing underscore, so book "42" gets the key "audio_chapter_size42",
     * while AUDIO_CHAPTER gives "audio_chapter_42".
     */
    private static String AUDIO_CHAPTER_SIZE = "audio_chapter_size";
    private static String BOOK_CLICK_NUM = "book_click_num";
    private static String LOAD_BOOK_ID = "load_book_id";
    private static String RECOMMENTBOOK_LASTUPDATETIME = "recommentBook_lastUpdateTime";
    private static String LAST_NOTI_MSGTIME = "last_noti_msgtime";
    private static String RECOMMEND_BOOK_COUNT = "recommend_book_count";
    private static String IS_EDIT_STATE = "isEditState";
    /**
     * Compared in getInstance to decide whether the cached instance still belongs to the requested
     * user.
     */
    private long userid;
    private SharedPreferences sharedPreferences;
    /**
     * This one editor is shared by all setters, so anything a caller puts through getEditor
     * without committing is written out by the next setter's commit.
     */
    private SharedPreferences.Editor editor;

    private SESharedPerferencesUtil(Context context, long _userid) {
        this.userid = _userid;
        // Each user gets a separate private file; for example user id 7 reads and writes
        // "QYReader7".
        String fileName = "QYReader" + String.valueOf(_userid);
        this.sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
        // Commits before any value has been put through the new editor.
        this.editor.commit();
    }

    public static SESharedPerferencesUtil getInstance(Context context, long _userid) {
        // Rebuilds when nothing is cached or the id differs; getInstance(ctx, 5) twice returns the
        // same object, but a call with 6 in between makes the next call with 5 build a new one.
        if (instance == null || instance.userid != _userid) {
            instance = new SESharedPerferencesUtil(context, _userid);
        }

        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return this.sharedPreferences;
    }

    /**
     * Gives callers the shared editor; their changes persist only once this editor is committed,
     * either by them or by any setter here.
     */
    public SharedPreferences.Editor getEditor() {
        return this.editor;
    }

    public String getSplashImageUrl() {
        // Defaults to null rather than the empty string most other string getters use, so callers
        // must check for null.
        return this.sharedPreferences.getString(SPLASH_IMAGEURL, (String) null);
    }

    public void setSplashImageUrl(String value) {
        this.editor.putString(SPLASH_IMAGEURL, value);
        this.editor.commit();
    }

    public String getSplashTimeStamp() {
        // The timestamp is kept as a string and defaults to "0" when none has been stored.
        return this.sharedPreferences.getString(SPLASH_TIMESTAMP, "0");
    }

    public void setSplashTimeStamp(String value) {
        this.editor.putString(SPLASH_TIMESTAMP, value);
        this.editor.commit();
    }

    public boolean getSplashDownloadFinished() {
        return this.sharedPreferences.getBoolean(SPLASH_DOWNLOAD_FINISHED, false);
    }

    public void setSplashDownloadFinished(boolean value) {
        this.editor.putBoolean(SPLASH_DOWNLOAD_FINISHED, value);
        this.editor.commit();
    }

    public String getEnterpriseServerType() {
        return this.sharedPreferences.getString(ENTERPRISE_SERVER_TYPE, "");
    }

    public void setEnterpriseServerType(String serverType) {
        this.editor.putString(ENTERPRISE_SERVER_TYPE, serverType);
        this.editor.commit();
    }

    public boolean getIsRememberPwd() {
        return this.sharedPreferences.getBoolean(REMEMBER_PWD, false);
    }

    public void setIsRememberPwd(boolean isRemember) {
        this.editor.putBoolean(REMEMBER_PWD, isRemember);
        this.editor.commit();
    }

    public String getLoginAccount() {
        return this.sharedPreferences.getString(LOGIN_ACCOUNT, "");
    }

    public void setLoginAccount(String value) {
        this.editor.putString(LOGIN_ACCOUNT, value);
        this.editor.commit();
    }

    public String getLastNotiMsgtime() {
        return this.sharedPreferences.getString(LAST_NOTI_MSGTIME, "");
    }

    public void setLastNotiMsgtime(String lastMsgtime) {
        this.editor.putString(LAST_NOTI_MSGTIME, lastMsgtime);
        this.editor.commit();
    }

    public String getNewAccount() {
        return this.sharedPreferences.getString(NEW_LOGIN_ACCOUNT, "");
    }

    public void setNewAccount(String value) {
        this.editor.putString(NEW_LOGIN_ACCOUNT, value);
        this.editor.commit();
    }

    public String getPhoneNumber() {
        return this.sharedPreferences.getString(FIND_PASSWORD_PHONE_NUMBER, "");
    }

    public void setPhoneNumber(String value) {
        this.editor.putString(FIND_PASSWORD_PHONE_NUMBER, value);
        this.editor.commit();
    }

    public long getUserID() {
        // Reads the id stored inside the file, which may differ from the userid that chose the
        // file; the default is 0.
        return this.sharedPreferences.getLong(USER_ID, 0L);
    }

    public void setUserID(long value) {
        this.editor.putLong(USER_ID, value);
        this.editor.commit();
    }

    public long getReaderSpeech() {
        return this.sharedPreferences.getLong(READER_SPEECH_TIME_LENGTH, 0L);
    }

    public void setReaderSpeech(long value) {
        this.editor.putLong(READER_SPEECH_TIME_LENGTH, value);
        this.editor.commit();
    }

    public String getUserSex() {
        // Defaults to "1" when no value has been stored.
        return this.sharedPreferences.getString(USER_SEX, "1");
    }

    public void setUserSex(String value) {
        this.editor.putString(USER_SEX, value);
        this.editor.commit();
    }

    public String getUserName() {
        return this.sharedPreferences.getString(USER_NAME, "");
    }

    public void setUserName(String value) {
        this.editor.putString(USER_NAME, value);
        this.editor.commit();
    }

    public String getUserInfo(String name) {
        // The caller-supplied name is the raw key, so it shares the file with the fixed keys;
        // passing "user_name" reads the same entry as getUserName.
        return this.sharedPreferences.getString(name, "");
    }

    public void setUserInfo(String name, String value) {
        this.editor.putString(name, value);
        this.editor.commit();
    }

    /**
     * The book id itself is the key, with no prefix, so an id equal to another stored key would
     * overwrite that entry.
     */
    public void setDownLoadSize(String bookId, String size) {
        this.editor.putString(bookId, size);
        this.editor.commit();
    }

    public String getDownLoadSize(String bookId) {
        return this.sharedPreferences.getString(bookId, "");
    }

    public boolean getPushMessage() {
        // Push messages, notices and the zhendong flag below all default to true until a value is
        // stored.
        return this.sharedPreferences.getBoolean(PUSH_MESSAGE, true);
    }

    public void setPushMessage(boolean value) {
        this.editor.putBoolean(PUSH_MESSAGE, value);
        this.editor.commit();
    }

    public boolean getShowNotice() {
        return this.sharedPreferences.getBoolean(SHOW_NOTICE, true);
    }

    public void setShowNotice(boolean value) {
        this.editor.putBoolean(SHOW_NOTICE, value);
        this.editor.commit();
    }

    public boolean getShowZhendong() {
        return this.sharedPreferences.getBoolean(SHOW_ZHENDONG, true);
    }

    public void setShowZhendong(boolean value) {
        this.editor.putBoolean(SHOW_ZHENDONG, value);
        this.editor.commit();
    }

    public void setCurrentChapterId(String bookId, String chapterId) {
        this.editor.putString(CURRENTCHAPTERID + bookId, chapterId);
        this.editor.commit();
    }

    public String getCurrentChapterId(String bookId) {
        return this.sharedPreferences.getString(CURRENTCHAPTERID + bookId, "");
    }

    public void setCurrentChapterIndex(String bookId, int chapterIndex) {
        this.editor.putInt(CURRENTCHAPTERINDEX + bookId, chapterIndex);
        this.editor.commit();
    }

    public int getCurrentChapterIndex(String bookId) {
        // Returns -1 when no index has been saved for the book, which tells that case apart from
        // chapter index 0.
        return this.sharedPreferences.getInt(CURRENTCHAPTERINDEX + bookId, -1);
    }

    public void setDRMAuthenticate(String regCode) {
        this.editor.putString(DRM_Authenticate, regCode);
        this.editor.commit();
    }

    public String getDRM_Authenticate() {
        return this.sharedPreferences.getString(DRM_Authenticate, "");
    }

    public boolean getUpdateVersionHaveDownLoadComplete() {
        return this.sharedPreferences.getBoolean(UPDATE_VERSION_DOWNLOAD_COMPLETE, false);
    }

    public void setUpdateVersionDownLoadComplete(boolean complete) {
        // Logs each change of the update-download flag under the tag dev_tag before saving it.
        Log.i("dev_tag", "更新软件更新状态     " + complete);
        this.editor.putBoolean(UPDATE_VERSION_DOWNLOAD_COMPLETE, complete);
        this.editor.commit();
    }

    public int showShelfNoticeId() {
        // Returns the stored notice id, or 0 when none has been saved, despite the method name.
        return this.sharedPreferences.getInt(ISSHELF_NOTICE_SHOW, 0);
    }

    public void setShelfNoticeId(int newsId) {
        this.editor.putInt(ISSHELF_NOTICE_SHOW, newsId);
        this.editor.commit();
    }

    public String getLastLoginEnterpriseId() {
        return this.sharedPreferences.getString(LAST_LOGIN_ENTERPRISE, "");
    }

    public void setLastLoginEnterpriseId(String enterpriseId) {
        this.editor.putString(LAST_LOGIN_ENTERPRISE, enterpriseId);
        this.editor.commit();
    }

    public int getOldVersion() {
        // Returns 1013 when no version has ever been stored.
        return this.sharedPreferences.getInt(OLD_VERSION, 1013);
    }

    public void setOldVersion(int oldVersion) {
        this.editor.putInt(OLD_VERSION, oldVersion);
        this.editor.commit();
    }

    public void setSearchHistoryCount(int count) {
        this.editor.putInt(SEARCH_HISTORY_COUNT, count);
        this.editor.commit();
    }

    public int getSearchHistoryCount() {
        return this.sharedPreferences.getInt(SEARCH_HISTORY_COUNT, 0);
    }

    public String getLoginName() {
        return this.sharedPreferences.getString(USER_LOGIN_NAME, "");
    }

    public void setLoginName(String name) {
        this.editor.putString(USER_LOGIN_NAME, name);
        this.editor.commit();
    }

    public boolean isFirstIn() {
        return this.sharedPreferences.getBoolean(FIRST_IN, true);
    }

    public void setIsFirstIn(boolean isfirstin) {
        this.editor.putBoolean(FIRST_IN, isfirstin);
        this.editor.commit();
    }

    public void setQryUseServiceFinishedActionTime(long qryTime) {
        // Uses the literal key "qrytime" instead of one of the constants, so the getter below must
        // use the same literal.
        this.editor.putLong("qrytime", qryTime);
        this.editor.commit();
    }

    public long getQryUseServiceFinishedActionTime() {
        return this.sharedPreferences.getLong("qrytime", 0L);
    }

    /**
     * The record is one comma-separated string of ids. For example, with "3,17,42" stored,
     * checking 17 returns true at the second entry.
     */
    public boolean checkActivityId(long activityId) {
        boolean found = false;
        String activityRecord = this.sharedPreferences.getString(ACTIVITY_RECORD, "");
        // An empty record skips parsing and gives false.
        if (!Util.isEmpty(activityRecord)) {
            String[] arr = activityRecord.split(",");

            for (int i = 0; i < arr.length; ++i) {
                // Each entry is parsed with Long.valueOf, so a non-numeric entry throws
                // NumberFormatException instead of being skipped.
                if (Long.valueOf(arr[i]).longValue() == activityId) {
                    found = true;
                    return found;
                }
            }
        }

        return found;
    }

    /**
     * Appends without checking for duplicates: an empty record becomes "5", then "5,9"; adding 5
     * again gives "5,9,5".
     */
    public void addActivityId(long activityId) {
        String activityRecord = this.sharedPreferences.getString(ACTIVITY_RECORD, "");
        if (Util.isEmpty(activityRecord)) {
            activityRecord = String.valueOf(activityId);
        } else {
            activityRecord = activityRecord + "," + activityId;
        }

        this.editor.putString(ACTIVITY_RECORD, activityRecord);
        this.editor.commit();
    }

    public int getAudioCurrentChapterId(String bookId) {
        // Defaults to 0 when no audio chapter has been saved for the book.
        return this.sharedPreferences.getInt(AUDIO_CURRENT_CHAPTER + bookId, 0);
    }

    public void setAudioCurrentChapterId(String bookId, int value) {
        this.editor.putInt(AUDIO_CURRENT_CHAPTER + bookId, value);
        this.editor.commit();
    }

    /**
     * Takes an int id while setAudioId takes a String; both concatenate to the same key, e.g. 12
     * and "12" give "audio_chapter_12". Returns -1 when unset.
     */
    public int getAudioId(int bookId) {
        return this.sharedPreferences.getInt(AUDIO_CHAPTER + bookId, -1);
    }

    /**
     * Writes the chapter value and the chapter count in one commit, so they are saved together.
     */
    public void setAudioId(String bookId, int value, int size) {
        this.editor.putInt(AUDIO_CHAPTER + bookId, value);
        this.editor.putInt(AUDIO_CHAPTER_SIZE + bookId, size);
        this.editor.commit();
    }

    public int getClickNum(String bookId) {
        // The click count and the recommend count below default to 0 for a book with no saved
        // value.
        return this.sharedPreferences.getInt(BOOK_CLICK_NUM + bookId, 0);
    }

    public void setClickNum(String bookId, int value) {
        this.editor.putInt(BOOK_CLICK_NUM + bookId, value);
        this.editor.commit();
    }

    public int getRecommendCount(String bookId) {
        return this.sharedPreferences.getInt(RECOMMEND_BOOK_COUNT + bookId, 0);
    }

    public void setRecommendCount(String bookId, int value) {
        this.editor.putInt(RECOMMEND_BOOK_COUNT + bookId, value);
        this.editor.commit();
    }

    public boolean getEditState() {
        return this.sharedPreferences.getBoolean(IS_EDIT_STATE, false);
    }

    public void setEditState(boolean value) {
        this.editor.putBoolean(IS_EDIT_STATE, value);
        this.editor.commit();
    }

    public String getLoadBook() {
        return this.sharedPreferences.getString(LOAD_BOOK_ID, "");
    }

    public void setLoadBook(String bookid) {
        this.editor.putString(LOAD_BOOK_ID, bookid);
        this.editor.commit();
    }

    public long getRecommentBookLastUpdateTime() {
        return this.sharedPreferences.getLong(RECOMMENTBOOK_LASTUPDATETIME, 0L);
    }

    public void setRecommentBookLastUpdateTime(long time) {
        this.editor.putLong(RECOMMENTBOOK_LASTUPDATETIME, time);
        this.editor.commit();
    }

    public boolean getAutoPopSignin() {
        // Auto popup defaults to true, while support for sign-in defaults to false.
        return this.sharedPreferences.getBoolean(AUTO_POP_SIGNIN, true);
    }

    public void autoPopSignin(boolean auto) {
        this.editor.putBoolean(AUTO_POP_SIGNIN, auto);
        this.editor.commit();
    }

    public boolean getIsSupportSignin() {
        return this.sharedPreferences.getBoolean(IS_SUPPORT_SIGNIN, false);
    }

    public void setIsSupportSignin(boolean signin) {
        this.editor.putBoolean(IS_SUPPORT_SIGNIN, signin);
        this.editor.commit();
    }

    public long getSignInTime() {
        // Reads the long written by setSignInInfo under the same key, 0 when none has been saved.
        return this.sharedPreferences.getLong(SIGNIN_INFO, 0L);
    }

    public void setSignInInfo(long time) {
        this.editor.putLong(SIGNIN_INFO, time);
        this.editor.commit();
    }
}
