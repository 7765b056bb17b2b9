/*
 * Declares the table that stores DRM ticket bytes per content id, with an autoincrement _ID key
 * and a single path that BaseTable routes here.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * DRM ticket 数据表，见 Drm_Dao。
 */
public class Drm_Table extends BaseTable {
    public static final String table = "drm_data";
    private static final String[] path = {"surfingreader.drm_data"};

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
        // ticket is a BLOB, so it is written and read as a byte array. content_id has no UNIQUE
        // constraint, so the table itself allows several tickets for one content id.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + DrmColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DrmColumns.CONTENT_ID + " TEXT,"
                + DrmColumns.TICKET + " BLOB);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class DrmColumns implements BaseColumns {
        public static final String CONTENT_ID = "content_id"; //内容ID
        public static final String TICKET = "ticket"; //ticket 数据
    }
}
