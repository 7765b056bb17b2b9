/*
 * A FrameLayout host whose touch interception can be switched off with blockSlide. While blocked,
 * onInterceptTouchEvent returns false, so touches go on to its children.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 频道的栏目容器：可在其内容上叠加设置视图，叠加时禁止左右滑动切换栏目
 */
public class ChannelSlidableTabHost extends FrameLayout {

	public interface ActionClickListener {
		void onActionClick(View v);
	}

	private boolean mBlockSlide;

	public ChannelSlidableTabHost(Context context) {
		super(context);
	}

	/**
	 * 从父视图上移下
	 */
	public void detachFromView(View parent) {
		// Removes the view only when the given view is its actual parent, so a wrong or null
		// argument does nothing.
		if (parent instanceof ViewGroup && getParent() == parent) {
			((ViewGroup) parent).removeView(this);
		}
	}

	public void removeFromContent(View view) {
		removeView(view);
	}

	public void blockSlide(boolean block) {
		mBlockSlide = block;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mBlockSlide && super.onInterceptTouchEvent(ev);
	}

	public void onDestroy() {
		removeAllViews();
	}
}
