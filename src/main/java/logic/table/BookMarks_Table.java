/*
 * Declares one table that holds shelf books, recommended books and bookmarks, so rows are told
 * apart by columns such as style_id and type rather than by separate tables. BaseTable routes the
 * single path here, and its default query, insert, update and delete run against this table
 * unchanged. createTable uses IF NOT EXISTS, so an existing table keeps its old columns, and a
 * column added here would not reach it through this method.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 书架与书签表：书架上的书（style_id 2）、推荐书（type 5）和书签，见 BookMarks_Dao。
 */
public class BookMarks_Table extends BaseTable {
    public static final String table = "bookmarks";
    /**
     * The URI path carries a prefix the table name lacks, so getType answers
     * vnd.android.cursor.dir/surfingreader.bookmarks while SQL goes to bookmarks.
     */
    private static final String[] path = {"surfingreader.bookmarks"};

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
        // Only visible, isOnline, syncStatus, server_id, server_chapterid, startTime and endTime
        // have defaults. An insert that omits them gets 0, except isOnline, which gets 1, and
        // every other omitted column is NULL. chapter_id is TEXT while server_chapterid is BIGINT,
        // so the two chapter ids do not compare directly as stored.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + BookMarksColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + BookMarksColumns.NAME + " TEXT,"
                + BookMarksColumns.TYPE + " INTEGER,"
                + BookMarksColumns.CONTENT_INFO_ID + " TEXT,"
                + BookMarksColumns.CONTENT_INFO_NAME + " TEXT,"
                + BookMarksColumns.CONTENT_INFO_TYPE + " INTEGER,"
                + BookMarksColumns.AUTHOR + " TEXT,"
                + BookMarksColumns.CHAPTER_ID + " TEXT,"
                + BookMarksColumns.CHAPTER_NAME + " TEXT,"
                + BookMarksColumns.WORD_INDEX + " INTEGER,"
                + BookMarksColumns.BOOKMARK_ID_SERVER + " TEXT,"
                + BookMarksColumns.USER_ID + " BIGINT,"
                + BookMarksColumns.CREATE_TIME + " BIGINT,"
                + BookMarksColumns.LOGO_URL + " TEXT,"
                + BookMarksColumns.STYLE_ID + " INTEGER,"
                + BookMarksColumns.PATH + " TEXT,"
                + BookMarksColumns.VISIBLE + " INTEGER DEFAULT 0,"
                + BookMarksColumns.IS_ONLINE + " INTEGER DEFAULT 1,"
                + BookMarksColumns.SYNC_STATUS + " INTEGER DEFAULT 0,"
                + BookMarksColumns.SERVER_ID + " BIGINT DEFAULT 0,"
                + BookMarksColumns.SERVER_CHAPTERID + " BIGINT DEFAULT 0,"
                + BookMarksColumns.START_TIME + " BIGINT DEFAULT 0,"
                + BookMarksColumns.END_TIME + " BIGINT DEFAULT 0);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class BookMarksColumns implements BaseColumns {
        public static final String NAME = "name"; //书签名
        public static final String TYPE = "type"; //书籍状态/书签类型
        /**
         * Stored as TEXT, so it can hold either a server id or a file path.
         */
        public static final String CONTENT_INFO_ID = "content_info_id"; //内容ID（本地书为文件路径）
        public static final String CONTENT_INFO_NAME = "content_info_name"; //书名
        public static final String CONTENT_INFO_TYPE = "content_info_type"; //内容类型
        public static final String AUTHOR = "author"; //作者
        public static final String CHAPTER_ID = "chapter_id"; //章节ID
        public static final String CHAPTER_NAME = "chapter_name"; //章节名
        public static final String WORD_INDEX = "word_index"; //书签位置
        public static final String BOOKMARK_ID_SERVER = "bookmark_id_server"; //服务端书签ID
        public static final String USER_ID = "user_id"; //用户ID
        public static final String CREATE_TIME = "create_time"; //时间（数值排序）
        public static final String LOGO_URL = "logo_url"; //封面
        public static final String STYLE_ID = "style_id"; //2 = 在书架上
        public static final String PATH = "path"; //本地文件路径
        /**
         * Defaults to 0, so a row is visible unless something sets this column.
         */
        public static final String VISIBLE = "visible"; //0 = 可见
        public static final String IS_ONLINE = "isOnline"; //是否在线书
        public static final String SYNC_STATUS = "syncStatus"; //同步状态
        public static final String SERVER_ID = "server_id"; //服务端ID
        public static final String SERVER_CHAPTERID = "server_chapterid"; //服务端章节ID
        public static final String START_TIME = "startTime"; //开始时间
        public static final String END_TIME = "endTime"; //结束时间
    }
}
