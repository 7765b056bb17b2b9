package com.norsavik.android.sfreader.ui.city;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drop-down that shows every classify tag (the "more" tag of ZQCityClassifyInfoContentView),
 * kept statically like ZQShelfPopWindow so that a tag click can close it with dismiss().
 */
public class ZQCityClassifyInfoTagPopupWindow {

	static PopupWindow mWindow = null;

	/**
	 * Shows content (the full tag group) below parent, full width.
	 */
	public static void show(View parent, View content) {
		dismiss();
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		content.setBackgroundColor(0xffffffff);
		mWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.showAsDropDown(parent);
	}

	/**
	 * No-op if the drop-down is not showing.
	 */
	public static void dismiss() {
		if (mWindow != null) {
			mWindow.dismiss();
			mWindow = null;
		}
	}
}
