/*
 * Stores one user's highlights and notes for a book in the book_digests table and reads them back
 * as BookDigests objects. A single instance wraps one DBHelper and asks it for the writable
 * database on every call. toValues is the one object-to-column mapping, and both insert and update
 * use it. The user ID is passed in on each call rather than stored, and it scopes every query.
 */
package com.quavivex.android.sfreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavivex.android.sfreader.entity.BookDigests;

import java.util.ArrayList;
import java.util.List;

/**
 * 书摘/笔记的本地库
 */
public class BookDigestsDB {

	/**
	 * Created on first use by the synchronized getInstance, so all callers share one DBHelper.
	 */
	private static BookDigestsDB sInstance;

	private final DBHelper mHelper;

	private BookDigestsDB(Context context) {
		mHelper = new DBHelper(context);
	}

	public static synchronized BookDigestsDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BookDigestsDB(context);
		}
		return sInstance;
	}

	private SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * 服务器删除了笔记中的一条后，删去本地对应的书摘
	 */
	public void deleteBookDigestWithNoteId(String noteId, String noteDetailId) {
		// A row is removed only when both IDs match. String.valueOf turns a null argument into the
		// text "null".
		db().delete(DBHelper.TABLE_DIGESTS, "note_id = ? AND note_detail_id = ?", new String[] { String.valueOf(noteId), String.valueOf(noteDetailId) });
	}

	public int save(BookDigests d, String userId) {
		// insert returns the new row's _id, or -1 on failure. A failed save therefore leaves the
		// digest carrying -1, the value BookDigests uses for "not saved".
		long id = db().insert(DBHelper.TABLE_DIGESTS, null, toValues(d, userId));
		d.setId((int) id);
		return (int) id;
	}

	public void update(BookDigests d, String userId) {
		// Rewrites every column that toValues maps on the row whose _id equals the digest's ID;
		// the ID itself is never changed.
		db().update(DBHelper.TABLE_DIGESTS, toValues(d, userId), "_id = ?", new String[] { String.valueOf(d.getId()) });
	}

	/**
	 * 某本书的书摘，按章节内位置排序；chapterId 为 null 时取全书（新的在前）
	 */
	public List<BookDigests> query(String contentId, String chapterId, String userId) {
		List<BookDigests> list = new ArrayList<BookDigests>();
		Cursor c;
		// A null chapterId selects the whole book, sorted by date. A given chapter is sorted by
		// start_pos so that highlights come in text order.
		if (chapterId == null) {
			c = db().query(DBHelper.TABLE_DIGESTS, null, "content_id = ? AND user_id = ?", new String[] { contentId, String.valueOf(userId) },
					null, null, "date DESC");
		} else {
			c = db().query(DBHelper.TABLE_DIGESTS, null, "content_id = ? AND chapter_id = ? AND user_id = ?",
					new String[] { contentId, chapterId, String.valueOf(userId) }, null, null, "start_pos ASC");
		}
		// The cursor is closed in finally, even if reading a column throws.
		try {
			while (c.moveToNext()) {
				BookDigests d = new BookDigests();
				d.setId(c.getInt(c.getColumnIndex("_id")));
				d.setContentId(c.getString(c.getColumnIndex("content_id")));
				d.setChapterId(c.getString(c.getColumnIndex("chapter_id")));
				d.setChapterName(c.getString(c.getColumnIndex("chapter_name")));
				d.setStart(c.getInt(c.getColumnIndex("start_pos")));
				d.setEnd(c.getInt(c.getColumnIndex("end_pos")));
				d.setContent(c.getString(c.getColumnIndex("content")));
				d.setMsg(c.getString(c.getColumnIndex("msg")));
				d.setBGColor(c.getInt(c.getColumnIndex("bg_color")));
				d.setDate(c.getLong(c.getColumnIndex("date")));
				list.add(d);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Writes neither _id, which the table assigns by autoincrement, nor the note_id and
	 * note_detail_id columns.
	 */
	private static ContentValues toValues(BookDigests d, String userId) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		cv.put("content_id", d.getContentId());
		cv.put("chapter_id", d.getChapterId());
		cv.put("chapter_name", d.getChapterName());
		cv.put("start_pos", d.getStart());
		cv.put("end_pos", d.getEnd());
		cv.put("content", d.getContent());
		cv.put("msg", d.getMsg());
		cv.put("bg_color", d.getBGColor());
		cv.put("date", d.getDate());
		return cv;
	}
}
