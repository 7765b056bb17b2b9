/*
 * Bean for one row of a news list. It has the detail bean's fields except the body text, plus a
 * list of picture strings.
 */
package com.quavivex.android.sfreader.data;

import java.util.ArrayList;

/**
 * 要闻列表项
 */
public class FocusNewsSimpleInfo {

	private String newsId;

	private String title;

	private String newsDate;

	private String comeFrom;

	/**
	 * Starts as an empty list. getPictures returns this same list for callers to change, and
	 * setPictures replaces the list object itself.
	 */
	private ArrayList<String> pictures = new ArrayList<String>();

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

	public ArrayList<String> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<String> pictures) {
		this.pictures = pictures;
	}
}
