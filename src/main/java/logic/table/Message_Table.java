/*
 * Declares the message table, whose columns mirror MessageInfo except booklist, which has no
 * column here. Each row is keyed by _ID, separate from msg_id and msg_view_id. createTable uses IF
 * NOT EXISTS and returns false if execSQL throws.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 消息表，见 Message_Dao。
 */
public class Message_Table extends BaseTable {
    public static final String table = "message";
    private static final String[] path = {"surfingreader.message"};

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
        // read and is_delete default to 0, so a new message is stored unread and not deleted
        // unless the insert sets them. last_msg_time is TEXT, so ordering by it compares strings,
        // not numbers.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + MessageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MessageColumns.MSG_ID + " INTEGER,"
                + MessageColumns.MSG_VIEW_ID + " BIGINT,"
                + MessageColumns.TYPE + " INTEGER,"
                + MessageColumns.TITLE + " TEXT,"
                + MessageColumns.CONTENT + " TEXT,"
                + MessageColumns.SHORT_MSG + " TEXT,"
                + MessageColumns.CONTENT_ID + " BIGINT,"
                + MessageColumns.ADDRESS_URL + " TEXT,"
                + MessageColumns.IMG_URL + " TEXT,"
                + MessageColumns.LAST_MSG_TIME + " TEXT,"
                + MessageColumns.READ + " INTEGER DEFAULT 0,"
                + MessageColumns.IS_DELETE + " INTEGER DEFAULT 0,"
                + MessageColumns.PHONE_NUMBER + " TEXT);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class MessageColumns implements BaseColumns {
        public static final String MSG_ID = "msg_id"; //消息ID
        public static final String MSG_VIEW_ID = "msg_view_id"; //消息查看ID
        public static final String TYPE = "type"; //类型
        public static final String TITLE = "title"; //标题
        public static final String CONTENT = "content"; //内容
        public static final String SHORT_MSG = "short_msg"; //摘要
        public static final String CONTENT_ID = "content_id"; //关联内容ID
        public static final String ADDRESS_URL = "address_url"; //链接
        public static final String IMG_URL = "img_url"; //图片
        public static final String LAST_MSG_TIME = "last_msg_time"; //消息时间
        public static final String READ = "read"; //1 = 已读
        /**
         * The column is is_delete while the MessageInfo field is delete, a reserved SQL word that
         * would need quoting as a column name.
         */
        public static final String IS_DELETE = "is_delete"; //1 = 已删除
        public static final String PHONE_NUMBER = "phone_number"; //用户帐号
    }
}
