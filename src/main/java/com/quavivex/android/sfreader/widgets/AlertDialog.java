/*
 * Builds a dialog without a title, entirely in code: a rounded white panel with a centered
 * message, a slot for caller-supplied content and a row of two equal-width buttons. The message
 * and the button row start hidden and become visible when setContent or setButton is called. The
 * content slot starts visible and empty. The window background is made transparent so only the
 * rounded panel shows, and the width is fixed at 90 percent of the screen.
 */
package com.quavivex.android.sfreader.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用风格的对话框：一段说明文字、一块自定义内容和左右两个按钮。
 * 按钮只调用各自的监听，关闭与否由监听决定。
 */
public class AlertDialog extends Dialog {

	private final TextView mContentTv;
	private final FrameLayout mContentLay;
	private final Button mLeftBtn;
	private final Button mRightBtn;
	private final LinearLayout mButtonLay;

	public AlertDialog(Activity context) {
		super(context);
		// requestWindowFeature has to run before setContentView, which is called at the end of
		// this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Sixteen dp on three sides and eight dp at the bottom.
		root.setPadding(pad, pad, pad, pad / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackgroundDrawable(bg);

		mContentTv = new TextView(context);
		mContentTv.setTextColor(0xFF333333);
		mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mContentTv.setGravity(Gravity.CENTER);
		mContentTv.setVisibility(View.GONE);
		root.addView(mContentTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mContentLay = new FrameLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad / 2;
		root.addView(mContentLay, lp);

		mButtonLay = new LinearLayout(context);
		mButtonLay.setOrientation(LinearLayout.HORIZONTAL);
		mButtonLay.setVisibility(View.GONE);
		mLeftBtn = new Button(context);
		mRightBtn = new Button(context);
		// Zero width with weight 1 on each button splits the row in half between the two.
		mButtonLay.addView(mLeftBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mButtonLay.addView(mRightBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		blp.topMargin = pad / 2;
		root.addView(mButtonLay, blp);

		setContentView(root);
		// Without a transparent window background, the default dialog frame would show around the
		// rounded corners.
		getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
		// Called after setContentView. A screen 1080 px wide gives a dialog 972 px wide, and the
		// height follows the content.
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private int dp(float v) {
		// Converts dp to pixels with the display density and truncates the result: at density 3.0,
		// dp(16) is 48 and dp(8) is 24.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * 自定义内容，替换已有的内容
	 */
	public void setContentLayout(View view) {
		// Existing views are removed first, so calling this twice leaves only the second view.
		mContentLay.removeAllViews();
		mContentLay.addView(view);
	}

	public void setContent(int textRes) {
		mContentTv.setText(textRes);
		mContentTv.setVisibility(View.VISIBLE);
	}

	public void setContent(CharSequence text) {
		mContentTv.setText(text);
		mContentTv.setVisibility(View.VISIBLE);
	}

	public void showContent(boolean show) {
		mContentTv.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showContentLayout(boolean show) {
		mContentLay.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setButton(int leftTextRes, View.OnClickListener leftListener, int rightTextRes, View.OnClickListener rightListener) {
		setButton(getContext().getString(leftTextRes), leftListener, getContext().getString(rightTextRes), rightListener);
	}

	public void setButton(CharSequence leftText, View.OnClickListener leftListener, CharSequence rightText, View.OnClickListener rightListener) {
		mLeftBtn.setText(leftText);
		mLeftBtn.setOnClickListener(leftListener);
		mRightBtn.setText(rightText);
		mRightBtn.setOnClickListener(rightListener);
		// The row is shown even if a listener is null. Calling this again replaces the text and
		// listener of both buttons.
		mButtonLay.setVisibility(View.VISIBLE);
	}
}
