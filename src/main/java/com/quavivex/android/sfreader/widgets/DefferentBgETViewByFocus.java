/*
 * An EditText whose background is rebuilt on each focus change: a white rounded box with a border
 * of about 1 dp, gray when unfocused and blue when focused. Both constructors start with the
 * unfocused look.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 获得焦点时边框变为蓝色的输入框
 */
public class DefferentBgETViewByFocus extends EditText {

	public DefferentBgETViewByFocus(Context context) {
		super(context);
		updateBackground(false);
	}

	public DefferentBgETViewByFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateBackground(false);
	}

	private void updateBackground(boolean focused) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFFFFFFF);
		bg.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		// The stroke width rounds the density to whole pixels: 1.5 gives 2 px and 3.0 gives 3 px.
		bg.setStroke((int) (getResources().getDisplayMetrics().density + 0.5f), focused ? 0xFF0078FE : 0xFFCCCCCC);
		setBackgroundDrawable(bg);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateBackground(focused);
	}
}
