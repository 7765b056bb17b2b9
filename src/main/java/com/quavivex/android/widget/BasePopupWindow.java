/*
 * Base popup that builds its content lazily and shows it at the bottom of the parent's window.
 * showAtLocation calls the subclass's onCreateContentView only while no content view is set, so it
 * runs once per instance. Dismissal is forwarded to the overridable onDismiss.
 */
package com.quavivex.android.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：内容在第一次显示时由 onCreateContentView 创建，显示在 parent 所在窗口的底部
 */
public abstract class BasePopupWindow extends PopupWindow {

	private final View mParent;

	public BasePopupWindow(View parent, int width, int height) {
		super(parent.getContext());
		mParent = parent;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				BasePopupWindow.this.onDismiss();
			}
		});
	}

	protected abstract View onCreateContentView();

	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mParent.getContext());
	}

	public void showAtLocation() {
		if (getContentView() == null) {
			setContentView(onCreateContentView());
		}
		showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
	}

	/** 窗口关闭后调用 */
	protected void onDismiss() {
	}
}
