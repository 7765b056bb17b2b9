/*
 * Reads and writes rows of the bookmark table for two kinds of bookmark: system bookmarks (type 2)
 * and user bookmarks placed in the reader (type 1). All methods are static and share one DBHelper,
 * which is created lazily. Every read goes through query(), which turns rows into Bookmark
 * objects. Rows are filtered by type and user ID, and user bookmarks are also filtered by book.
 */
package com.quavivex.android.sfreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavik.android.sfreader.BookmarkProvider.BookmarkTableMetaData;
import com.pelrotra.sfreader.utils.Utils;
import com.quavivex.android.sfreader.data.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签表的读写：系统书签（旧版书架记录，type 2）和阅读器里的用户书签（type 1）
 */
public class BookmarkDBHanlder {

	/**
	 * Built on first use from the caller's Context. DBHelper keeps only the application context,
	 * so later calls may pass any Context.
	 */
	private static DBHelper sHelper;

	private static synchronized SQLiteDatabase getDb(Context context) {
		if (sHelper == null) {
			sHelper = new DBHelper(context);
		}
		return sHelper.getWritableDatabase();
	}

	/**
	 * 某用户保存在旧表里的系统书签
	 */
	public static List<Bookmark> getAllOldSystemBookmarks(Context context, String userId) {
		// The type constant is bound as the text "2", and a null userId becomes the text "null".
		return query(context, BookmarkTableMetaData.TYPE + " = ? AND " + BookmarkTableMetaData.USER_ID + " = ?",
				new String[] { String.valueOf(Bookmark.TYPE_SYSTEM), String.valueOf(userId) });
	}

	public static void deleteAllBookSystemBookmark(Context context, String userId) {
		// Removes all of the user's system bookmarks at once, across every book.
		getDb(context).delete(BookmarkTableMetaData.TABLE_NAME, BookmarkTableMetaData.TYPE + " = ? AND " + BookmarkTableMetaData.USER_ID + " = ?",
				new String[] { String.valueOf(Bookmark.TYPE_SYSTEM), String.valueOf(userId) });
	}

	/**
	 * 新建（不保存）一条本地系统书签，待上传（status 2）
	 */
	public static Bookmark newLocalSystemBookmark(String contentId, String bookmarkId, String chapterId, int position, String contentType,
			String contentName, String author, String logoUrl, String seriesId, String seriesName) {
		// Only builds the object and writes nothing to the database. The creation time and the
		// display time are both set to the same current timestamp string.
		Bookmark b = new Bookmark();
		b.contentID = contentId;
		b.bookmarkID = bookmarkId;
		b.chapterID = chapterId;
		b.position = position;
		b.contentType = contentType;
		b.contentName = contentName;
		b.author = author;
		b.logoUrl = logoUrl;
		b.seriesId = seriesId;
		b.seriesName = seriesName;
		b.bookmarkType = Bookmark.TYPE_SYSTEM;
		b.status = 2;
		b.operationType = "1";
		b.addBookmarkTime = Utils.getNowFormattedDateString();
		b.showTime = b.addBookmarkTime;
		return b;
	}

	/**
	 * 保存一条用户书签，返回其 id（写回 bookmarkID）
	 */
	public static long addUserBookmark(Context context, Bookmark b, String userId) {
		// The row always gets TYPE_USER, whatever b.bookmarkType holds, and b.showTime is what
		// goes into the creation-time column.
		ContentValues cv = new ContentValues();
		cv.put(BookmarkTableMetaData.NAME, b.bookmarkName);
		cv.put(BookmarkTableMetaData.TYPE, Bookmark.TYPE_USER);
		cv.put(BookmarkTableMetaData.CONTENT_INFO_ID, b.contentID);
		cv.put(BookmarkTableMetaData.CONTENT_INFO_NAME, b.contentName);
		cv.put(BookmarkTableMetaData.CONTENT_INFO_TYPE, b.contentType);
		cv.put(BookmarkTableMetaData.AUTHOR, b.author);
		cv.put(BookmarkTableMetaData.CHAPTER_ID, b.chapterID);
		cv.put(BookmarkTableMetaData.CHAPTER_NAME, b.chapterName);
		cv.put(BookmarkTableMetaData.WORD_INDEX, b.position);
		cv.put(BookmarkTableMetaData.USER_ID, userId);
		cv.put(BookmarkTableMetaData.CREATE_TIME, b.showTime);
		cv.put(BookmarkTableMetaData.STATUS, b.status);
		cv.put(BookmarkTableMetaData.LOGO_URL, b.logoUrl);
		// insert returns the new row ID, or -1 if it fails. Either way the value is written back
		// as text, so 17 becomes "17".
		long id = getDb(context).insert(BookmarkTableMetaData.TABLE_NAME, null, cv);
		b.bookmarkID = String.valueOf(id);
		return id;
	}

	/**
	 * 某本书的用户书签，新的在前
	 */
	public static List<Bookmark> getUserBookmarks(Context context, String contentId, String userId) {
		return query(context, BookmarkTableMetaData.TYPE + " = ? AND " + BookmarkTableMetaData.CONTENT_INFO_ID + " = ? AND "
				+ BookmarkTableMetaData.USER_ID + " = ?", new String[] { String.valueOf(Bookmark.TYPE_USER), contentId, String.valueOf(userId) });
	}

	public static void deleteBookmark(Context context, String bookmarkId) {
		// Matches on the local _id, which is the value query reports as bookmarkID for user
		// bookmarks.
		getDb(context).delete(BookmarkTableMetaData.TABLE_NAME, BookmarkTableMetaData._ID + " = ?", new String[] { bookmarkId });
	}

	private static List<Bookmark> query(Context context, String where, String[] args) {
		List<Bookmark> list = new ArrayList<Bookmark>();
		// Rows come back in the table's DEFAULT_SORT_ORDER.
		Cursor c = getDb(context).query(BookmarkTableMetaData.TABLE_NAME, null, where, args, null, null, BookmarkTableMetaData.DEFAULT_SORT_ORDER);
		try {
			while (c.moveToNext()) {
				Bookmark b = new Bookmark();
				b.bookmarkType = c.getInt(c.getColumnIndex(BookmarkTableMetaData.TYPE));
				String serverId = c.getString(c.getColumnIndex(BookmarkTableMetaData.BOOKMARK_ID_SERVER));
				// A system bookmark that has a server ID is identified by that ID. Every other row
				// uses its local _id as text.
				b.bookmarkID = b.bookmarkType == Bookmark.TYPE_SYSTEM && serverId != null ? serverId
						: String.valueOf(c.getLong(c.getColumnIndex(BookmarkTableMetaData._ID)));
				b.bookmarkName = c.getString(c.getColumnIndex(BookmarkTableMetaData.NAME));
				b.contentID = c.getString(c.getColumnIndex(BookmarkTableMetaData.CONTENT_INFO_ID));
				b.contentName = c.getString(c.getColumnIndex(BookmarkTableMetaData.CONTENT_INFO_NAME));
				b.contentType = c.getString(c.getColumnIndex(BookmarkTableMetaData.CONTENT_INFO_TYPE));
				b.author = c.getString(c.getColumnIndex(BookmarkTableMetaData.AUTHOR));
				b.chapterID = c.getString(c.getColumnIndex(BookmarkTableMetaData.CHAPTER_ID));
				b.chapterName = c.getString(c.getColumnIndex(BookmarkTableMetaData.CHAPTER_NAME));
				b.position = c.getInt(c.getColumnIndex(BookmarkTableMetaData.WORD_INDEX));
				b.addBookmarkTime = c.getString(c.getColumnIndex(BookmarkTableMetaData.CREATE_TIME));
				// The table stores only one time, so both time fields get the same value.
				b.showTime = b.addBookmarkTime;
				b.status = c.getInt(c.getColumnIndex(BookmarkTableMetaData.STATUS));
				b.logoUrl = c.getString(c.getColumnIndex(BookmarkTableMetaData.LOGO_URL));
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
