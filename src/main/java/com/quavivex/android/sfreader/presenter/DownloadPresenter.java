/*
 * Saves series replies as XML files under the app's files directory and rebuilds them with
 * DataSaxParser.parseSeriesInfo. It also removes download rows and their files.
 * loadAndSaveManhuaSeriesInfos fetches and optionally saves a series, and loadManhuaSeriesInfos
 * reads the saved copy back. Both load methods turn any exception into a null return.
 */
package com.quavivex.android.sfreader.presenter;

import android.text.TextUtils;

import com.norsavik.android.sfreader.ZQReaderApp;
import com.quavivex.android.download.DownloadAPI;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.net.DataSaxParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 系列（漫画、杂志）信息的获取与本地保存，以及下载记录的删除
 */
public class DownloadPresenter {

	private static File seriesFile(String seriesId) {
		File dir = new File(ZQReaderApp.getInstance().getFilesDir(), "series");
		// Called on every lookup, so the directory exists before any write.
		dir.mkdirs();
		// Characters outside letters, digits, _ and - become _. For example, "a/b:1" maps to
		// "a_b_1.xml", which keeps the file inside the series directory.
		return new File(dir, seriesId.replaceAll("[^0-9A-Za-z_-]", "_") + ".xml");
	}

	/**
	 * 读已保存的系列信息；没有时返回 null
	 */
	public static ContentInfo loadManhuaSeriesInfos(String seriesId) {
		if (TextUtils.isEmpty(seriesId)) {
			return null;
		}
		File f = seriesFile(seriesId);
		if (!f.isFile()) {
			return null;
		}
		try {
			FileInputStream is = new FileInputStream(f);
			// Sized from the file length. The loop ends early if a read returns 0 or -1, leaving
			// the rest zero-filled.
			byte[] data = new byte[(int) f.length()];
			try {
				int off = 0;
				int n;
				while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) {
					off += n;
				}
			} finally {
				is.close();
			}
			// A malformed or truncated file fails in the parser and comes back as null below.
			return DataSaxParser.parseSeriesInfo(data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 从服务器取系列信息（seriesId 为空时取 contentId 所在的系列），save 为 true 时保存；失败返回 null
	 */
	public static ContentInfo loadAndSaveManhuaSeriesInfos(String seriesId, String contentId, boolean save) {
		try {
			byte[] xml = DataSaxParser.getInstance(ZQReaderApp.getInstance()).getSeriesInfoXml(seriesId, contentId);
			ContentInfo info = DataSaxParser.parseSeriesInfo(xml);
			// A reply without a seriesId is treated as a failure, and nothing is saved.
			if (TextUtils.isEmpty(info.serialID)) {
				return null;
			}
			if (save) {
				// Named by the series id from the reply, not the requested one. A lookup by
				// contentId alone can therefore be read back later with loadManhuaSeriesInfos
				// using that series id.
				FileOutputStream os = new FileOutputStream(seriesFile(info.serialID));
				try {
					os.write(xml);
				} finally {
					os.close();
				}
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 删除这些内容的下载记录；deleteFiles 为 true 时连同下载的文件
	 */
	public static void deleteDB(List<DownloadInfo> list, boolean deleteFiles) {
		for (DownloadInfo info : list) {
			if (TextUtils.isEmpty(info.contentID)) {
				continue;
			}
			try {
				// Removes every download row whose data0 column equals the content id.
				ZQReaderApp.getInstance().getContentResolver().delete(DownloadAPI.CONTENT_URI, "data0 = ?", new String[] { info.contentID });
			} catch (RuntimeException e) {
				// 没有下载记录的提供者时忽略
			}
			if (deleteFiles) {
				// The downloaded file is expected at the download directory plus contentID +
				// ".ceb"; it is deleted only if it exists as a regular file.
				File f = new File(logic.util.FileUtil.DownloadBookPath(ZQReaderApp.getInstance()) + info.contentID + ".ceb");
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
