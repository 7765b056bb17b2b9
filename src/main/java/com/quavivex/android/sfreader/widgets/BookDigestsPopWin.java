/*
 * Builds in code a dark popup bar whose three labels map by position to the ACTION_ constants. A
 * tap closes the popup first and then reports the action to the listener given at construction.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 选中文字后的操作条：划线、笔记、复制。COLOR_* 为书摘可选的划线颜色（半透明）
 */
public class BookDigestsPopWin extends PopupWindow {

	public static final int COLOR_ORANGE = 0x66FF9900;
	public static final int COLOR_GREEN = 0x6633CC33;
	public static final int COLOR_BLUE = 0x663399FF;
	public static final int COLOR_PURPLE = 0x669966CC;
	public static final int COLOR_RED = 0x66FF3333;

	public static final int ACTION_UNDERLINE = 0;
	public static final int ACTION_NOTE = 1;
	public static final int ACTION_COPY = 2;

	public interface OnActionListener {
		void onAction(int action);
	}

	public BookDigestsPopWin(Context context, final OnActionListener listener) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(0xEE333333);
		String[] names = { "划线", "笔记", "复制" };
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < names.length; i++) {
			// The loop index is used as the action code, so the names must stay in the same order
			// as ACTION_UNDERLINE, ACTION_NOTE and ACTION_COPY.
			final int action = i;
			TextView tv = new TextView(context);
			tv.setText(names[i]);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(pad, pad, pad, pad);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the bar is already gone when the listener runs.
					dismiss();
					listener.onAction(action);
				}
			});
			bar.addView(tv);
		}
		setContentView(bar);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background combined with outside-touchable and focusable lets a touch outside the bar,
		// or the back key, close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * 显示在选中处上方
	 */
	public void show(View parent, int x, int y) {
		// Shifts the bar 100 px left and 150 px up from the selection point, in raw pixels, and
		// clamps each coordinate at 0. A selection at (60, 400) puts the bar at (0, 250).
		showAtLocation(parent, Gravity.LEFT | Gravity.TOP, Math.max(0, x - 100), Math.max(0, y - 150));
	}
}
