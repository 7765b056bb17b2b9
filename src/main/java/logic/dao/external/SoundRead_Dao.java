/*
 * Stores audio reading sessions in a soundread table behind a content provider URI, using the same
 * ReadRecordBean as the reading-time records. addSoundReadRecord writes one row per session, and
 * getAllSoundReadRecord returns every row oldest first. deleteSoundRecords removes rows by the _id
 * copied into each fetched bean. The column names here use camel case (bookId, chapterId,
 * chapterName), unlike the readtime table, so reads and writes must keep this spelling.
 */
package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import logic.dao.base.Dao;
import logic.hzdracom.reader.bean.ReadRecordBean;

/**
 * 有声阅读相关dao
 *
 */
public class SoundRead_Dao extends Dao {

	private Uri uri_soundRead = Uri
			.parse("content://com.norsavik.android.sfreader10000916.PROVIDER_READER/surfingreader.soundread");

	public SoundRead_Dao(Context context) {
		super(context);
	}

	public void addSoundReadRecord(ReadRecordBean bean) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("enterpriseId",
				bean.getEnterpriseId());
		contentValues.put("account", bean.getAccount());
		// Content id goes into bookId; getAllSoundReadRecord reads the same column back into the
		// bean's content id.
		contentValues.put("bookId", bean.getContentId());
		contentValues.put("bookName", bean.getBookName());
		contentValues.put("chapterId", bean.getChapterId());
		contentValues.put("chapterName", bean.getChapterName());
		contentValues.put("startTime", bean.getStartTime());
		contentValues.put("timeLength", bean.getTimeLength());
		contentValues.put("status", bean.getStatus());
		insert(uri_soundRead, contentValues);
	}

	/**
	 * 获取所有有声阅读记录，按开始时间排序
	 */
	public ArrayList<ReadRecordBean> getAllSoundReadRecord() {
		ArrayList<ReadRecordBean> list = new ArrayList<ReadRecordBean>();
		Cursor c = null;
		try {
			// A bare column name sorts ascending by SQL default, and there is no LIMIT, so all
			// records come back oldest first; with 25 rows all 25 are returned.
			String sortOrder = "startTime";
			c = query(uri_soundRead, null, null, null, sortOrder);
			if (c != null) {
				// Indexes are resolved once before iterating and reused for each row.
				int enterpriseID_Index = c
						.getColumnIndex("enterpriseId");
				int account_Index = c.getColumnIndex("account");
				int bookId_Index = c.getColumnIndex("bookId");
				int bookName_Index = c
						.getColumnIndex("bookName");
				int chapterId_Index = c
						.getColumnIndex("chapterId");
				int chapterName_Index = c
						.getColumnIndex("chapterName");
				int startTime_Index = c
						.getColumnIndex("startTime");
				int timeLength_Index = c
						.getColumnIndex("timeLength");
				int status_Index = c.getColumnIndex("status");

				while (c.moveToNext()) {
					ReadRecordBean bean = new ReadRecordBean();

					// The _id is kept because deleteSoundRecord matches rows by it.
					long id = c.getLong(c
							.getColumnIndex("_id"));
					bean.setId(id);
					bean.setEnterpriseId(c.getLong(enterpriseID_Index));
					bean.setAccount(c.getString(account_Index));
					bean.setContentId(c.getString(bookId_Index));
					bean.setBookName(c.getString(bookName_Index));
					bean.setChapterId(c.getLong(chapterId_Index));
					bean.setChapterName(c.getString(chapterName_Index));
					bean.setStartTime(c.getLong(startTime_Index));
					bean.setTimeLength(c.getLong(timeLength_Index));
					bean.setStatus(c.getString(status_Index));
					list.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the caller gets null rather than a partial list; a null cursor or
			// no rows gives an empty list.
			return null;
		} finally {
			CloseCursor(c);
		}

		return list;
	}

	/**
	 * 删除本地记录
	 */
	public void deleteSoundRecord(ReadRecordBean bean) {

		String selection = "_id = ? ";
		// Only the row id is matched, so the bean must come from getAllSoundReadRecord for the
		// delete to hit its row.
		String[] selectionArgs = new String[] { String.valueOf(bean.getId()) };
		delete(uri_soundRead, selection, selectionArgs);
	}

	public void deleteSoundRecords(List<ReadRecordBean> recordList) {
		// A null list does nothing; each record is deleted with a separate provider call.
		if (recordList != null) {
			for (ReadRecordBean info : recordList) {
				deleteSoundRecord(info);
			}
		}
	}
}
