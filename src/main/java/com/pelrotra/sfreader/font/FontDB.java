/*
 * Holds the download-state constants and the mutable per-font record that FontManager builds,
 * updates during downloads and hands to listeners.
 */
package com.pelrotra.sfreader.font;

/**
 * 可选字体表
 */
public class FontDB {

	public static final int STATE_NOT_DOWNLOADED = 0;
	public static final int STATE_DOWNLOADED = 1;
	public static final int STATE_DOWNLOADING = 2;

	/**
	 * 一种字体：state 为 1 时可用；path 为本地字体文件
	 */
	public static class FontRecord {
		public String name;
		public String url;
		public String path;
		/** 字节数 */
		public long size;
		/**
		 * One of the STATE_ constants above; the constructor leaves it at 0, which is
		 * STATE_NOT_DOWNLOADED.
		 */
		public int state;
		/** 下载进度 0-100 */
		public int progress;

		public FontRecord(String name, String url, String path, long size) {
			this.name = name;
			this.url = url;
			this.path = path;
			this.size = size;
		}
	}
}
