/*
 * Bean for one tab of the news columns: title, column ID, a news type code, the tab's index and
 * whether the tab is selected.
 */
package com.quavivex.android.sfreader.data;

/**
 * 要闻栏目标签
 */
public class FocusNewsTabItem {

	private String title;

	private String focusNewsColumnId;

	private int newsType;

	private int index;

	/**
	 * Until their setters are called, selected is false and index is 0.
	 */
	private boolean selected;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFocusNewsColumnId() {
		return focusNewsColumnId;
	}

	public void setFocusNewsColumnId(String focusNewsColumnId) {
		this.focusNewsColumnId = focusNewsColumnId;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
