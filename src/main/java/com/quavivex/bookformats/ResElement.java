/*
 * Base for page fragments that share one StringBuilder and mark their own span in it. Subclasses
 * only name their kind through getTag.
 */
package com.quavivex.bookformats;

/**
 * 页面资源片段：在整页文本 contentSb 中占据 [startIndex, endIndex) 这一段
 */
public abstract class ResElement {

	protected StringBuilder contentSb;

	protected int startIndex;

	protected int endIndex;

	/**
	 * "text" 或 "img"
	 */
	public abstract String getTag();

	public void setContentSb(StringBuilder contentSb) {
		this.contentSb = contentSb;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * 从 from 起到本片段末尾的文本；from 落在片段之前时从片段开头取
	 */
	public String getContent(int from) {
		if (contentSb == null) {
			return "";
		}
		// The span is clamped to startIndex and to the builder's length. With span [10,20), from
		// 15 returns characters 15 to 19 and from 25 returns an empty string.
		int start = Math.max(from, startIndex);
		int end = Math.min(endIndex, contentSb.length());
		if (start >= end) {
			return "";
		}
		return contentSb.substring(start, end);
	}
}
