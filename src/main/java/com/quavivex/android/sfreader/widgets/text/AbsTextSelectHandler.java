/*
 * Base class for text-selection handling. It tracks a selected flag and leaves building, reading
 * and storing digests to subclasses. Clearing the flag calls the onSelectCleared hook, which does
 * nothing unless a subclass overrides it.
 */
package com.quavivex.android.sfreader.widgets.text;

import com.quavivex.android.sfreader.entity.BookDigests;

/**
 * 阅读器的选字处理：给出当前选中段落的书摘，并保存/更新书摘
 */
public abstract class AbsTextSelectHandler {

	private boolean mSelect;

	public boolean isSelect() {
		return mSelect;
	}

	/**
	 * 取消选中时清除视图上的选中标记
	 */
	public void setSelect(boolean select) {
		mSelect = select;
		if (!select) {
			onSelectCleared();
		}
	}

	protected void onSelectCleared() {
	}

	/**
	 * 当前选中处的新书摘（id 为 -1）
	 */
	public abstract BookDigests getCurrentBookDigests();

	/**
	 * 书摘所划的文字
	 */
	public abstract String getData(BookDigests bookDigests);

	public abstract void saveBookDigests(BookDigests bookDigests);

	public abstract void updateBookDigests(BookDigests bookDigests);
}
