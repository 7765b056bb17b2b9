package logic.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One table of a BaseProvider. configPath() lists the URI paths the table answers, e.g.
 * "surfingreader.viewpoint" for content://authority/surfingreader.viewpoint; the provider passes the
 * index of the matched path to each call.
 */
public abstract class BaseTable {

    protected abstract String[] configPath();

    protected abstract String configTableName();

    public final String[] getPaths() {
        return configPath();
    }

    public final String getTableName() {
        return configTableName();
    }

    /** The MIME type of a path: a directory of rows of this table. */
    public String getType(int pathIndex) {
        return "vnd.android.cursor.dir/" + configPath()[pathIndex];
    }

    public abstract boolean createTable(SQLiteDatabase db, Context context);

    public boolean addIndex(SQLiteDatabase db, Context context) {
        return false;
    }

    public boolean addTrigger(SQLiteDatabase db, Context context) {
        return false;
    }

    /*
     * The default CRUD goes straight to this one table, whatever the path index and URI.
     */

    public Cursor query(SQLiteDatabase db, Context context, int pathIndex, Uri url, String[] projectionIn,
                        String selection, String[] selectionArgs, String sortOrder) {
        return db.query(configTableName(), projectionIn, selection, selectionArgs, null, null, sortOrder);
    }

    /** Returns a Uri holding only the new row id, e.g. "42" ("-1" when the insert failed). */
    public Uri insert(SQLiteDatabase db, Context context, int pathIndex, Uri url, ContentValues values) {
        return Uri.parse(String.valueOf(db.insert(configTableName(), null, values)));
    }

    public int update(SQLiteDatabase db, Context context, int pathIndex, Uri url, ContentValues values,
                      String selection, String[] selectionArgs) {
        return db.update(configTableName(), values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, Context context, int pathIndex, Uri url, String selection,
                      String[] selectionArgs) {
        return db.delete(configTableName(), selection, selectionArgs);
    }

    /**
     * Inserts the rows in one transaction through insert(); returns how many got a row id.
     */
    public int bulkInsert(SQLiteDatabase db, Context context, int pathIndex, Uri url, ContentValues[] values) {
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                Uri row = insert(db, context, pathIndex, url, v);
                if (row != null && !"-1".equals(row.getLastPathSegment())) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Runs a CREATE TABLE IF NOT EXISTS statement; false when it fails. */
    protected static boolean execCreate(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
