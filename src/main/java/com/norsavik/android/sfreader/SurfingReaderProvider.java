/*
 * Sets up the app's SQLite content provider: it names the provider's authority, the database file
 * and schema version, and registers the table classes. BaseProvider calls customsTable to set up
 * the schema and calls upgrade when a device holds an older version. In upgrade, the switch on
 * oldVersion falls through, so each step runs in order from the stored version up to the current
 * one.
 */
package com.norsavik.android.sfreader;

import android.database.sqlite.SQLiteDatabase;

import logic.external.base.BaseProvider;
import logic.external.base.BaseProviderConfig;
import logic.table.BookMarks_Table;
import logic.table.DownLoadBooks_Table;
import logic.table.DownLoadList_Table;
import logic.table.Downloads_Table;
import logic.table.Drm_Table;
import logic.table.Message_Table;
import logic.table.Music_Break_Resume_Table;
import logic.table.ReadTime_Table;
import logic.table.SoundRead_Table;
import logic.table.User_Table;
import logic.util.logutil.LogUtil;

public class SurfingReaderProvider extends BaseProvider {

    @Override
    protected String getAuthority() {
        // The authority must match the one declared for this provider in the manifest, or content
        // URIs built with it will not resolve.
        return "com.norsavik.android.sfreader10000916.PROVIDER_READER";
    }

    @Override
    protected void customsTable(BaseProviderConfig config) throws Exception {
        config.setDdName("surfingreader.db");
        // The version is what upgrade receives as newVersion; raising it without adding a matching
        // case below leaves existing databases without the new schema.
        config.setDdVersion(8);
        // A failing addNewTable skips every registration after it, but the exception is only
        // printed, so the provider still starts with fewer tables.
        try {
            config.addNewTable(BookMarks_Table.class);
            config.addNewTable(Downloads_Table.class);
            config.addNewTable(DownLoadBooks_Table.class);
            config.addNewTable(User_Table.class);
            config.addNewTable(Message_Table.class);
            config.addNewTable(Drm_Table.class);
            config.addNewTable(ReadTime_Table.class);
            config.addNewTable(DownLoadList_Table.class);
            config.addNewTable(Music_Break_Resume_Table.class);
            config.addNewTable(SoundRead_Table.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion, BaseProviderConfig
            config) {
        LogUtil.d("upgrade", "db version" + db.getVersion() + "|| oldV:" + oldVersion + "|| newV:" +
                newVersion);

        // 各版本依次向下执行，直到最新版本
        try {
            // No case has a break, so each matched case falls into every later one. For example,
            // oldVersion 4 runs update4, then update5, then adds the DownLoadList and SoundRead
            // tables. An oldVersion with no label, such as 8, goes straight to default and changes
            // nothing.
            switch (oldVersion) {
                case 1:
                    config.addNewTable(Message_Table.class);
                    config.addNewTable(Drm_Table.class);
                    config.addNewTable(ReadTime_Table.class);
                case 3:
                    update3(db);
                case 4:
                    update4(db);
                case 5:
                    update5(db);
                case 6:
                    config.addNewTable(DownLoadList_Table.class);
                case 7:
                    config.addNewTable(SoundRead_Table.class);
                default:
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Returns true even when a table class could not be created, because those exceptions are
        // caught above.
        return true;
    }


    //增加字段
    private void update3(SQLiteDatabase db) {

                // Each ALTER TABLE adds one column, and its DEFAULT fills rows already in
                // bookmarks, so old bookmarks read as isOnline 1 with zero sync and server values.
                db.execSQL("ALTER TABLE bookmarks ADD COLUMN isOnline INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE bookmarks ADD COLUMN syncStatus INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE bookmarks ADD COLUMN server_id BIGINT DEFAULT 0");
                db.execSQL("ALTER TABLE bookmarks ADD COLUMN server_chapterid BIGINT DEFAULT 0");
                db.execSQL("ALTER TABLE bookmarks ADD COLUMN startTime BIGINT DEFAULT 0");
                db.execSQL("ALTER TABLE bookmarks ADD COLUMN endTime BIGINT DEFAULT 0");

    }

    private void update4(SQLiteDatabase db) {

                // The new status column has no default, so existing readtime rows hold NULL there.
                db.execSQL("ALTER TABLE readtime ADD COLUMN status TEXT");

    }

    private void update5(SQLiteDatabase db) {
        // Existing user rows get a NULL login_token until it is written.
        db.execSQL("ALTER TABLE user ADD COLUMN login_token TEXT");
    }

}
