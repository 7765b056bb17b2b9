package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.brarovan.httpsdk.constant.ActionConstant;

import logic.dao.base.Dao;
import logic.hzdracom.reader.bean.DownloadInfo;

/**
 * Offline book downloads of the current user, one row per book.
 */
public class DLBooks_Dao extends Dao {
	private Uri uri_dlBooks = Uri.parse(downLoadBooks_table);

	public DLBooks_Dao(Context context) {
		super(context);
	}

	/**
	 * Saves the download record of a book for the current user, replacing an earlier one.
	 */
	public void saveBook(DownloadInfo info) {
		String userId = String.valueOf(ActionConstant.user_id);
		if (info.bookId != null) {
			delete(uri_dlBooks, "content_id = ? AND user_id = ?", new String[] { info.bookId, userId });
		}
		ContentValues values = new ContentValues();
		values.put("status", info.status);
		values.put("logo_url", info.logoUrl);
		values.put("current_size", info.currentSize);
		values.put("total_size", info.totalSize);
		values.put("name", info.name);
		values.put("content_id", info.bookId);
		values.put("path", info.filePath);
		values.put("author", info.author);
		values.put("url", info.url);
		values.put("ticket_url", info.ticketUrl);
		values.put("user_id", ActionConstant.user_id);
		values.put("create_time", System.currentTimeMillis());
		insert(uri_dlBooks, values);
	}
}
