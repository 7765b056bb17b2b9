/*
 * Stores bookshelf items for the reader in one SQLite table and maps each row to and from
 * ShelfManager.ShelfItemInfo. Callers share one helper from getInstance; the public methods read a
 * user's items together with the guest user '00000', upsert by contentID plus userId, move guest
 * rows, or delete. Reads go through innerQueryRecordList, which turns each cursor row into an
 * object via cursorToShelfItemInfo, while every write builds its full column set with
 * infoToContentValues. queryRecordsByUser, updateRecord and updateGuestId serialize on the
 * ShelfDB.class lock. SQL errors are printed and swallowed, so callers see -1, 0 or a possibly
 * partial list rather than an exception.
 */
package com.pelrotra.sfreader.shelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.norsavik.android.sfreader.ZQReaderApp;
import com.pelrotra.sfreader.shelf.ShelfManager.ShelfItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架记录数据库表
 */
public class ShelfDB extends SQLiteOpenHelper
{

    /**本地收藏内容列表*/
    private static final String TABLE_COLLECTIONS = "zqcollections";
    /**建表*/
    private static final String CREATE_TABLE_COLLECTIONS = "CREATE TABLE IF NOT EXISTS " + TABLE_COLLECTIONS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                                                                 + "contentID TEXT,"
                                                                 + "contentName TEXT,"
                                                                 + "smallLogo TEXT,"
                                                                 + "bookmarkID TEXT,"
                                                                 + "chapterID TEXT,"
                                                                 + "chapterName TEXT,"
                                                                 + "authorName TEXT,"
                                                                 + "addBookmarkTime TEXT,"
                                                                 + "userId TEXT,"
                                                                 + "position INTEGER,"
                                                                 + "contentType TEXT,"
                                                                 + "itemPositionInContainer INTEGER,"
                                                                 + "itemType INTEGER,"
                                                                 + "itemInWhichFolder TEXT,"
                                                                 + "currentChapter TEXT,"
                                                                 + "updateTime TEXT,"
                                                                 + "seriesId TEXT,"
                                                                 + "seriesName TEXT,"
                                                                 + "itemHidden INTEGER,"
                                                                 + "itemNeedUploadToServer INTEGER,"
                                                                 + "excludeFromRecent INTEGER,"
                                                                 + "bookType INTEGER,"
                                                                 + "bookStatus INTEGER,"
                                                                 + "lastTime INTEGER);";
    
    /**
     * Each name must match a column in CREATE_TABLE_COLLECTIONS, because cursorToShelfItemInfo
     * looks columns up with getColumnIndexOrThrow, which throws IllegalArgumentException for an
     * unknown name.
     */
    private static final String COLUMN_SMALL_LOGO = "smallLogo";
    private static final String COLUMN_CONTENT_NAME = "contentName";
    private static final String COLUMN_CONTENT_ID = "contentID";
    private static final String COLUMN_BOOKMARK_ID = "bookmarkID";
    private static final String COLUMN_CHAPTER_ID = "chapterID";
    private static final String COLUMN_CHAPTER_NAME = "chapterName";
    private static final String COLUMN_AUTHOR_NAME = "authorName";
    private static final String COLUMN_ADD_BOOKMARK_TIME = "addBookmarkTime";
    private static final String COLUMN_USER_ID = "userId";
    private static final String COLUMN_POSITION = "position";
    private static final String COLUMN_CONTENT_TYPE = "contentType";
    private static final String COLUMN_ITEM_POSITION_IN_CONTAINER = "itemPositionInContainer";
    private static final String COLUMN_ITEM_TYPE = "itemType";
    private static final String COLUMN_ITEM_IN_WHICH_FOLDER = "itemInWhichFolder";
    private static final String COLUMN_CURRENT_CHAPTER = "currentChapter";
    private static final String COLUMN_UPDATE_TIME = "updateTime";
    private static final String COLUMN_SERIES_ID = "seriesId";
    private static final String COLUNM_SERIES_NAME = "seriesName";
    private static final String COLUMN_ITEM_HIDDEN = "itemHidden";
    private static final String COLUMN_ITEM_NEED_UPLOAD_TO_SERVER = "itemNeedUploadToServer";
    private static final String COLUMN_ITEM_EXCLUDE_FROM_RECENT = "excludeFromRecent";
    private static final String COLUMN_BOOK_TYPE = "bookType";
    private static final String COLUMN_BOOK_STATUS = "bookStatus";
    private static final String COLUMN_LAST_TIME = "lastTime";
    /**
     * Created lazily by getInstance and shared by every caller, so all of them use the same
     * SQLiteOpenHelper and the same open database.
     */
    private static ShelfDB sInstance;
    
    /**
     * The first null check skips the lock once the helper exists. The second check, made inside
     * the lock, ensures that two threads racing past the first check still create only one helper,
     * for the file "zq_shelf.db" at schema version 2.
     */
    public static ShelfDB getInstance()
    {
        if (sInstance == null)
        {
            synchronized (ShelfDB.class)
            {
                if (sInstance == null)
                {
                    sInstance = new ShelfDB("zq_shelf.db", null, 2);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Private, so getInstance is the only way to get a helper; the context passed to
     * SQLiteOpenHelper is the one returned by ZQReaderApp.getInstance().
     */
    private ShelfDB(String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(ZQReaderApp.getInstance(), name, factory, version);

    }
    
    /**
     * SQLiteOpenHelper calls this only when the database file is first created. If execSQL fails,
     * the error is just printed, so the table may be absent and later queries fail with
     * SQLException, which the callers catch.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        try
        {
            sqLiteDatabase.execSQL(CREATE_TABLE_COLLECTIONS);
        }
        catch (SQLException se)
        {
            se.printStackTrace();
        }
    }
    
    /**
     * Empty, so opening a file with an older version number keeps its existing table unchanged. A
     * column that this class expects but the table lacks shows up later as
     * IllegalArgumentException while reading rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }
    
    /**按userid读取全部记录（含游客00000的记录）*/
    public List<ShelfManager.ShelfItemInfo> queryRecordsByUser(String userId)
    {
        // Uses the same class lock as updateRecord and updateGuestId, so this read cannot
        // interleave with an update's check-then-write sequence.
        synchronized (ShelfDB.class)
        {
             // sqlEscapeString wraps the id in single quotes and doubles any quote inside it. For
             // example, "123" gives userId in ('123','00000'). A null userId becomes the text
             // 'null' through String.valueOf. Rows stored with a NULL userId never match IN, so
             // they are not returned.
             ArrayList<ShelfManager.ShelfItemInfo> result = innerQueryRecordList(COLUMN_USER_ID + " in " + "(" + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + "," + "'00000'" + ")");
             return result;
        }
    }
    
    /**内部用，外部不可调*/
    private ArrayList<ShelfManager.ShelfItemInfo> innerQueryRecordList(String params)
    {
        // params is a raw WHERE clause with no bound arguments, so callers must escape every value
        // themselves. This method takes no lock of its own and relies on the caller holding
        // ShelfDB.class.
        Cursor c = null;
        ArrayList<ShelfManager.ShelfItemInfo> list = new ArrayList<ShelfManager.ShelfItemInfo>();
        try
        {
            SQLiteDatabase database = getWritableDatabase();
            // A null column list selects every column, and the null orderBy leaves the row order
            // up to SQLite.
            c = database.query(TABLE_COLLECTIONS, null, params, null, null, null, null, null);

            if (c == null) return list;
            // On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                ShelfManager.ShelfItemInfo item = cursorToShelfItemInfo(c);
                if (item != null)
                {
                    list.add(item);
                }
                c.moveToNext();
            }
        }
        catch (SQLException se)
        {
            // The rows converted before the failure stay in list and are returned.
            se.printStackTrace();
            // 出异常，返回已读取到的list
        }
        catch (IllegalArgumentException iae)
        {
            // 字段不存在
            iae.printStackTrace();
        }
        finally
        {
            // Runs on every exit path, including the early return when the cursor is null, so no
            // cursor is left open.
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
        return list;
    }
    
    /**封装shelfiteminfo*/
    private ShelfManager.ShelfItemInfo cursorToShelfItemInfo(Cursor c) throws IllegalArgumentException
    {
        // Reads each field by column name rather than by position, so the column order of the
        // table does not matter. Empty or NULL bookmarkID, chapterID and currentChapter values are
        // replaced with "-1", so callers get a marker string instead of null or "".
        ShelfItemInfo info = new ShelfItemInfo();
        info.contentInfo.addBookmarkTime = c.getString(c.getColumnIndexOrThrow(COLUMN_ADD_BOOKMARK_TIME));
        info.contentInfo.authorName = c.getString(c.getColumnIndexOrThrow(COLUMN_AUTHOR_NAME));
        info.contentInfo.bookmarkID = c.getString(c.getColumnIndexOrThrow(COLUMN_BOOKMARK_ID));
        if (TextUtils.isEmpty(info.contentInfo.bookmarkID))
        {
            info.contentInfo.bookmarkID = "-1";
        }
        info.contentInfo.chapterID = c.getString(c.getColumnIndexOrThrow(COLUMN_CHAPTER_ID));
        if (TextUtils.isEmpty(info.contentInfo.chapterID))
        {
            info.contentInfo.chapterID = "-1";
        }
        info.contentInfo.logoUrl = c.getString(c.getColumnIndexOrThrow(COLUMN_SMALL_LOGO));
        info.contentInfo.chapterName = c.getString(c.getColumnIndexOrThrow(COLUMN_CHAPTER_NAME));
        info.contentInfo.contentID = c.getString(c.getColumnIndexOrThrow(COLUMN_CONTENT_ID));
        info.contentInfo.contentName = c.getString(c.getColumnIndexOrThrow(COLUMN_CONTENT_NAME));
        info.contentInfo.contentType = c.getString(c.getColumnIndexOrThrow(COLUMN_CONTENT_TYPE));
        info.itemInWhichFolder = c.getString(c.getColumnIndexOrThrow(COLUMN_ITEM_IN_WHICH_FOLDER));
        info.itemPositionInContainer = c.getInt(c.getColumnIndexOrThrow(COLUMN_ITEM_POSITION_IN_CONTAINER));
        info.itemType = c.getInt(c.getColumnIndexOrThrow(COLUMN_ITEM_TYPE));
        info.contentInfo.position = c.getInt(c.getColumnIndexOrThrow(COLUMN_POSITION));
        info.contentInfo.userId = c.getString(c.getColumnIndexOrThrow(COLUMN_USER_ID));
        // The flag columns hold the 1 or 0 written by infoToContentValues, and any value above 0
        // reads back as true.
        info.itemHidden = c.getInt(c.getColumnIndexOrThrow(COLUMN_ITEM_HIDDEN)) > 0;
        info.itemNeedUploadToServer = c.getInt(c.getColumnIndexOrThrow(COLUMN_ITEM_NEED_UPLOAD_TO_SERVER)) > 0;
        info.itemExcludeFromRecent = c.getInt(c.getColumnIndexOrThrow(COLUMN_ITEM_EXCLUDE_FROM_RECENT)) > 0;
        info.contentInfo.currentChapter = c.getString(c.getColumnIndexOrThrow(COLUMN_CURRENT_CHAPTER));
        if (TextUtils.isEmpty(info.contentInfo.currentChapter))
        {
            info.contentInfo.currentChapter = "-1";
        }
        info.contentInfo.updateTime = c.getString(c.getColumnIndexOrThrow(COLUMN_UPDATE_TIME));
        info.contentInfo.seriesId = c.getString(c.getColumnIndexOrThrow(COLUMN_SERIES_ID));
        info.contentInfo.seriesName = c.getString(c.getColumnIndexOrThrow(COLUNM_SERIES_NAME));
        info.contentInfo.bookType = c.getInt(c.getColumnIndexOrThrow(COLUMN_BOOK_TYPE));
        info.contentInfo.bookStatus = c.getInt(c.getColumnIndexOrThrow(COLUMN_BOOK_STATUS));
        // Read with getLong because lastTime is kept as a long in the object, and an SQLite
        // INTEGER column can hold 64-bit values.
        info.contentInfo.lastTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_LAST_TIME));
        return info;
    }
    
    /**按contentid和userid更新记录，不存在则插入*/
    public long updateRecord(ShelfItemInfo info)
    {
        // Upserts by the pair contentID plus userId. It returns the number of rows changed on the
        // update path, the new rowid on the insert path, or -1 when info is null or the database
        // cannot be used. The table has no unique constraint on that pair, so if two rows already
        // share it, the update rewrites both and returns 2.
        synchronized (ShelfDB.class)
        {
            long ret = -1;
            if (info == null) return ret;
            try
            {
                SQLiteDatabase sqldb = getWritableDatabase();
                if (sqldb == null) return ret;
                // The lookup uses the same WHERE clause as the update below. A null contentID or
                // userId becomes the literal 'null' through String.valueOf.
                ArrayList<ShelfItemInfo> list = innerQueryRecordList(COLUMN_CONTENT_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(info.contentInfo.contentID)) + " AND "
                        + COLUMN_USER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(info.contentInfo.userId)));
                // If the lookup itself fails, innerQueryRecordList returns an empty list, and this
                // branch falls through to inserting a new row.
                if (list != null && list.size() != 0)
                {
                    ContentValues values = infoToContentValues(info);
                    ret = sqldb.update(TABLE_COLLECTIONS,
                                values,
                                COLUMN_CONTENT_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(info.contentInfo.contentID)) + " AND "
                                        + COLUMN_USER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(info.contentInfo.userId)),
                                null);
                }
                else
                {
                    // 如果找不到就插入一条
                    ret = insertRecord(info);
                }
            }
            catch (SQLiteException e)
            {
                e.printStackTrace();
            }
            return ret;
        }
    }
    
    /**更新游客(00000)名下对应contentid的记录*/
    public long updateGuestId(ShelfItemInfo info)
    {
        // Overwrites every column of the guest's row for info's contentID, including userId. So if
        // info carries a real userId, the guest row is reassigned to that user. It returns the
        // count of rows changed, which is 0 when the guest has no such row, and it never inserts.
        synchronized (ShelfDB.class)
        {
            long ret = -1;
            if (info == null) return ret;
            try
            {
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                if (sqLiteDatabase == null) return ret;

                // An empty userId in info is written as NULL. A row changed this way no longer
                // matches '00000' or any user in later queries.
                ContentValues values = infoToContentValues(info);

                ret = sqLiteDatabase.update(
                            TABLE_COLLECTIONS,
                            values,
                            COLUMN_CONTENT_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(info.contentInfo.contentID)) + " AND "
                                    + COLUMN_USER_ID + " = " + DatabaseUtils.sqlEscapeString("00000"),
                            null);
            }
            catch (SQLiteException e)
            {
                e.printStackTrace();
            }
            return ret;
        }
    }
    
    /**插入单本书*/
    private long insertRecord(ShelfItemInfo info)
    {
        // Returns the new rowid, or -1 when SQLiteDatabase.insert fails or the database is
        // unavailable. It is reached only from updateRecord, inside its lock.
        long ret = -1;
        try
        {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            if (sqLiteDatabase == null) return ret;
            ContentValues values = infoToContentValues(info);
            ret = sqLiteDatabase.insert(TABLE_COLLECTIONS, null, values);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Puts every column except _ID, so any update built from this map replaces all stored fields
     * with info's values, and SQLite assigns _ID on insert. Booleans are stored as 1 or 0, which
     * matches the "> 0" test in cursorToShelfItemInfo.
     */
    private ContentValues infoToContentValues(ShelfItemInfo info)
    {
        ContentValues values = new ContentValues();
        // An empty or null userId is stored as SQL NULL rather than "". Equality and IN
        // comparisons are never true for NULL, so queries keyed on userId skip such a row.
        if (TextUtils.isEmpty(info.contentInfo.userId))
        {
            values.put(COLUMN_USER_ID, (String)null);
        }
        else
        {
            values.put(COLUMN_USER_ID, info.contentInfo.userId);
        }
        values.put(COLUMN_ADD_BOOKMARK_TIME, info.contentInfo.addBookmarkTime);
        values.put(COLUMN_AUTHOR_NAME, info.contentInfo.authorName);
        values.put(COLUMN_BOOKMARK_ID, info.contentInfo.bookmarkID);
        values.put(COLUMN_CHAPTER_ID, info.contentInfo.chapterID);
        values.put(COLUMN_CHAPTER_NAME, info.contentInfo.chapterName);
        values.put(COLUMN_CONTENT_ID, info.contentInfo.contentID);
        values.put(COLUMN_CONTENT_NAME, info.contentInfo.contentName);
        values.put(COLUMN_CONTENT_TYPE, info.contentInfo.contentType);
        values.put(COLUMN_ITEM_IN_WHICH_FOLDER, info.itemInWhichFolder);
        values.put(COLUMN_ITEM_POSITION_IN_CONTAINER, info.itemPositionInContainer);
        values.put(COLUMN_ITEM_TYPE, info.itemType);
        values.put(COLUMN_POSITION, info.contentInfo.position);
        values.put(COLUMN_SMALL_LOGO, info.contentInfo.logoUrl);
        values.put(COLUMN_ITEM_HIDDEN, info.itemHidden ? 1 : 0);
        values.put(COLUMN_ITEM_NEED_UPLOAD_TO_SERVER, info.itemNeedUploadToServer ? 1 : 0);
        values.put(COLUMN_ITEM_EXCLUDE_FROM_RECENT, info.itemExcludeFromRecent ? 1 : 0);
        values.put(COLUMN_CURRENT_CHAPTER, info.contentInfo.currentChapter);
        values.put(COLUMN_UPDATE_TIME, info.contentInfo.updateTime);
        values.put(COLUMN_SERIES_ID, info.contentInfo.seriesId);
        values.put(COLUNM_SERIES_NAME, info.contentInfo.seriesName);
        values.put(COLUMN_BOOK_TYPE, info.contentInfo.bookType);
        values.put(COLUMN_BOOK_STATUS, info.contentInfo.bookStatus);
        values.put(COLUMN_LAST_TIME, info.contentInfo.lastTime);
        return values;
    }
    
    /**删除单本书*/
    public void deleteRecord(String contentid, String userid)
    {
        // Deletes every row matching the contentID and userId pair, whether there are several or
        // none. The deleted count is discarded, and failures are only printed.
        try
        {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            if (sqLiteDatabase != null)
            {
                sqLiteDatabase.delete(TABLE_COLLECTIONS, COLUMN_CONTENT_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(contentid)) + " AND " + COLUMN_USER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(userid)), null);
            }
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

    }
}
