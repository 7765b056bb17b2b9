/*
 * Read-only chapter entry with an id and a title. isFree is true only for fee type 0, so any other
 * value counts as paid.
 */
package com.quavivex.bookformats;

/**
 * 目录项（章节）
 */
public class TOCItem {

	private String id;

	private String title;

	/** 0 免费, 1 收费 */
	private int feeType;

	public TOCItem(String id, String title, int feeType) {
		this.id = id;
		this.title = title;
		this.feeType = feeType;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFree() {
		return feeType == 0;
	}
}
