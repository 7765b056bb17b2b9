/*
 * Declares the reading-time table, whose columns match the fields of ReadRecordBean, with the
 * bean's contentId stored as bookid. Each row also keeps the bean's status text.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 阅读时长记录表，见 ReadTime_Dao。
 */
public class ReadTime_Table extends BaseTable {
    public static final String table = "readtime";
    private static final String[] path = {"surfingreader.readtime"};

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
        // enterpriseId is INTEGER and chapterid, startTime and timeLength are BIGINT, but SQLite
        // stores all of them as 64-bit integers. bookid is TEXT, matching the String contentId. No
        // column has a default, so omitted values are stored as NULL.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + ReadTimeColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ReadTimeColumns.ENTERPRISEID + " INTEGER,"
                + ReadTimeColumns.ACCOUNT + " TEXT,"
                + ReadTimeColumns.BOOKID + " TEXT,"
                + ReadTimeColumns.BOOKNAME + " TEXT,"
                + ReadTimeColumns.CHAPTERID + " BIGINT,"
                + ReadTimeColumns.CHAPTERNAME + " TEXT,"
                + ReadTimeColumns.STARTTIME + " BIGINT,"
                + ReadTimeColumns.TIMELENGTH + " BIGINT,"
                + ReadTimeColumns.STATUS + " TEXT);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class ReadTimeColumns implements BaseColumns {
        public static final String ENTERPRISEID = "enterpriseId"; //企业ID
        public static final String ACCOUNT = "account"; //用户帐号
        public static final String BOOKID = "bookid"; //书ID
        public static final String BOOKNAME = "bookName"; //书名
        public static final String CHAPTERID = "chapterid"; //章节ID
        public static final String CHAPTERNAME = "chaptername"; //章节名
        public static final String STARTTIME = "startTime"; //开始时间
        public static final String TIMELENGTH = "timeLength"; //时长
        public static final String STATUS = "status"; //状态
    }
}
