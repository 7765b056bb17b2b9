/*
 * One chapter's ID, name and HTML content, made Serializable so it can be passed as a whole.
 */
package com.quavivex.android.sfreader.data;

import java.io.Serializable;

/**
 * 章节：content 为章节的 HTML 内容
 */
public class ChapterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String chapterID;
	public String chapterName;
	public String content;
}
