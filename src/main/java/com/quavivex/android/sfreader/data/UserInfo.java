/*
 * Name, phone number and email used to sign comments.
 */
package com.quavivex.android.sfreader.data;

/**
 * 用户信息（评论署名用）
 */
public class UserInfo {

	public String nickName;
	public String phoneNum;
	public String email;
}
