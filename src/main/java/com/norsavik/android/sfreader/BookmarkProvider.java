/*
 * Exposes a SQLite bookmarks table, opened through DBHelper, as a content provider. URIs match
 * "bookmarks" for the whole table and "bookmarks/#" for one row by id; any other URI is rejected.
 * Queries default to newest id first and accept an optional limit parameter, and every write
 * notifies observers of the affected URI. Query, update and delete turn errors into null or 0,
 * while insert raises SQLException. The CREATE and ALTER statements are kept as public constants
 * beside the metadata class.
 */
package com.norsavik.android.sfreader;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.quavivex.android.sfreader.dao.DBHelper;
import com.quavivex.android.util.LogUtil;

public class BookmarkProvider extends ContentProvider {
	public static final String AUTHORITY = "com.norsavik.android.sfreader10000916.BookmarkProvider";

	/**
	 * Ids, type, chapter id, word index and status are INTEGER, content_info_type is VARCHAR(2)
	 * and the rest are VARCHAR(50); _id autoincrements, so inserted rows get ids above 0.
	 */
	public static final String CREATE_TABLE_BOOKMARK = "create table "
			+ BookmarkTableMetaData.TABLE_NAME
			+ " ("
			+ BaseColumns._ID
			+ " integer primary key autoincrement, "
			+ BookmarkTableMetaData.NAME
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.TYPE
			+ " INTEGER, "
			+ BookmarkTableMetaData.CONTENT_INFO_ID
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.CONTENT_INFO_NAME
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.CONTENT_INFO_TYPE
			+ " VARCHAR(2), "
			+ BookmarkTableMetaData.AUTHOR
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.CHAPTER_ID
			+ " INTEGER, "
			+ BookmarkTableMetaData.CHAPTER_NAME
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.WORD_INDEX
			+ " INTEGER, "
			+ BookmarkTableMetaData.BOOKMARK_ID_SERVER
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.USER_ID
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.CREATE_TIME
			+ " VARCHAR(50), "
			+ BookmarkTableMetaData.STATUS
			+ " INTEGER, "
			+ BookmarkTableMetaData.LOGO_URL + " VARCHAR(50) );";
	
	/**
	 * Adds logo_url with a null default to a table that was created without that column.
	 */
	public static final String ALTER_TABLE_BOOKMARK = "alter table " + BookmarkTableMetaData.TABLE_NAME + " ADD COLUMN " + BookmarkTableMetaData.LOGO_URL + " VARCHAR(50) DEFAULT null";
	/*
	 * ContentProvider methods
	 */
	private DBHelper mOpenHelper;

	@Override
	public boolean onCreate() {

		// Only builds the helper; the database is opened when each operation calls
		// getReadableDatabase or getWritableDatabase.
		mOpenHelper = new DBHelper(getContext());
		
		LogUtil.v("Download Provider", "onCreate");

		return true;
	}

	public String getType(Uri uri) {
		String ret = null;
		// The collection URI maps to the dir type and the single-row URI to the item type; any
		// other URI throws.
		switch (sUriMatcher.match(uri)) {
		case INCOMING_BOOKMARK_COLLECTION_URI_INDICATOR:

			ret = BookmarkTableMetaData.CONTENT_TYPE;
			break;
		case INCOMING_SINGLE_BOOKMARK_URI_INDICATOR:

			ret = BookmarkTableMetaData.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ret;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// An optional ?limit=N on the URI becomes the LIMIT clause; without it the result has no
		// limit.
		final String limit = uri.getQueryParameter("limit");

		switch (sUriMatcher.match(uri)) {
		case INCOMING_BOOKMARK_COLLECTION_URI_INDICATOR:
			qb.setTables(BookmarkTableMetaData.TABLE_NAME);

			break;

		case INCOMING_SINGLE_BOOKMARK_URI_INDICATOR:
			qb.setTables(BookmarkTableMetaData.TABLE_NAME);
			// For bookmarks/5, path segment 1 is "5", giving WHERE _id=5, which is ANDed with any
			// caller selection.
			qb.appendWhere(BookmarkTableMetaData._ID + "="
					+ uri.getPathSegments().get(1));
			break;

		default:

			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;

		// A null or empty sort order falls back to _id DESC, so the most recently inserted rows
		// come first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = BookmarkTableMetaData.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			ret = qb.query(db, projection, selection, selectionArgs, null, null,
					orderBy, limit);
			// Lets this cursor pick up the notifyChange calls made by insert, update and delete.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			// Any database error yields null instead of an exception, so callers must check for
			// null.
			ret = null;
		}

		return ret;
	}

	/**
	 * Inserts one row at a time with no transaction; each insert notifies its own row URI and a
	 * final notification goes to the given URI. Returns the input count, not the rows stored; a
	 * failed insert throws and stops the loop, leaving earlier rows in place.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int numValues = values.length;
		for (int i = 0; i < numValues; i++) {
			insert(uri, values[i]);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return numValues;
	}

	private Uri doInsert(Uri uri, ContentValues initialValues) {
		// Only the collection URI accepts inserts; bookmarks/# is rejected.
		if (sUriMatcher.match(uri) != INCOMING_BOOKMARK_COLLECTION_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			long rowId = db.insert(BookmarkTableMetaData.TABLE_NAME, "",
					initialValues);

			// SQLiteDatabase.insert returns -1 on failure; that case and any caught exception both
			// fall through to the SQLException below.
			if (rowId > 0) {
				Uri BookmarkUri = ContentUris.withAppendedId(
						BookmarkTableMetaData.CONTENT_URI, rowId);

				return BookmarkUri;
			}
		} catch (Exception e) {
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri insertedDownloadUri = doInsert(uri, initialValues);

		getContext().getContentResolver().notifyChange(insertedDownloadUri,
				null);

		return insertedDownloadUri;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			switch (sUriMatcher.match(uri)) {
			case INCOMING_BOOKMARK_COLLECTION_URI_INDICATOR:

				count = db.update(BookmarkTableMetaData.TABLE_NAME, values,
						where, whereArgs);
				break;

			case INCOMING_SINGLE_BOOKMARK_URI_INDICATOR:

				String segment = uri.getPathSegments().get(1);

				// For bookmarks/7 with where "status=1", the clause becomes _id=7 AND (status=1).
				count = db.update(BookmarkTableMetaData.TABLE_NAME, values,
						BookmarkTableMetaData._ID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND (" + where
										+ ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// Notification is sent even when no row changed.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			// Errors, including the unknown-URI IllegalArgumentException thrown inside the try,
			// are logged and reported as a count of 0.
			LogUtil.e("BookmarkProvider", "update: " + e.getMessage());
			count = 0;
		}
		return count;
	}

	public int delete(Uri uri, String where, String[] whereArgs) {

		int count = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			switch (sUriMatcher.match(uri)) {
			case INCOMING_BOOKMARK_COLLECTION_URI_INDICATOR:

				count = db
						.delete(BookmarkTableMetaData.TABLE_NAME, where, whereArgs);
				break;

			case INCOMING_SINGLE_BOOKMARK_URI_INDICATOR:

				String segment = uri.getPathSegments().get(1);

				// Builds the clause the same way as update, e.g. _id=7 AND (status=1).
				count = db.delete(BookmarkTableMetaData.TABLE_NAME,
						BookmarkTableMetaData._ID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND (" + where
										+ ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			// As in update, every failure, including an unknown URI, becomes a logged count of 0.
			LogUtil.e("BookmarkProvider", "delete: " + e.getMessage());
			count = 0;
		}
		return count;
	}

	private static final int INCOMING_BOOKMARK_COLLECTION_URI_INDICATOR = 1;
	private static final int INCOMING_SINGLE_BOOKMARK_URI_INDICATOR = 2;

	/**
	 * Shared by all instances; "#" matches only a numeric segment, so bookmarks/abc is not
	 * recognised.
	 */
	private static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "bookmarks",
				INCOMING_BOOKMARK_COLLECTION_URI_INDICATOR);
		sUriMatcher.addURI(AUTHORITY, "bookmarks/#",
				INCOMING_SINGLE_BOOKMARK_URI_INDICATOR);
	}

	/**
	 * Holds the table, URI, MIME type and column names used above; the private constructor keeps
	 * it from being instantiated, and _ID comes from BaseColumns.
	 */
	public static final class BookmarkTableMetaData implements BaseColumns {

		private BookmarkTableMetaData() {
		}

		public static final String TABLE_NAME = "bookmarks";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/bookmarks");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.quavivex.hd.bookmark";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.quavivex.hd.bookmar";

		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";

		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String CONTENT_INFO_ID = "content_info_id";
		public static final String CONTENT_INFO_NAME = "content_info_name";
		public static final String CONTENT_INFO_TYPE = "content_info_type";
		public static final String AUTHOR = "author";
		public static final String CHAPTER_ID = "chapter_id";
		public static final String CHAPTER_NAME = "chapter_name";
		public static final String WORD_INDEX = "word_index";
		public static final String BOOKMARK_ID_SERVER = "bookmark_id_server";
		public static final String USER_ID = "user_id";
		public static final String CREATE_TIME = "create_time";
		public static final String STATUS = "status";
		public static final String LOGO_URL = "logo_url";
	}

}
