/*
 * Declares the downloads table: content id and name, address, local path, sizes, status, owner and
 * time, keyed by an autoincrement _ID. Nothing overrides BaseTable's CRUD, so every call on its
 * one path goes straight to this table. createTable uses IF NOT EXISTS and reports failure as
 * false.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 下载记录表（Dao.downloads_table）。
 */
public class Downloads_Table extends BaseTable {
    public static final String table = "downloads";
    private static final String[] path = {"surfingreader.downloads"};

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
        // No column has a default, so omitted values are stored as NULL; readers of current_size
        // or total_size must handle that before computing progress. For example, 512 of 2048 bytes
        // is 25 percent.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + DownloadsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DownloadsColumns.CONTENT_ID + " TEXT,"
                + DownloadsColumns.CONTENT_NAME + " TEXT,"
                + DownloadsColumns.URL + " TEXT,"
                + DownloadsColumns.PATH + " TEXT,"
                + DownloadsColumns.TOTAL_SIZE + " BIGINT,"
                + DownloadsColumns.CURRENT_SIZE + " BIGINT,"
                + DownloadsColumns.STATUS + " INTEGER,"
                + DownloadsColumns.USER_ID + " BIGINT,"
                + DownloadsColumns.CREATE_TIME + " BIGINT);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class DownloadsColumns implements BaseColumns {
        public static final String CONTENT_ID = "content_id"; //内容ID
        public static final String CONTENT_NAME = "content_name"; //内容名
        public static final String URL = "url"; //下载地址
        public static final String PATH = "path"; //本地路径
        public static final String TOTAL_SIZE = "total_size"; //总大小
        public static final String CURRENT_SIZE = "current_size"; //已下载大小
        public static final String STATUS = "status"; //状态
        public static final String USER_ID = "user_id"; //用户ID
        public static final String CREATE_TIME = "create_time"; //时间
    }
}
