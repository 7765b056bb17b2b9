/*
 * Bean for one highlight or note: book and chapter IDs, the text range, the quoted content, the
 * note text, a highlight colour and a timestamp. BookDigestsDB maps it to table columns and sets
 * its id from the insert.
 */
package com.quavivex.android.sfreader.entity;

/**
 * 书摘/笔记：章节文本 [start, end) 一段的划线颜色和批注
 */
public class BookDigests {

	/** -1 表示尚未保存 */
	private int id = -1;
	private String contentId;
	private String chapterId;
	private String chapterName;
	private int start;
	private int end;
	private String content;
	private String msg;
	/**
	 * The reader view passes this value to Paint.setColor as a fill, so it is ARGB and its alpha
	 * byte controls how transparent the highlight is.
	 */
	private int BGColor;
	/**
	 * Stored as an INTEGER column and used to sort a whole-book query.
	 */
	private long date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getBGColor() {
		return BGColor;
	}

	public void setBGColor(int BGColor) {
		this.BGColor = BGColor;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
