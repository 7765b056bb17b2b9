/*
 * Holds the content provider authority and the URI of its download table, used to query
 * per-chapter download rows.
 */
package com.quavivex.android.download;

import android.net.Uri;

/**
 * 分章下载记录的内容地址：每行一章，data0 为内容 id，state 3 为已下载完成
 */
public class DownloadAPI {

	public static final String AUTHORITY = "com.norsavik.android.sfreader10000916.downloads";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");
}
