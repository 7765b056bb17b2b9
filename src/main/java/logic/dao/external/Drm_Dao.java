package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import logic.dao.base.Dao;

/**
 * DRM ticket data, one row per content id.
 */
public class Drm_Dao extends Dao {
	private Uri uri_drm = Uri.parse(drm_table);

	public Drm_Dao(Context context) {
		super(context);
	}

	/**
	 * Stores the ticket of a content, replacing an earlier one. A null id or ticket stores nothing.
	 */
	public void insertData(String contentId, byte[] ticket) {
		if (contentId == null || ticket == null) {
			return;
		}
		delete(uri_drm, "content_id = ? ", new String[] { contentId });
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		values.put("ticket", ticket);
		insert(uri_drm, values);
	}

	/**
	 * Returns null when no ticket is stored for the content.
	 */
	public byte[] getDrmTicket(String contentId) {
		if (contentId == null) {
			return null;
		}
		byte[] ticket = null;
		Cursor cursor = null;
		try {
			cursor = query(uri_drm, new String[] { "ticket" }, "content_id = ? ",
					new String[] { contentId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				ticket = cursor.getBlob(0);
			}
		} catch (Exception e) {
			Exception(e);
		} finally {
			CloseCursor(cursor);
		}
		return ticket;
	}
}
