package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import logic.dao.base.Dao;
import logic.hzdracom.reader.bean.MessageInfo;

/**
 * Messages kept on the device, e.g. the ones the user opened from a notification.
 */
public class Message_Dao extends Dao {
	private Uri uri_message = Uri.parse(message_table);

	private static Message_Dao mTheInstance;

	/**
	 * One instance per process, bound to the application context.
	 */
	public static synchronized Message_Dao Instance(Context context) {
		if (mTheInstance == null) {
			Context app = context.getApplicationContext();
			mTheInstance = new Message_Dao(app != null ? app : context);
		}
		return mTheInstance;
	}

	private Message_Dao(Context context) {
		super(context);
	}

	/**
	 * Stores the message for its user, replacing an earlier row with the same message id.
	 */
	public void insertMessage(MessageInfo info) {
		String phone = info.phone_number == null ? "" : info.phone_number;
		delete(uri_message, "msg_id = ? AND phone_number = ?",
				new String[] { String.valueOf(info.id), phone });
		ContentValues values = new ContentValues();
		values.put("msg_id", info.id);
		values.put("msg_view_id", info.msgViewId);
		values.put("type", info.type);
		values.put("title", info.title);
		values.put("content", info.content);
		values.put("short_msg", info.shortMsg);
		values.put("content_id", info.contentId);
		values.put("address_url", info.addressUrl);
		values.put("img_url", info.imgUrl);
		values.put("last_msg_time", info.lastMsgTime);
		values.put("read", info.read);
		values.put("is_delete", info.delete);
		values.put("phone_number", phone);
		insert(uri_message, values);
	}
}
