/*
 * Defines the analytics table and the one URI path it answers; the provider routes calls through
 * configPath and configTableName. createTable uses CREATE TABLE IF NOT EXISTS, so running it again
 * leaves an existing table untouched.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 统计缓存表（AnalyticsProvider，content://…PROVIDER_ANALYTICS/analytics）：每行一次点击统计。
 */
public class AnalyticsTable extends BaseTable {
    public static final String table = "analytics";
    /**
     * Index 0 of this array is the path index the provider passes in.
     */
    private static final String[] path = {"analytics"};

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
        // _ID uses AUTOINCREMENT, so row ids are not reused after deletes; time is a BIGINT and
        // holds a 64-bit value.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + AnalyticsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AnalyticsColumns.CLICK_PAGE + " TEXT,"
                + AnalyticsColumns.TIME + " BIGINT);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class AnalyticsColumns implements BaseColumns {
        public static final String CLICK_PAGE = "clickPage"; //统计标签，如 mainPage-openFolder
        public static final String TIME = "time"; //记录时间
    }
}
