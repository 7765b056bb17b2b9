/*
 * Looks up the shared public DCIM directory on external storage and creates it, with any missing
 * parents, when it is absent.
 */
package com.quavivex.android.sfreader.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件目录工具
 */
public class FileUtil {

	/**
	 * 外部存储的相机照片目录（DCIM），不存在时创建
	 */
	public static File getExternalStorageDcimDirectory() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
