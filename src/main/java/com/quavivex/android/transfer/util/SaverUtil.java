/*
 * Maps an uploaded file name to a File in the upload directory, prefixed with the singleton's
 * shared extra key. setExtraKey must run before getSaveFile for the prefix to apply to that file.
 */
package com.quavivex.android.transfer.util;

import android.content.Context;

import java.io.File;

/**
 * 上传文件的保存：文件存到 Constants.UPLOAD_DIR，文件名前加上 extraKey（为空时用原名）
 */
public class SaverUtil {

	private static SaverUtil sInstance;

	private String mExtraKey = "";

	private SaverUtil() {
	}

	public static synchronized SaverUtil getSingleton(Context context) {
		if (sInstance == null) {
			sInstance = new SaverUtil();
		}
		return sInstance;
	}

	public void setExtraKey(String extraKey) {
		mExtraKey = extraKey != null ? extraKey : "";
	}

	/**
	 * 上传名对应的保存文件；名字里的路径部分被去掉，非法名字返回 null
	 */
	public File getSaveFile(String fileName) {
		if (fileName == null || Constants.UPLOAD_DIR == null) {
			return null;
		}
		String name = fileName.replace('\\', '/');
		// Keeps only the text after the last slash, so both "C:\books\a.txt" and "../a.txt" become
		// "a.txt".
		name = name.substring(name.lastIndexOf('/') + 1).trim();
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			return null;
		}
		File dir = new File(Constants.UPLOAD_DIR);
		dir.mkdirs();
		return new File(dir, mExtraKey + name);
	}
}
