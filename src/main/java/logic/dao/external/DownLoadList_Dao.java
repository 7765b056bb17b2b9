/*
 * Keeps audio book chapter download records. saveDownload adds at most one row for each book and
 * chapter pair, getDownLoadList and getDownLoadBean read rows back through toBean, and the update
 * and delete methods find a row by dl_id. The dl_id set by saveDownload is the only key those
 * writes use, so a bean has to go through saveDownload before its row can be updated or deleted.
 * Read errors go to the inherited Exception method, and cursors are closed in finally, so a failed
 * read returns an empty list or null.
 */
package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import logic.bean.DlListBean;
import logic.dao.base.Dao;

/**
 * Audio book chapter downloads. state: 1 finished, 2 downloading, 3 waiting, 4 paused.
 */
public class DownLoadList_Dao extends Dao {
	private Uri uri_dlList = Uri.parse(dlList_table);

	public DownLoadList_Dao(Context context) {
		super(context);
	}

	/**
	 * Adds a record and sets its dl_id. Returns false when the chapter of that book already has a
	 * record, or the insert failed.
	 */
	public boolean saveDownload(DlListBean bean) {
		// A null book or chapter id makes getDownLoadBean return null, so such a bean skips the
		// duplicate check and is inserted anyway.
		if (getDownLoadBean(bean.book_id, bean.chapter_id) != null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("book_id", bean.book_id);
		values.put("chapter_id", bean.chapter_id);
		values.put("chapter_name", bean.chapter_name);
		values.put("dl_url", bean.dl_url);
		values.put("file_path", bean.file_path);
		values.put("file_name", bean.file_name);
		values.put("ext_name", bean.ext_name);
		values.put("state", bean.state);
		values.put("current_size", bean.current_size);
		values.put("total_size", bean.total_size);
		values.put("duration", bean.duration);
		values.put("listen_pos", bean.listen_pos);
		values.put("kbps", bean.kbps);
		values.put("time_tamp", bean.time_tamp);
		// insert returns the URI of the new row, or null when the insert failed.
		Uri uri = insert(uri_dlList, values);
		if (uri == null) {
			return false;
		}
		try {
			// The row id is the last path segment, so a URI ending in /42 sets dl_id to 42; a
			// non-numeric segment or a negative id reports failure.
			long id = Long.parseLong(uri.getLastPathSegment());
			if (id < 0) {
				return false;
			}
			bean.dl_id = (int) id;
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * The records of one book in the order they were added: the finished ones (state 1) when
	 * finished is true, the others when it is false. A null book id gives an empty list.
	 */
	public List<DlListBean> getDownLoadList(String bookId, boolean finished) {
		List<DlListBean> list = new ArrayList<DlListBean>();
		if (bookId == null) {
			return list;
		}
		// finished true gives "book_id = ? AND state = ?" and false gives "book_id = ? AND state
		// <> ?"; in both cases the second argument binds the state value 1.
		String selection = "book_id = ? AND state " + (finished ? "=" : "<>") + " ?";
		Cursor cursor = null;
		try {
			cursor = query(uri_dlList, null, selection, new String[] { bookId, "1" },
					"time_tamp, dl_id");
			while (cursor != null && cursor.moveToNext()) {
				list.add(toBean(cursor));
			}
		} catch (Exception e) {
			Exception(e);
		} finally {
			CloseCursor(cursor);
		}
		return list;
	}

	/**
	 * Returns null when the chapter of that book has no record.
	 */
	public DlListBean getDownLoadBean(String bookId, String chapterId) {
		if (bookId == null || chapterId == null) {
			return null;
		}
		DlListBean bean = null;
		Cursor cursor = null;
		try {
			cursor = query(uri_dlList, null, "book_id = ? AND chapter_id = ?",
					new String[] { bookId, chapterId }, null);
			// Only the first matching row is read, even if more than one matches.
			if (cursor != null && cursor.moveToFirst()) {
				bean = toBean(cursor);
			}
		} catch (Exception e) {
			Exception(e);
		} finally {
			CloseCursor(cursor);
		}
		return bean;
	}

	public void updateDownloadStatus(int dlId, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		update(uri_dlList, values, "dl_id = ?", new String[] { String.valueOf(dlId) });
	}

	public void updateDownloadSize(int dlId, int size) {
		ContentValues values = new ContentValues();
		values.put("current_size", size);
		update(uri_dlList, values, "dl_id = ?", new String[] { String.valueOf(dlId) });
	}

	public void deleteDownload(int dlId) {
		delete(uri_dlList, "dl_id = ?", new String[] { String.valueOf(dlId) });
	}

	/**
	 * Columns are found by name, so the column order of the result does not matter; the queries
	 * pass a null projection to get every column.
	 */
	private static DlListBean toBean(Cursor c) {
		DlListBean bean = new DlListBean();
		bean.dl_id = c.getInt(c.getColumnIndex("dl_id"));
		bean.book_id = c.getString(c.getColumnIndex("book_id"));
		bean.chapter_id = c.getString(c.getColumnIndex("chapter_id"));
		bean.chapter_name = c.getString(c.getColumnIndex("chapter_name"));
		bean.dl_url = c.getString(c.getColumnIndex("dl_url"));
		bean.file_path = c.getString(c.getColumnIndex("file_path"));
		bean.file_name = c.getString(c.getColumnIndex("file_name"));
		bean.ext_name = c.getString(c.getColumnIndex("ext_name"));
		bean.state = c.getInt(c.getColumnIndex("state"));
		bean.current_size = c.getInt(c.getColumnIndex("current_size"));
		bean.total_size = c.getInt(c.getColumnIndex("total_size"));
		bean.duration = c.getInt(c.getColumnIndex("duration"));
		bean.listen_pos = c.getInt(c.getColumnIndex("listen_pos"));
		bean.kbps = c.getInt(c.getColumnIndex("kbps"));
		bean.time_tamp = c.getLong(c.getColumnIndex("time_tamp"));
		return bean;
	}
}
