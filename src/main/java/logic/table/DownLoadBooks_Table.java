/*
 * Declares the offline downloaded-books table: one row per book file with its progress, local
 * path, download and ticket addresses and owner. Its columns line up with the fields of
 * DownloadInfo, plus user_id and create_time, though this class does no mapping between them.
 * createTable runs CREATE TABLE IF NOT EXISTS and returns false if the statement throws.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 离线下载书籍表，见 DLBooks_Dao。
 */
public class DownLoadBooks_Table extends BaseTable {
    public static final String table = "downdload_book";
    /**
     * The path is the table name with the surfingreader. prefix; refer to the table through the
     * table constant rather than a retyped literal.
     */
    private static final String[] path = {"surfingreader.downdload_book"};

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
        // No column has a default or NOT NULL, so any value an insert omits is stored as NULL;
        // current_size and total_size are BIGINT and hold 64-bit byte counts.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + DownLoadBooksColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DownLoadBooksColumns.STATUS + " INTEGER,"
                + DownLoadBooksColumns.LOGO_URL + " TEXT,"
                + DownLoadBooksColumns.CURRENT_SIZE + " BIGINT,"
                + DownLoadBooksColumns.TOTAL_SIZE + " BIGINT,"
                + DownLoadBooksColumns.NAME + " TEXT,"
                + DownLoadBooksColumns.CONTENT_ID + " TEXT,"
                + DownLoadBooksColumns.PATH + " TEXT,"
                + DownLoadBooksColumns.AUTHOR + " TEXT,"
                + DownLoadBooksColumns.URL + " TEXT,"
                + DownLoadBooksColumns.TICKET_URL + " TEXT,"
                + DownLoadBooksColumns.USER_ID + " BIGINT,"
                + DownLoadBooksColumns.CREATE_TIME + " BIGINT);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class DownLoadBooksColumns implements BaseColumns {
        public static final String STATUS = "status"; //下载状态
        public static final String LOGO_URL = "logo_url"; //封面
        public static final String CURRENT_SIZE = "current_size"; //已下载大小
        public static final String TOTAL_SIZE = "total_size"; //文件大小
        public static final String NAME = "name"; //书名
        public static final String CONTENT_ID = "content_id"; //内容ID
        public static final String PATH = "path"; //本地路径
        public static final String AUTHOR = "author"; //作者
        public static final String URL = "url"; //下载地址
        public static final String TICKET_URL = "ticket_url"; //DRM ticket 地址
        public static final String USER_ID = "user_id"; //用户ID
        public static final String CREATE_TIME = "create_time"; //保存时间
    }
}
