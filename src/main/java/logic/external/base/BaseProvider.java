/*
 * Routes ContentProvider calls to table objects through one UriMatcher code per path, where the
 * code is the table's index times 100 plus the path's index, and / and % split it back apart.
 * onCreate must run before any other call, because it fills the matcher, the table list and the
 * helper. Reads use getReadableDatabase and writes use getWritableDatabase. insert always notifies
 * observers of the URI, while bulkInsert, update and delete notify only when at least one row
 * changed.
 */
package logic.external.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

import logic.table.BaseTable;

/**
 * A content provider over one SQLite database whose tables are BaseTables. The subclass names the
 * authority and, in customsTable, the database file, its version and its tables; each call is
 * dispatched by URI path (content://authority/path) to the table that configured the path.
 * A new database gets every table; an older one goes through upgrade(), and the tables that
 * upgrade() adds to the config it receives are then created.
 */
public abstract class BaseProvider extends ContentProvider {

    /**
     * Each table may have at most 100 paths; a path index of 100 would give a code that decodes to
     * the next table.
     */
    private static final int PATHS_PER_TABLE = 100;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private List<BaseTable> tables;
    private SQLiteOpenHelper helper;

    protected abstract String getAuthority();

    protected abstract void customsTable(BaseProviderConfig config) throws Exception;

    /**
     * Brings an existing database from oldVersion to newVersion. Tables added to config are created
     * afterwards. Returning false creates every configured table that is missing.
     */
    protected boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion, BaseProviderConfig config) {
        return false;
    }

    @Override
    public boolean onCreate() {
        final BaseProviderConfig config = new BaseProviderConfig();
        try {
            // If customsTable throws, the error is only logged and the provider goes on with
            // whatever the config had collected until then, which may be no tables and a null
            // database name (SQLiteOpenHelper then opens an in-memory database).
            customsTable(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tables = config.getTables();
        String authority = getAuthority();
        for (int t = 0; t < tables.size(); t++) {
            String[] paths = tables.get(t).getPaths();
            for (int p = 0; paths != null && p < paths.length; p++) {
                // Example: the second path (p = 1) of the third table (t = 2) gets code 201;
                // table() reads 201 / 100 = 2 and the table receives 201 % 100 = 1.
                matcher.addURI(authority, paths[p], t * PATHS_PER_TABLE + p);
            }
        }
        // SQLiteOpenHelper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call, so onCreate runs no SQL; the creation and upgrade callbacks
        // below fire at that first call.
        helper = new SQLiteOpenHelper(getContext(), config.getDbName(), null, config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, tables);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A fresh config collects only the tables that upgrade() adds, so the first
                // createTables call builds just those; it carries the database name and the new
                // version for upgrade() to read.
                BaseProviderConfig added = new BaseProviderConfig();
                added.setDdName(config.getDbName());
                added.setDdVersion(newVersion);
                boolean done = upgrade(db, oldVersion, newVersion, added);
                createTables(db, added.getTables());
                // A false result sends the full table list through createTables, the same path a
                // new database takes.
                if (!done) {
                    createTables(db, tables);
                }
            }
        };
        return true;
    }

    private void createTables(SQLiteDatabase db, List<BaseTable> list) {
        Context context = getContext();
        for (BaseTable table : list) {
            // For each table the order is create, then indexes, then triggers, because indexes and
            // triggers refer to a table that must already exist.
            table.createTable(db, context);
            table.addIndex(db, context);
            table.addTrigger(db, context);
        }
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        // UriMatcher.NO_MATCH is -1, so an unconfigured URI fails here with
        // IllegalArgumentException before any table is touched.
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private BaseTable table(int code) {
        return tables.get(code / PATHS_PER_TABLE);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return table(code).getType(code % PATHS_PER_TABLE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor c = table(code).query(helper.getReadableDatabase(), getContext(), code % PATHS_PER_TABLE, uri,
                projection, selection, selectionArgs, sortOrder);
        if (c != null) {
            // Registers the cursor for changes on the same URI that notifyChange later signals, so
            // anyone observing this cursor hears about writes to that URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        Uri result = table(code).insert(helper.getWritableDatabase(), getContext(), code % PATHS_PER_TABLE, uri,
                values == null ? new ContentValues() : values);
        notifyChange(uri);
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int code = match(uri);
        int count = table(code).bulkInsert(helper.getWritableDatabase(), getContext(), code % PATHS_PER_TABLE, uri,
                values);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = table(code).update(helper.getWritableDatabase(), getContext(), code % PATHS_PER_TABLE, uri,
                values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = table(code).delete(helper.getWritableDatabase(), getContext(), code % PATHS_PER_TABLE, uri,
                selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
