/*
 * Abstract frame layout whose subclasses must supply onCreate and onDestroy; by default the back
 * key is not consumed.
 */
package com.quavivex.android.sfreader.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 页面中的一块面板：由所在页面调用 onCreate/onDestroy；返回键先交给面板处理
 */
public abstract class BasePanelView extends FrameLayout {

	public BasePanelView(Context context) {
		super(context);
	}

	public abstract void onCreate();

	public abstract void onDestroy();

	/**
	 * 面板处理了返回键时返回 true
	 */
	public boolean onBackPressed() {
		return false;
	}
}
