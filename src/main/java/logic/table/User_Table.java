/*
 * Defines the SQLite user table. configPath and configTableName supply the path array and table
 * name to BaseTable. createTable issues one CREATE TABLE IF NOT EXISTS statement through
 * execCreate, built from the UserColumns names, so running it against an existing table leaves
 * that table unchanged.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 用户信息表，见 User_Dao。
 */
public class User_Table extends BaseTable {
    public static final String table = "user";
    private static final String[] path = {"surfingreader.user"};

    @Override
    protected String[] configPath() {
        return path;
    }

    @Override
    protected String configTableName() {
        return table;
    }

    @Override
    public boolean createTable(SQLiteDatabase db, Context context) {
        // login_status, is_keep_pwd and is_last_login are INTEGER DEFAULT 0, so an insert that
        // omits them stores 0. userid is BIGINT, while account, imsi and the profile fields are
        // TEXT.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + UserColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + UserColumns.USERID + " BIGINT,"
                + UserColumns.IMSI + " TEXT,"
                + UserColumns.ACCOUNT + " TEXT,"
                + UserColumns.PASSWORD + " TEXT,"
                + UserColumns.HEAD_URL + " TEXT,"
                + UserColumns.NICK_NAME + " TEXT,"
                + UserColumns.SEX + " TEXT,"
                + UserColumns.BIRTHDAY + " TEXT,"
                + UserColumns.SOUNDID + " TEXT,"
                + UserColumns.LOGIN_STATUS + " INTEGER DEFAULT 0,"
                + UserColumns.IS_KEEP_PWD + " INTEGER DEFAULT 0,"
                + UserColumns.IS_LAST_LOGIN + " INTEGER DEFAULT 0,"
                + UserColumns.LOGIN_TOKEN + " TEXT);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class UserColumns implements BaseColumns {
        public static final String USERID = "userid"; //用户ID
        public static final String IMSI = "imsi"; //IMSI
        public static final String ACCOUNT = "account"; //帐号
        public static final String PASSWORD = "password"; //密码
        public static final String HEAD_URL = "head_url"; //头像
        public static final String NICK_NAME = "nick_name"; //昵称
        public static final String SEX = "sex"; //性别
        public static final String BIRTHDAY = "birthday"; //生日
        public static final String SOUNDID = "soundid"; //工号
        public static final String LOGIN_STATUS = "login_status"; //登录状态
        public static final String IS_KEEP_PWD = "is_keep_pwd"; //记住密码
        /**
         * Because the column defaults to 0, a newly inserted row is not marked as last login
         * unless the insert sets this column to 1.
         */
        public static final String IS_LAST_LOGIN = "is_last_login"; //1 = 最后登录
        public static final String LOGIN_TOKEN = "login_token"; //登录令牌
    }
}
