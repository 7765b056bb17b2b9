/*
 * Bookmark record shared by the local database code and the server bookmark API. toNewContentInfo
 * copies it into that API's ContentInfo type.
 */
package com.quavivex.android.sfreader.data;

import com.pelrotra.sfreader.http.GetSystemBookmarkNew;

import java.io.Serializable;

/**
 * 书签：bookmarkType 1 为用户书签，2 为系统书签（书架/阅读进度）
 */
public class Bookmark implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized bookmarks still be read after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	public static final int TYPE_USER = 1;
	public static final int TYPE_SYSTEM = 2;

	public String bookmarkID;
	/** 书签处的一段文字 */
	public String bookmarkName;
	public int bookmarkType;
	public String contentID;
	public String contentName;
	public String contentType;
	public String chapterID;
	public String chapterName;
	public String author;
	public String logoUrl;
	/** 在章节文本中的位置（字符下标） */
	public int position;
	public int status;
	public String operationType;
	public String addBookmarkTime;
	public String showTime;
	public String seriesId;
	public String seriesName;

	public GetSystemBookmarkNew.ContentInfo toNewContentInfo() {
		GetSystemBookmarkNew.ContentInfo info = new GetSystemBookmarkNew.ContentInfo();
		info.contentID = contentID;
		// A null bookmark or chapter ID leaves the target's own default in place instead of
		// overwriting it with null.
		if (bookmarkID != null) {
			info.bookmarkID = bookmarkID;
		}
		if (chapterID != null) {
			info.chapterID = chapterID;
		}
		info.position = position;
		info.addBookmarkTime = addBookmarkTime;
		info.contentType = contentType;
		info.contentName = contentName;
		info.logoUrl = logoUrl;
		info.chapterName = chapterName;
		// author is copied as authorName. bookmarkName, bookmarkType, status, operationType and
		// showTime are not carried over.
		info.authorName = author;
		info.seriesId = seriesId;
		info.seriesName = seriesName;
		return info;
	}
}
