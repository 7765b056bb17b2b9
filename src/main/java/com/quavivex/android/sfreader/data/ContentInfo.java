/*
 * Serializable description of a book, local file or audio book as the reading layer sees it,
 * including bookmark and position fields. For a series, periodContentList holds each issue as its
 * own ContentInfo.
 */
package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 阅读层的内容描述（字段与 GetSystemBookmarkNew.ContentInfo 对应）
 */
public class ContentInfo implements Serializable {

	/**
	 * The serialVersionUID is fixed so that stored instances stay readable.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地 txt（与无线传书加入书架时的内容类型 "0" 一致） */
	public static final String CONTENT_TYPE_TEXT = "0";
	/** 本地 epub */
	public static final String CONTENT_TYPE_EPUB = "epub";
	/** 听书 */
	public static final String CONTENT_TYPE_VOICE = "voice";

	public String contentID;
	public String contentName;
	public String authorName;
	public String logoUrl;
	public String contentType;
	public String serialID;
	public String serialName;
	public String bookmarkID;
	public String chapterID;
	public int position;
	public String type;
	/** 系列的各期（漫画、杂志） */
	public ArrayList<ContentInfo> periodContentList;
}
