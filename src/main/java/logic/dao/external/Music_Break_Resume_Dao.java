/*
 * Keeps one resume position per user and book in a table reached through a content provider URI,
 * through a single shared instance. insertOrUpdate removes any earlier row for the user and book
 * before inserting the new one. Because of that, getBreakResumePosition, which also matches the
 * chapter, finds a position only for the chapter saved last.
 */
package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import logic.dao.base.Dao;

public class Music_Break_Resume_Dao extends Dao {
	/**
	 * Set by the constructor, so it stays null until getInstance has been called once.
	 */
	public static Uri uri_music_break_resume;

	private static Music_Break_Resume_Dao mTheInstance;

	/**
	 * Builds the instance lazily on the first call; later calls ignore the context passed in and
	 * return the same object.
	 */
	public static Music_Break_Resume_Dao getInstance(Context tContext) {
		if (mTheInstance == null) {
			mTheInstance = new Music_Break_Resume_Dao(tContext);
		}
		return mTheInstance;
	}

	private Music_Break_Resume_Dao(Context context) {
		super(context);
		uri_music_break_resume = Uri
				.parse("content://com.norsavik.android.sfreader10000916.PROVIDER_READER/surfingreader.music_break_resume");
	}

	public void insertOrUpdate(String user, String bookid, String chapterid,
			int position) {

		// only one resume position is kept per user and book
		String selection = "user_id = ? AND book_id = ? ";
		String args[] = { user, bookid };
		// The delete matches only user and book, not chapter, so saving chapter B replaces a saved
		// position for chapter A of the same book.
		delete(uri_music_break_resume, selection, args);

		ContentValues cv = new ContentValues();
		cv.put("user_id", user);
		cv.put("book_id", bookid);
		cv.put("chapter_id", chapterid);
		cv.put("resume_pos", position);
		insert(uri_music_break_resume, cv);
	}

	public int getBreakResumePosition(String user, String bookid,
			String chapterid) {
		// Zero is returned both when no row matches and when the query gives no cursor, so callers
		// cannot tell a missing record from a saved position of 0.
		int pos = 0;
		String selection = "user_id = ? AND book_id = ? AND chapter_id= ?";
		String[] selectionArgs = new String[] { user, bookid, chapterid };
		Cursor cursor = query(uri_music_break_resume, null, selection,
				selectionArgs, null);
		if (cursor == null)
			return 0;
		if (cursor.moveToFirst()) {
			// column 4 holds resume_pos
			pos = cursor.getInt(4);
		}
		cursor.close();
		return pos;
	}
}
