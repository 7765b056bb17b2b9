/*
 * Adds a top bar to a panel, with a left button, a flexible spacer and two right-hand buttons. All
 * three buttons start hidden, and the setters show them with text, an icon and an optional
 * background. onReLoad restarts the panel's own network work, but only for subclasses that also
 * implement INetAsyncTask.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivex.android.os.INetAsyncTask;

/**
 * 带标题栏（左、中右、右三个按钮）的联网面板；onReLoad 重新开始面板的联网任务
 */
public abstract class BaseNetPanelView extends BasePanelView {

	private final TextView mLeftButton;
	private final TextView mMiddleRightButton;
	private final TextView mRightButton;

	public BaseNetPanelView(Activity context) {
		super(context);
		// The 48 dp bar height converted to pixels, for example 96 px at density 2.
		int h = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mLeftButton = newButton(bar);
		View space = new View(context);
		// Weight 1 with zero width takes all the free space, pushing the last two buttons to the
		// right edge.
		bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
		mMiddleRightButton = newButton(bar);
		mRightButton = newButton(bar);
		// Gravity.TOP pins the bar at the top of the panel at the computed height.
		addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
	}

	private TextView newButton(LinearLayout bar) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, 0, pad, 0);
		// Each button stays hidden until one of the setters shows it.
		tv.setVisibility(View.GONE);
		bar.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return tv;
	}

	private static void setButton(TextView button, String text, int iconRes, int backgroundRes) {
		button.setText(text);
		// An iconRes of 0 clears the left drawable.
		button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		// A backgroundRes of 0 leaves the current background unchanged.
		if (backgroundRes != 0) {
			button.setBackgroundResource(backgroundRes);
		}
		button.setVisibility(View.VISIBLE);
	}

	public void setLeftButton(String text, int iconRes, int backgroundRes) {
		setButton(mLeftButton, text, iconRes, backgroundRes);
	}

	public void setMiddleRightButton(String text, int iconRes, int backgroundRes) {
		setButton(mMiddleRightButton, text, iconRes, backgroundRes);
	}

	public void setLeftButtonEnabled(boolean enabled) {
		mLeftButton.setEnabled(enabled);
	}

	public void setMiddleRightButtonEnabled(boolean enabled) {
		mMiddleRightButton.setEnabled(enabled);
	}

	public void setRightButtonEnabled(boolean enabled) {
		mRightButton.setEnabled(enabled);
	}

	/**
	 * 重新加载：面板是联网任务且已停止、需要重启时重新开始
	 */
	public void onReLoad() {
		// Applies only when the subclass implements INetAsyncTask itself. Otherwise the call does
		// nothing.
		if (this instanceof INetAsyncTask) {
			INetAsyncTask task = (INetAsyncTask) this;
			// A running task is never started twice. It also restarts only when it reports that a
			// restart is needed.
			if (task.isStop() && task.isNeedReStart()) {
				task.start();
			}
		}
	}
}
