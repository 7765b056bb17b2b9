/*
 * Builds the list of reading fonts, a system default entry followed by one record per FONTS row,
 * and downloads missing font files in the background. A record's state moves from not downloaded
 * to downloading to downloaded, or back to not downloaded on failure. Each change is posted on the
 * default EventBus as an EVT_FONT_DOWNLOAD_INFO_CHANGE event carrying the record. Fonts are
 * identified by local path: the preferred font is persisted in preferences, while the target font
 * lives only in a static field. getTypeface turns a path into a Typeface and gives null for the
 * system default.
 */
package com.pelrotra.sfreader.font;

import android.content.Context;
import android.graphics.Typeface;

import com.brarovan.httpsdk.util.NetUtil;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZQReaderApp;
import com.pelrotra.sfreader.utils.UIEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读字体：字体表、下载、正在选择的字体（target）和已选用的字体（prefered）。
 * 字体以本地文件路径标识，系统默认字体的路径为 SYSTEM_DEFAULT_PATH。
 */
public class FontManager {

	public static final String SYSTEM_DEFAULT_PATH = "system_default";

	private static final String FONT_BASE_URL = "http://203.0.113.10/static/zqsw/fonts/";

	private static final String PREFS_NAME = "reader_preferences";
	private static final String KEY_PREFERED_FONT = "read_prefered_font";

	/** 名称、文件名、大小（字节） */
	private static final Object[][] FONTS = {
			{ "方正楷体", "simkai.ttf", 4089632L },
			{ "华文宋体", "STSONG.ttf", 15962432L },
			{ "方正黑体", "fzhei.ttf", 3541124L },
	};

	private static FontManager sInstance;

	/**
	 * Held only in memory, unlike the preferred font, so it is null again after the process
	 * restarts.
	 */
	private static String sTargetFont;

	/**
	 * Filled once in the constructor, with the system default first and then the fonts in FONTS
	 * order; getFontRecordList returns this same list, so callers see the state changes that
	 * downloads make.
	 */
	private final List<FontDB.FontRecord> mRecords = new ArrayList<FontDB.FontRecord>();

	private FontManager() {
		Context ctx = ZQReaderApp.getInstance();
		// The system default has no URL and is marked downloaded, so download always returns early
		// for it.
		FontDB.FontRecord def = new FontDB.FontRecord(ctx.getString(R.string.system_default), null, SYSTEM_DEFAULT_PATH, 0);
		def.state = FontDB.STATE_DOWNLOADED;
		mRecords.add(def);
		File dir = getFontDir();
		for (Object[] f : FONTS) {
			File file = new File(dir, (String) f[1]);
			// The expected size comes from FONTS until a file exists; once it does, the real file
			// length replaces it.
			FontDB.FontRecord r = new FontDB.FontRecord((String) f[0], FONT_BASE_URL + f[1], file.getAbsolutePath(), (Long) f[2]);
			if (file.exists()) {
				r.state = FontDB.STATE_DOWNLOADED;
				r.size = file.length();
			}
			mRecords.add(r);
		}
	}

	public static synchronized FontManager getInstance() {
		if (sInstance == null) {
			sInstance = new FontManager();
		}
		return sInstance;
	}

	/**
	 * mkdirs runs on every call so the directory exists before a download writes into it; its
	 * result is not checked.
	 */
	public static File getFontDir() {
		File dir = new File(ZQReaderApp.getInstance().getFilesDir(), "fonts");
		dir.mkdirs();
		return dir;
	}

	public List<FontDB.FontRecord> getFontRecordList() {
		return mRecords;
	}

	/**
	 * Linear search for an exact path match; returns the first match, or null for a path not in
	 * the list.
	 */
	public FontDB.FontRecord findFontRecordByPath(String path) {
		for (FontDB.FontRecord r : mRecords) {
			if (r.path != null && r.path.equals(path)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Stored in the same reader_preferences file as the layout settings, under its own key;
	 * defaults to SYSTEM_DEFAULT_PATH.
	 */
	public static String getPreferedFont() {
		return ZQReaderApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PREFERED_FONT, SYSTEM_DEFAULT_PATH);
	}

	public static void setPreferedFont(String path) {
		ZQReaderApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PREFERED_FONT, path).apply();
	}

	public static String getTargetFont() {
		return sTargetFont;
	}

	public static void setTargetFont(String path) {
		sTargetFont = path;
	}

	/**
	 * 字体的本地路径；null 表示系统默认字体
	 */
	public static String getFontPathByUrl(FontDB.FontRecord record) {
		// A null record maps to SYSTEM_DEFAULT_PATH; otherwise the record's path is returned as
		// is.
		return record == null ? SYSTEM_DEFAULT_PATH : record.path;
	}

	/**
	 * 由路径得到字体；系统默认或文件不存在时返回 null
	 */
	public static Typeface getTypeface(String path) {
		if (path == null || SYSTEM_DEFAULT_PATH.equals(path) || !new File(path).exists()) {
			return null;
		}
		// A runtime exception from createFromFile, such as for a file that is not a valid font,
		// also gives null.
		try {
			return Typeface.createFromFile(path);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 后台下载字体文件，进度和结果以 EVT_FONT_DOWNLOAD_INFO_CHANGE 通知
	 */
	public void download(final FontDB.FontRecord record) {
		// Returns at once for records without a URL and for records already downloaded or
		// downloading, so a repeated request does not start a second thread.
		if (record.url == null || record.state != FontDB.STATE_NOT_DOWNLOADED) {
			return;
		}
		// State and progress are set and announced before the thread starts, so listeners see the
		// downloading state immediately.
		record.state = FontDB.STATE_DOWNLOADING;
		record.progress = 0;
		notifyChange(record);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Data goes to a .tmp file beside the target and is renamed into place only after
				// the whole body is read, so the target path does not hold a partial file.
				File tmp = new File(record.path + ".tmp");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(NetUtil.mapUrl(record.url)).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Any status other than 200 becomes an IOException and takes the shared
					// failure path below.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					// getContentLength gives -1 when the server sends no length; total is then not
					// positive and no progress events are posted during the copy.
					long total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					try {
						OutputStream os = new FileOutputStream(tmp);
						try {
							byte[] buf = new byte[8192];
							long done = 0;
							int n;
							while ((n = is.read(buf)) > 0) {
								os.write(buf, 0, n);
								done += n;
								// Posts only when the whole-number percentage changes; e.g. with
								// total 4,000,000 and done 1,208,000 the progress is 120,800,000 /
								// 4,000,000 = 30.
								if (total > 0 && (int) (done * 100 / total) != record.progress) {
									record.progress = (int) (done * 100 / total);
									notifyChange(record);
								}
							}
						} finally {
							os.close();
						}
					} finally {
						is.close();
					}
					// renameTo reports failure by returning false rather than throwing, so the
					// failure is raised here to reach the cleanup.
					if (!tmp.renameTo(new File(record.path))) {
						throw new java.io.IOException("rename failed");
					}
					record.size = new File(record.path).length();
					record.state = FontDB.STATE_DOWNLOADED;
				} catch (Exception e) {
					// Any failure removes the partial file and resets the state, so the record can
					// be downloaded again.
					tmp.delete();
					record.state = FontDB.STATE_NOT_DOWNLOADED;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// One final event after the finally block reports either success or the reset
				// state; on failure, progress keeps its last value.
				notifyChange(record);
			}
		}).start();
	}

	/**
	 * Posts from whichever thread calls it, including the download thread.
	 */
	private static void notifyChange(FontDB.FontRecord record) {
		EventBus.getDefault().post(new UIEvent(UIEvent.EVT_FONT_DOWNLOAD_INFO_CHANGE, record));
	}
}
