/*
 * Removes a local epub's saved reading position and, when asked, deletes the book file as well.
 */
package com.pelrotra.epubreader.util;

import android.content.Context;

import com.quavivex.android.sfreader.ui.SmilReaderActivity;

import java.io.File;

/**
 * 本地 epub 的阅读记录
 */
public class EpubRecordHelper {

	/**
	 * 删除该书的阅读进度；deleteFile 为 true 时连同书文件一起删除
	 */
	public static void deleteEpubRecord(Context context, String epubPath, boolean deleteFile) {
		SmilReaderActivity.clearReadingPosition(context, epubPath);
		if (deleteFile) {
			File f = new File(epubPath);
			// Deletes only a regular file; a directory or a missing path is left alone, and the
			// result of delete is ignored.
			if (f.isFile()) {
				f.delete();
			}
		}
	}
}
