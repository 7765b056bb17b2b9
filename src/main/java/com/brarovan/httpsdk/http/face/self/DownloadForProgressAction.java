package com.brarovan.httpsdk.http.face.self;

import android.content.Context;
import android.util.Log;

import com.brarovan.httpsdk.http.callback.IoTaskProgress;
import com.brarovan.httpsdk.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import base.tina.core.task.infc.ITaskProgress;

/**
 * Downloads a book file to localPath and reports the progress. The file is written next to the
 * target first and renamed when complete, so an interrupted download leaves no partial book.
 * Runnable: ZQThreadDispatcher runs it on a worker thread.
 */
public class DownloadForProgressAction implements Runnable {

	private static final String TAG = "ZQSW_HTTP";

	private String bookId;
	private String url;
	private String localPath;
	private IoTaskProgress progress;

	public DownloadForProgressAction(Context context, String bookId, String url, String localPath, IoTaskProgress progress) {
		this.bookId = bookId;
		this.url = url;
		this.localPath = localPath;
		this.progress = progress;
	}

	@Override
	public void run() {
		ITaskProgress.TaskProgressType result = ITaskProgress.TaskProgressType.error;
		HttpURLConnection connection = null;
		File target = new File(localPath);
		File temp = new File(localPath + ".tmp");
		try {
			if (url == null || url.length() == 0) {
				throw new IOException("no download url");
			}
			connection = (HttpURLConnection) new URL(NetUtil.mapUrl(url)).openConnection();
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(30 * 1000);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + status);
			}
			long max = connection.getContentLength();
			// The stand-in task framework has no "in progress" type: create and update carry none.
			progress.createProgress(IoTaskProgress.HttpType.DOWNLOAD, null, max);
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			long done = 0;
			long lastPercent = -1;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Unknown length: one update per 64 KiB read instead of one per buffer.
					long percent = max > 0 ? done * 100 / max : done >> 16;
					if (percent != lastPercent) {
						lastPercent = percent;
						progress.updateProgress(bookId, IoTaskProgress.HttpType.DOWNLOAD, null, done, max > 0 ? max : done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (max > 0 && done != max) {
				throw new IOException("incomplete download " + done + "/" + max);
			}
			if (target.exists() && !target.delete()) {
				throw new IOException("cannot replace " + localPath);
			}
			if (!temp.renameTo(target)) {
				throw new IOException("cannot write " + localPath);
			}
			result = ITaskProgress.TaskProgressType.complete;
		} catch (IOException e) {
			Log.e(TAG, "download " + bookId + " failed: " + e);
			temp.delete();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		progress.finishProgress(bookId, IoTaskProgress.HttpType.DOWNLOAD, result);
	}
}
