/*
 * Defines the SQLite table for sound-reading records. The BaseTable hooks configPath and
 * configTableName hand the path array and table name to the base class. createTable builds the
 * schema through execCreate from the SoundReadColumns names, and the IF NOT EXISTS clause makes
 * the statement a no-op when the table already exists.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 有声阅读记录表，见 SoundRead_Dao。
 */
public class SoundRead_Table extends BaseTable {
    public static final String table = "soundread";
    /**
     * Returned as is by configPath, so the same array object is handed out on every call.
     */
    private static final String[] path = {"surfingreader.soundread"};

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
        // _ID uses INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids and does
        // not reuse deleted ones. chapterId, startTime and timeLength are BIGINT, while bookId
        // stays TEXT.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + SoundReadColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SoundReadColumns.ENTERPRISEID + " INTEGER,"
                + SoundReadColumns.ACCOUNT + " TEXT,"
                + SoundReadColumns.BOOKID + " TEXT,"
                + SoundReadColumns.BOOKNAME + " TEXT,"
                + SoundReadColumns.CHAPTERID + " BIGINT,"
                + SoundReadColumns.CHAPTERNAME + " TEXT,"
                + SoundReadColumns.STARTTIME + " BIGINT,"
                + SoundReadColumns.TIMELENGTH + " BIGINT,"
                + SoundReadColumns.STATUS + " TEXT);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class SoundReadColumns implements BaseColumns {
        public static final String ENTERPRISEID = "enterpriseId"; //企业ID
        public static final String ACCOUNT = "account"; //用户帐号
        public static final String BOOKID = "bookId"; //书ID
        public static final String BOOKNAME = "bookName"; //书名
        public static final String CHAPTERID = "chapterId"; //章节ID
        public static final String CHAPTERNAME = "chapterName"; //章节名
        public static final String STARTTIME = "startTime"; //开始时间
        public static final String TIMELENGTH = "timeLength"; //时长
        public static final String STATUS = "status"; //状态
    }
}
