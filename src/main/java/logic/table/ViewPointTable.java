/*
 * Defines the "viewpoint" table and plugs it into the BaseTable framework through configPath and
 * configTableName. The table records entries per account with an enterprise id, a start time, a
 * duration and an action name. createTable builds the schema. delete, insert, query and update
 * pass their arguments straight to SQLiteDatabase with the fixed table name, and ignore the path
 * index, Uri and Context they are given.
 */
package logic.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class ViewPointTable extends BaseTable {
    public static final String table = "viewpoint";
    private static final String[] path = {"surfingreader.viewpoint"};

    @Override
    protected String[] configPath() {
        return path;
    }

    @Override
    protected String configTableName() {
        return table;
    }

    @Override
    public String getType(int pathIndex) {
        return null;
    }

    /**
     * The table gets no indexes or triggers; both hooks report false without touching db.
     */
    @Override
    public boolean addIndex(SQLiteDatabase db, Context context) {
        return false;
    }

    @Override
    public boolean addTrigger(SQLiteDatabase db, Context context) {
        return false;
    }

    @Override
    public boolean createTable(SQLiteDatabase db, Context context) {
        // result stays false if execSQL throws, because the exception is swallowed; IF NOT EXISTS
        // makes a call on an already existing table succeed and return true.
        boolean result = false;
        try {
            StringBuilder createSql = new StringBuilder();
            createSql.append("CREATE TABLE IF NOT EXISTS " + table + "(");
            // _ID comes from BaseColumns, so the key column is named "_id", the name Android
            // cursor adapters expect.
            createSql.append(ViewPointColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            createSql.append(ViewPointColumns.ENTERPRISEID + " INTEGER,");
            createSql.append(ViewPointColumns.ACCOUNT + " TEXT,");
            // BIGINT gets INTEGER affinity in SQLite, so startTime holds a 64-bit integer value.
            createSql.append(ViewPointColumns.STARTTIME + " BIGINT,");
            createSql.append(ViewPointColumns.TIMELENGTH + " INTEGER,");
            createSql.append(ViewPointColumns.ACTIONNAME + " TEXT");
            createSql.append(");");
            String str = createSql.toString();
            db.execSQL(str);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }


    @Override
    public int delete(SQLiteDatabase db, Context context, int pathIndex, Uri url, String selection, String[] selectionArgs) {
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public Uri insert(SQLiteDatabase db, Context context, int pathIndex, Uri url, ContentValues values) {
        // The returned Uri is only the new row id as text, for example "7", or "-1" when
        // SQLiteDatabase.insert fails, so callers must parse it rather than resolve it as a
        // content Uri.
        return Uri.parse(String.valueOf(db.insert(table, null, values)));
    }

    @Override
    public Cursor query(SQLiteDatabase db, Context context, int pathIndex, Uri url, String[] projectionIn,
                        String selection, String[] selectionArgs, String sortOrder) {
        // No GROUP BY or HAVING clause is applied; selection, arguments and sortOrder pass through
        // unchanged.
        return db.query(table, projectionIn, selection, selectionArgs, null,
                null, sortOrder);
    }

    @Override
    public int update(SQLiteDatabase db, Context context, int pathIndex, Uri url, ContentValues values,
                      String selection, String[] selectionArgs) {
        return db.update(table, values, selection, selectionArgs);
    }

    /**
     * Column-name constants used by createTable and by callers building ContentValues or
     * selections; _ID is inherited from BaseColumns.
     */
    public final class ViewPointColumns implements BaseColumns {

        public static final String ENTERPRISEID = "enterpriseId"; //ID
        public static final String ACCOUNT = "account"; //用户ID
        public static final String STARTTIME = "startTime"; //开始时间

        public static final String TIMELENGTH = "timeLength"; //时长
        public static final String ACTIONNAME = "actionName"; //行为名

    }

}
