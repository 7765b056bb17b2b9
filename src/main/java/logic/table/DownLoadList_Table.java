/*
 * Declares the audiobook chapter download list: one row per chapter file with its address, local
 * file name and extension, state, progress, length, listening position and bitrate. Unlike the
 * other tables here, its key is dl_id rather than _ID, yet the column holder still implements
 * BaseColumns. createTable runs CREATE TABLE IF NOT EXISTS.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 有声书章节下载列表，见 DownLoadList_Dao；state 1 已完成、2 下载中、3 等待、4 暂停。
 */
public class DownLoadList_Table extends BaseTable {
    public static final String table = "downdload_list";
    private static final String[] path = {"surfingreader.downdload_list"};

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
        // dl_id is the INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases SQLite's rowid and is the
        // id that insert returns. current_size and listen_pos start at 0 when omitted, while
        // state, total_size and the other columns become NULL.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + DownLoadListColumns.DL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DownLoadListColumns.BOOK_ID + " TEXT,"
                + DownLoadListColumns.CHAPTER_ID + " TEXT,"
                + DownLoadListColumns.CHAPTER_NAME + " TEXT,"
                + DownLoadListColumns.DL_URL + " TEXT,"
                + DownLoadListColumns.FILE_PATH + " TEXT,"
                + DownLoadListColumns.FILE_NAME + " TEXT,"
                + DownLoadListColumns.EXT_NAME + " TEXT,"
                + DownLoadListColumns.STATE + " INTEGER,"
                + DownLoadListColumns.CURRENT_SIZE + " INTEGER DEFAULT 0,"
                + DownLoadListColumns.TOTAL_SIZE + " INTEGER,"
                + DownLoadListColumns.DURATION + " INTEGER,"
                + DownLoadListColumns.LISTEN_POS + " INTEGER DEFAULT 0,"
                + DownLoadListColumns.KBPS + " INTEGER,"
                + DownLoadListColumns.TIME_TAMP + " BIGINT);");
    }

    /**
     * Column names used by createTable.
     */
    public final class DownLoadListColumns implements BaseColumns {
        /**
         * Android's CursorAdapter requires a column named _id, so a query over this table must
         * alias dl_id for it.
         */
        public static final String DL_ID = "dl_id"; //下载ID
        public static final String BOOK_ID = "book_id"; //书ID
        public static final String CHAPTER_ID = "chapter_id"; //章节ID
        public static final String CHAPTER_NAME = "chapter_name"; //章节名
        public static final String DL_URL = "dl_url"; //下载地址
        public static final String FILE_PATH = "file_path"; //本地文件
        public static final String FILE_NAME = "file_name"; //文件名
        public static final String EXT_NAME = "ext_name"; //扩展名
        public static final String STATE = "state"; //状态
        public static final String CURRENT_SIZE = "current_size"; //已下载字节
        public static final String TOTAL_SIZE = "total_size"; //总字节
        public static final String DURATION = "duration"; //时长
        public static final String LISTEN_POS = "listen_pos"; //收听位置
        public static final String KBPS = "kbps"; //码率
        public static final String TIME_TAMP = "time_tamp"; //加入时间
    }
}
