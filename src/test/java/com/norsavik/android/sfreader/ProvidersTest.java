/*
 * Exercises the app's content providers through the same entry points the app uses: User_Dao,
 * CommonAnalysts, BookmarkDBHanlder and a ContentResolver querying the provider URIs. It runs
 * under Robolectric without AppTestBase, so no server starts, and each test begins with a new data
 * folder; the one static that would outlive a test, the bookmark helper, is cleared by hand.
 * single() reads one column of a cursor's first row and closes the cursor, and pref() queries the
 * preferences provider with the key as the selection and the default as the only selection
 * argument.
 */
package com.norsavik.android.sfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelrotra.sfreader.analysis.CommonAnalysts;
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.data.Bookmark;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import logic.bean.UserBean;
import logic.dao.external.User_Dao;

/** The four content providers, reached as the app reaches them: through its DAOs and a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Base URI of the reader provider; a table is addressed by appending its name, as in
     * surfingreader.user.
     */
    private static final String READER = "content://com.norsavik.android.sfreader10000916.PROVIDER_READER/";

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private static String single(Cursor c, String column) {
        try {
            // Returns null for an empty cursor, while a missing column throws instead.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        } finally {
            // Closes even when getColumnIndexOrThrow throws, so a failed lookup leaves no open
            // cursor.
            c.close();
        }
    }

    @Test
    public void readerDatabaseKeepsUsersAndTheLastLogin() {
        User_Dao users = new User_Dao(app);
        users.addUser(10001, "13800000001", "", "123456", "");
        users.addUser(10002, "13800000002", "", "654321", "");
        users.setLastLoginUser(10001);
        // The second last-login call must clear the flag set by the first, which the check of
        // is_last_login "0" for user 10001 confirms.
        users.setLastLoginUser(10002);
        UserBean last = users.getLastLoginUserBean();
        assertEquals("13800000002", last.account);
        assertEquals("654321", last.password);
        assertEquals("0", single(resolver.query(Uri.parse(READER + "surfingreader.user"), null, "userid = ?",
                new String[]{"10001"}, null), "is_last_login"));

        // Deleting the last-login user leaves no last-login user at all rather than falling back
        // to 10001, which itself stays.
        users.delUser(10002);
        assertNull(users.getLastLoginUserBean());
        assertEquals(1, users.getAllUser().size());
    }

    @Test
    public void aVersion7ReaderDatabaseGainsTheSoundReadTableOnUpgrade() {
        // Builds a version-7 file by hand with only a bare user table, so creating the provider
        // has to run its upgrade path.
        File file = app.getDatabasePath("surfingreader.db");
        file.getParentFile().mkdirs();
        // Removes any earlier file so openOrCreateDatabase starts from an empty database.
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE user (userid INTEGER)");
        old.setVersion(7);
        old.close();
        // create() opens the provider against the old version; the soundread insert and query
        // below succeed only if the upgrade made that table.
        SurfingReaderProvider provider = Robolectric.buildContentProvider(SurfingReaderProvider.class).create().get();
        ContentValues v = new ContentValues();
        v.put("bookId", "1001");
        provider.insert(Uri.parse(READER + "surfingreader.soundread"), v);
        assertEquals("1001", single(provider.query(Uri.parse(READER + "surfingreader.soundread"), null, null, null, null), "bookId"));
        // The user table must still answer a query after the upgrade; an exception here would fail
        // the test.
        provider.query(Uri.parse(READER + "surfingreader.user"), null, null, null, null).close();
    }

    @Test
    public void clickStatisticsAreCachedInTheAnalyticsDatabase() {
        CommonAnalysts.sendAnalysts("BookReaderActivity", "SoundSettingPopWindow", "soundSpeed", "20");
        // A null window and an empty element still give a row, whose clickPage then holds only the
        // page name without dashes, as the second row shows.
        CommonAnalysts.sendAnalysts("BookReaderActivity", null, "", "x");
        // Sorted by time so the two rows come back in the order they were sent.
        Cursor c = resolver.query(Uri.parse("content://com.norsavik.android.sfreader10000916.PROVIDER_ANALYTICS/analytics"),
                null, null, null, "time");
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("BookReaderActivity-SoundSettingPopWindow-soundSpeed-20", c.getString(c.getColumnIndexOrThrow("clickPage")));
            c.moveToNext();
            assertEquals("BookReaderActivity", c.getString(c.getColumnIndexOrThrow("clickPage")));
        } finally {
            c.close();
        }
    }

    @Test
    public void userBookmarksAreReachedOneByOneAndDeleted() throws Exception {
        java.lang.reflect.Field helper = BookmarkDBHanlder.class.getDeclaredField("sHelper");
        helper.setAccessible(true);
        helper.set(null, null);   // the last test's database (each test has a new data folder)
        Bookmark b = new Bookmark();
        b.contentID = "1001";
        b.chapterID = "100102";
        b.chapterName = "第二章 山寺";
        b.bookmarkName = "山门";
        b.position = 42;
        // The returned row id addresses this one bookmark through the provider's bookmarks/<id>
        // path.
        long id = BookmarkDBHanlder.addUserBookmark(app, b, "10002");
        Uri one = Uri.parse("content://" + BookmarkProvider.AUTHORITY + "/bookmarks/" + id);
        assertEquals("第二章 山寺", single(resolver.query(one, null, null, null, null), "chapter_name"));
        assertEquals(1, BookmarkDBHanlder.getUserBookmarks(app, "1001", "10002").size());
        // Bookmarks are kept per user: the same content id under user 10001 gives an empty list.
        assertTrue(BookmarkDBHanlder.getUserBookmarks(app, "1001", "10001").isEmpty());

        // Delete returns the number of rows removed: 1 the first time, 0 once the row is gone.
        assertEquals(1, resolver.delete(one, null, null));
        assertEquals(0, resolver.delete(one, null, null));
        assertTrue(BookmarkDBHanlder.getUserBookmarks(app, "1001", "10002").isEmpty());
    }

    /**
     * moveToFirst is asserted here so callers can read column 0 of the returned cursor at once.
     */
    private Cursor pref(int code, String key, String def) {
        Cursor c = resolver.query(SharedPreferencesProvider.getUri(code), null, key, new String[]{def}, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void preferencesKeepEachTypeAndAnswerTheDefaultForAnUnsetKey() {
        // Values are written through update with the key as the selection and the value, as text,
        // in the arguments; the URI code picks the stored type.
        resolver.update(SharedPreferencesProvider.getUri(SharedPreferencesProvider.CODE_INT), null, "font", new String[]{"7"});
        resolver.update(SharedPreferencesProvider.getUri(SharedPreferencesProvider.CODE_STRING), null, "face", new String[]{"宋体"});
        resolver.update(SharedPreferencesProvider.getUri(SharedPreferencesProvider.CODE_FLOAT), null, "space", new String[]{"1.5"});

        assertEquals(7, pref(SharedPreferencesProvider.CODE_INT, "font", "0").getInt(0));
        assertEquals("宋体", pref(SharedPreferencesProvider.CODE_STRING, "face", "").getString(0));
        assertEquals(1.5f, pref(SharedPreferencesProvider.CODE_FLOAT, "space", "1").getFloat(0), 0f);
        // The key was never set, so the long query answers the default 99 passed as its argument.
        assertEquals(99L, pref(SharedPreferencesProvider.CODE_LONG, "unset", "99").getLong(0));
        // With no default argument, an unset string key gives no cursor at all, where pref() would
        // fail its moveToFirst.
        assertNull(resolver.query(SharedPreferencesProvider.getUri(SharedPreferencesProvider.CODE_STRING), null, "unset", null, null));
    }
}
