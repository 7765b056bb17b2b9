/*
 * Bean for the detail of one news article: ID, title, date, source and body text, each with a
 * getter and a setter. All fields start as null.
 */
package com.quavivex.android.sfreader.data;

/**
 * 要闻详情
 */
public class FocusNews {

	private String newsId;

	private String title;

	private String newsDate;

	private String comeFrom;

	private String content;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
