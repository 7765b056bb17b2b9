/*
 * Immutable value holding a voice name with its icon and label resource ids, all fixed at
 * construction.
 */
package com.pelrotra.sfreader.soundreader;

/**
 * 朗读发音人选项：发音人名、图标和名称资源
 */
public class IconItemPO {

	private final String name;
	private final int resId;
	private final int stringId;

	public IconItemPO(String name, int resId, int stringId) {
		this.name = name;
		this.resId = resId;
		this.stringId = stringId;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}

	public int getStringId() {
		return stringId;
	}
}
