/*
 * Holds the session values written after login (user ID, phone number and registration code) in
 * one process-wide instance. It also holds a guest ID that is made once per run for users who have
 * not logged in. Setters write volatile fields, so a value set on one thread is seen by readers on
 * other threads.
 */
package com.quavivex.android.sfreader.cache;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.quavivex.android.sfreader.data.UserInfo;

import java.util.UUID;

/**
 * 本次运行的会话数据：登录后写入用户ID、手机号和注册码，供阅读器各界面读取
 */
public class DataCache {

	/**
	 * Created on first use by getInstance; because that method is synchronized, every caller gets
	 * the same instance.
	 */
	private static DataCache sInstance;

	private volatile String mUserID;
	private volatile String mPhoneNumber;
	private volatile String mRegCode;
	private String mGuestID;
	private volatile String mCommentGuestID;
	private volatile String mCommentGuestName;

	public static synchronized DataCache getInstance() {
		if (sInstance == null) {
			sInstance = new DataCache();
		}
		return sInstance;
	}

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userID) {
		mUserID = userID;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public void setRegCode(String regCode) {
		mRegCode = regCode;
	}

	/**
	 * 登录用户的署名信息：昵称为登录时的用户名，手机号为登录时写入的号码
	 */
	public UserInfo getUserInfo() {
		// The email field is left null, and the nickname is read from a static field of the HTTP
		// SDK rather than from this cache.
		UserInfo info = new UserInfo();
		info.nickName = ActionConstant.user_name;
		info.phoneNum = mPhoneNumber;
		return info;
	}

	/**
	 * 未登录时本次运行使用的游客标识，首次读取时生成
	 */
	public synchronized String getGuestID() {
		if (mGuestID == null) {
			// A UUID string has 36 characters; removing its four dashes leaves 32 hex digits, and
			// the first 12 of them become the ID. The method is synchronized, so two threads
			// calling at once still get a single shared ID.
			mGuestID = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		}
		return mGuestID;
	}

	/**
	 * 服务器为游客评论分配的标识，未分配时为null
	 */
	public String getCommentGuestID() {
		return mCommentGuestID;
	}

	/**
	 * 服务器为游客评论分配的昵称，未分配时为null
	 */
	public String getCommentGuestName() {
		return mCommentGuestName;
	}
}
