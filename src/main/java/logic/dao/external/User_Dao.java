/*
 * Caches local user accounts in a user table behind a content provider URI. Each row holds login
 * credentials, profile fields, a soundid value, a remember-password flag and the login_status and
 * is_last_login flags. addUser inserts a new user or only refreshes the password of a known one.
 * setLastLoginUser moves both flags onto one user, which getLastLoginUserBean then reads back,
 * while LogoutUser clears only login_status. Each boolean write method returns true once its
 * provider calls finish without throwing, whether or not any row matched, and false when they
 * throw.
 */
package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import logic.bean.UserBean;
import logic.dao.base.Dao;

public class User_Dao extends Dao {
	private Uri uriUser = Uri
			.parse("content://com.norsavik.android.sfreader10000916.PROVIDER_READER/surfingreader.user");

	public User_Dao(Context context) {
		super(context);
	}

	/**
	 * Decides between insert and update by looking the user up first. A new row starts with
	 * is_keep_pwd 0; for a known user only the password is replaced, and the account, imsi and
	 * login_token passed in are ignored.
	 */
	public boolean addUser(long user_id, String account, String imsi,
			String password, String login_token) {
		boolean result = false;
		ContentValues values = null;
		try {
			if (getUserBeanByUserId(user_id) == null) {// 没有记录，表示未缓存过改用户的信息
				values = new ContentValues();
				values.put("userid", user_id);
				values.put("imsi", imsi);
				values.put("account", account);
				values.put("password", password);
				values.put("is_keep_pwd", 0);
				values.put("login_token", login_token);
				insert(uriUser, values);
			} else {
				// 用户信息表中存在用户直接改密码
				String selection = "userid = ? ";
				String[] selectionArgs = new String[] { String
						.valueOf(user_id) };
				values = new ContentValues();
				values.put("password", password);
				update(uriUser, values, selection, selectionArgs);

			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断本地是否存在该账号
	 * 
	 * @param account
	 */
	public boolean existsAccount(String account) {
		// Matches on the account text rather than the numeric user id; a null cursor counts as not
		// existing.
		boolean exists = false;

		String selection = "account = ? ";
		String[] selectionArgs = new String[] { account };

		Cursor cursor = query(uriUser, null, selection, selectionArgs, null);
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				exists = true;
			}
			cursor.close();
		}
		return exists;
	}

	/**
	 * 根据user_id 查找该用户存在表中的信息
	 * 
	 * @param user_id
	 */
	public UserBean getUserBeanByUserId(long user_id) {
		// Reads only the first matching row and returns null when there is none or when reading
		// throws. Unlike getLastLoginUserBean, it does not fill loginStatus or the
		// remember-password flag, so those bean fields keep their defaults here.
		UserBean userBean = null;
		Cursor cursor = null;
		try {
			String selection = "userid = ? ";
			String[] selectionArgs = new String[] { String.valueOf(user_id) };
			cursor = query(uriUser, null, selection, selectionArgs, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					userBean = new UserBean();
					int INDEX_USER_ID = cursor
							.getColumnIndex("userid");
					int INDEX_IMSI = cursor.getColumnIndex("imsi");
					int INDEX_ACCOUNT = cursor
							.getColumnIndex("account");
					int INDEX_PASSWORD = cursor
							.getColumnIndex("password");
					int INDEX_HEAD_URL = cursor
							.getColumnIndex("head_url");
					int INDEX_NICK_NAME = cursor
							.getColumnIndex("nick_name");
					int INDEX_SEX = cursor.getColumnIndex("sex");
					int INDEX_BIRTHDAY = cursor
							.getColumnIndex("birthday");
					int INDEX_SOUND_ID = cursor
							.getColumnIndex("soundid");
					int INDEX_LOGIN_TOKEN = cursor
							.getColumnIndex("login_token");

					userBean.user_id = cursor.getLong(INDEX_USER_ID);
					userBean.imsi = cursor.getString(INDEX_IMSI);
					userBean.account = cursor.getString(INDEX_ACCOUNT);
					userBean.password = cursor.getString(INDEX_PASSWORD);
					userBean.headImage = cursor.getString(INDEX_HEAD_URL);
					userBean.nickName = cursor.getString(INDEX_NICK_NAME);
					userBean.sex = cursor.getString(INDEX_SEX);
					userBean.birthday = cursor.getString(INDEX_BIRTHDAY);
					// The soundid column is loaded into the bean's staffId field, and
					// updateSoundId writes that same column.
					userBean.staffId = cursor.getString(INDEX_SOUND_ID);
					userBean.loginToken = cursor.getString(INDEX_LOGIN_TOKEN);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			userBean = null;
		} finally {
			CloseCursor(cursor);

		}
		return userBean;
	}

	/**
	 * 根据user_id 删除用户
	 * 
	 * @param userID
	 */
	public boolean delUser(long userID) {
		// Returns true even when no row had this user id; failures go to the inherited Exception
		// handler instead of printing a stack trace.
		boolean result = false;
		try {
			String selection = "userid = ? ";
			String[] selectionArgs = new String[] { String.valueOf(userID) };
			delete(uriUser, selection, selectionArgs);
			result = true;
		} catch (Exception e) {
			Exception(e);
			result = false;
		}

		return result;
	}

	/**
	 * 获取上一次登录的用户
	 */
	public UserBean getLastLoginUserBean() {
		// Returns the first row flagged is_last_login = 1, or null when none is flagged or reading
		// throws. setLastLoginUser clears old flags before setting a new one, so normally one row
		// at most matches.
		UserBean userBean = null;
		Cursor cursor = null;
		try {
			String selection = "is_last_login = ? ";
			String[] selectionArgs = new String[] { String.valueOf(1) };
			cursor = query(uriUser, null, selection, selectionArgs, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					userBean = new UserBean();
					int INDEX_USER_ID = cursor
							.getColumnIndex("userid");
					int INDEX_IMSI = cursor.getColumnIndex("imsi");
					int INDEX_ACCOUNT = cursor
							.getColumnIndex("account");
					int INDEX_PASSWORD = cursor
							.getColumnIndex("password");
					int INDEX_HEAD_URL = cursor
							.getColumnIndex("head_url");
					int INDEX_NICK_NAME = cursor
							.getColumnIndex("nick_name");
					int INDEX_SEX = cursor.getColumnIndex("sex");
					int INDEX_BIRTHDAY = cursor
							.getColumnIndex("birthday");
					int INDEX_LOGIN_STATUS = cursor
							.getColumnIndex("login_status");
					int INDEX_IS_KEEP_PWD = cursor
							.getColumnIndex("is_keep_pwd");
					int INDEX_SOUND_ID = cursor
							.getColumnIndex("soundid");
					int INDEX_LOGIN_TOKEN = cursor
							.getColumnIndex("login_token");

					userBean.user_id = cursor.getLong(INDEX_USER_ID);
					userBean.imsi = cursor.getString(INDEX_IMSI);
					userBean.account = cursor.getString(INDEX_ACCOUNT);
					userBean.password = cursor.getString(INDEX_PASSWORD);
					userBean.headImage = cursor.getString(INDEX_HEAD_URL);
					userBean.nickName = cursor.getString(INDEX_NICK_NAME);
					userBean.sex = cursor.getString(INDEX_SEX);
					userBean.birthday = cursor.getString(INDEX_BIRTHDAY);
					userBean.loginStatus = cursor.getInt(INDEX_LOGIN_STATUS);
					// The flag is stored as an integer; any nonzero value reads as true, matching
					// the 1/0 that changeIskeekPwd writes.
					userBean.iskeeppwd = (cursor.getInt(INDEX_IS_KEEP_PWD) != 0);
					userBean.staffId = cursor.getString(INDEX_SOUND_ID);
					userBean.loginToken = cursor.getString(INDEX_LOGIN_TOKEN);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			userBean = null;
		} finally {
			CloseCursor(cursor);

		}
		return userBean;
	}

	/**
	 * 更新用户的soundid
	 * 
	 * @param user_id
	 * @param soundId
	 */
	public boolean updateSoundId(long user_id, String soundId) {
		boolean reuslt = false;
		try {
			String selection = "userid = ? ";
			String[] selectionArgs = new String[] { String.valueOf(user_id) };
			ContentValues values = new ContentValues();
			values.put("soundid", soundId);
			update(uriUser, values, selection, selectionArgs);
			reuslt = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reuslt;
	}

	/**
	 * 获取本地缓存的所有用户
	 */
	public ArrayList<UserBean> getAllUser() {
		// Returns null rather than an empty list when the table is empty, the cursor is null or
		// reading throws. The projection fetches only five columns, so profile, status and soundid
		// fields stay unset on the returned beans.
		ArrayList<UserBean> users = null;
		String[] projection = new String[] { "userid",
				"imsi", "account", "password",
				"login_token" };
		Cursor cursor = null;
		try {
			cursor = query(uriUser, projection, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				users = new ArrayList<UserBean>();
				int INDEX_USER_ID = cursor
						.getColumnIndex("userid");
				int INDEX_IMSI = cursor.getColumnIndex("imsi");
				int INDEX_ACCOUNT = cursor
						.getColumnIndex("account");
				int INDEX_PASSWORD = cursor
						.getColumnIndex("password");
				int INDEX_LOGIN_TOKEN = cursor
						.getColumnIndex("login_token");
				while (cursor.moveToNext()) {
					UserBean userBean = new UserBean();
					userBean.user_id = cursor.getLong(INDEX_USER_ID);
					userBean.imsi = cursor.getString(INDEX_IMSI);
					userBean.account = cursor.getString(INDEX_ACCOUNT);
					userBean.password = cursor.getString(INDEX_PASSWORD);
					userBean.loginToken = cursor.getString(INDEX_LOGIN_TOKEN);
					users.add(userBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseCursor(cursor);
		}
		return users;
	}

	/**
	 * 设置上一次登录的用户
	 * 
	 * @param user_id
	 */
	public boolean setLastLoginUser(long user_id) {
		boolean reuslt = false;
		try {
			// 把原来的上一次登录用户的状态变为0
			String selection = "is_last_login = ? ";
			String[] selectionArgs = new String[] { String.valueOf(1) };
			ContentValues values = new ContentValues();
			values.put("login_status", 0);
			values.put("is_last_login", 0);
			update(uriUser, values, selection, selectionArgs);

			// Marks the given user both logged in and last login, which getLastLoginUserBean
			// reads.
			selection = "userid = ? ";
			selectionArgs = new String[] { String.valueOf(user_id) };
			values = new ContentValues();
			values.put("login_status", 1);
			values.put("is_last_login", 1);
			update(uriUser, values, selection, selectionArgs);
			reuslt = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reuslt;
	}

	/**
	 * 改变记住密码
	 * 
	 * @param user_id
	 * @param keeppwd
	 */
	public boolean changeIskeekPwd(long user_id, boolean keeppwd) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			// Stored as 1 or 0 so getLastLoginUserBean can turn it back into a boolean.
			values.put("is_keep_pwd", keeppwd ? 1 : 0);
			String selection = "userid = ? ";
			String[] selectionArgs = new String[] { String.valueOf(user_id) };
			update(uriUser, values, selection, selectionArgs);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 退出登陆时，将用户登录值 LOGIN_STATUS 变为0
	 * 
	 * @param user_id
	 */
	public boolean LogoutUser(long user_id) {
		boolean reuslt = false;
		String selection;
		String[] selectionArgs;
		try {
			// Only login_status is cleared; is_last_login stays 1, so getLastLoginUserBean still
			// returns this user, now with loginStatus 0.
			selection = "userid = ? ";
			selectionArgs = new String[] { String.valueOf(user_id) };
			ContentValues values = new ContentValues();

			values.put("login_status", 0);
			update(uriUser, values, selection, selectionArgs);
			reuslt = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reuslt;
	}

	/**
	 * 更新用户信息，存储头像,昵称,性别,生日
	 * 
	 * @param userBean
	 * @param user_id
	 */
	public boolean updateUserBean(UserBean userBean, long user_id) {
		boolean result = false;
		try {
			String selection = "userid = ? ";
			String[] selectionArgs = new String[] { String.valueOf(user_id) };
			// All four profile fields are written as given, and null fields are put as nulls
			// rather than skipped.
			ContentValues values = new ContentValues();
			values.put("head_url", userBean.headImage);
			values.put("nick_name", userBean.nickName);
			values.put("sex", userBean.sex);
			values.put("birthday", userBean.birthday);
			update(uriUser, values, selection, selectionArgs);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 改变登陆密码
	 * 
	 * @param user_id
	 * @param newPassword
	 */
	public boolean modifyPassword(long user_id, String newPassword) {
		boolean result = false;
		try {
			String selection = "userid = ? ";
			String[] selectionArgs = new String[] { String.valueOf(user_id) };
			// Same single-column update that addUser performs for a user it already knows.
			ContentValues values = new ContentValues();
			values.put("password", newPassword);
			update(uriUser, values, selection, selectionArgs);
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
