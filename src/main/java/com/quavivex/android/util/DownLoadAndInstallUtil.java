/*
 * Downloads a file over HTTP on a worker thread and reports the outcome on the main thread.
 * downloadImage calls onStart and onPreLoadImage on the caller's thread, names the target with
 * getDownloadFileName and runs download on a new thread. It then posts onPostLoadImage, a success
 * or failure dialog, and onEnd to the main looper. download copies the response body into the
 * target file and deletes the partial file if an exception occurs.
 */
package com.quavivex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarovan.httpsdk.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件（图片）下载工具
 */
public class DownLoadAndInstallUtil {

	private static final String TAG = "DownLoadAndInstallUtil";

	/**
	 * 下载图片的各阶段回调，均在主线程执行
	 */
	public interface DownloadImageCallBack {
		void onStart();

		void onPreLoadImage();

		/**
		 * @return true 表示调用方已放弃本次下载，不再提示结果
		 */
		boolean onPostLoadImage();

		void onEnd();
	}

	/**
	 * 由下载地址和标题得出保存的文件名：有标题时用标题加地址中的扩展名，否则用地址最后一段
	 */
	public static String getDownloadFileName(String url, String title) {
		String lastSegment = null;
		if (!TextUtils.isEmpty(url)) {
			lastSegment = Uri.parse(url).getLastPathSegment();
		}
		String ext = "";
		// A dot must sit after the first character, so "x/.hidden" gives no extension while
		// "x/pic.png" gives ".png".
		if (lastSegment != null && lastSegment.lastIndexOf('.') > 0) {
			ext = lastSegment.substring(lastSegment.lastIndexOf('.'));
		}
		if (!TextUtils.isEmpty(title)) {
			// Characters not allowed in file names become underscores: title "a/b" with a url
			// ending in "pic.jpg" yields "a_b.jpg", and a title already ending in ".jpg" is kept
			// as it is.
			String name = title.replaceAll("[\\\\/:*?\"<>|]", "_");
			return name.endsWith(ext) ? name : name + ext;
		}
		if (!TextUtils.isEmpty(lastSegment)) {
			return lastSegment;
		}
		// With neither a title nor a path segment, the name is the current time in milliseconds
		// plus ".jpg".
		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 下载完成提示框，显示保存路径
	 */
	public static Dialog createDownlaodSuccessedDialog(Activity activity, String path,
			DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(activity)
				.setTitle("下载完成")
				.setMessage("文件已保存到：" + path)
				.setPositiveButton("确定", okListener)
				.create();
	}

	/**
	 * 在后台把图片下载到dir目录，完成后（调用方未放弃时）显示下载完成提示框
	 */
	public static void downloadImage(final Activity activity, final String url, final String title,
			final String dir, final DownloadImageCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		callBack.onPreLoadImage();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File target = new File(dir, getDownloadFileName(url, title));
				final boolean ok = download(url, target);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs even after a failed download. A true result or a finishing
						// activity suppresses the dialog, but onEnd still runs.
						boolean abandoned = callBack.onPostLoadImage();
						if (!abandoned && !activity.isFinishing()) {
							if (ok) {
								createDownlaodSuccessedDialog(activity, target.getPath(), null).show();
							} else {
								new AlertDialog.Builder(activity).setMessage("图片下载失败")
										.setPositiveButton("确定", null).show();
							}
						}
						callBack.onEnd();
					}
				});
			}
		}, TAG).start();
	}

	private static boolean download(String url, File target) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			conn = (HttpURLConnection) new URL(NetUtil.mapUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns false before the target file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "download failed: " + e.getMessage());
			// A failure partway through the copy would leave a partial file, so the file is
			// removed.
			target.delete();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
