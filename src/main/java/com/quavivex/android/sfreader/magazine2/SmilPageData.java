/*
 * Holds one chapter's reading data. Its final fields are set once by the constructor, and the
 * parsed content is kept alongside the chapter's index, id and name.
 */
package com.quavivex.android.sfreader.magazine2;

import com.quavivex.bookformats.ceb.streammagazine.PageData;

/**
 * 一章的阅读数据：章节序号、章节 id 和名称，以及解析出的内容
 */
public class SmilPageData {

	public final int chapterIndex;

	public final String chapterId;

	public final String chapterName;

	public final PageData pageData;

	public SmilPageData(int chapterIndex, String chapterId, String chapterName, PageData pageData) {
		this.chapterIndex = chapterIndex;
		this.chapterId = chapterId;
		this.chapterName = chapterName;
		this.pageData = pageData;
	}
}
