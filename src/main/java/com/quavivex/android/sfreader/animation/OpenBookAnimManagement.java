/*
 * Plays a book-opening animation. A list or detail page records the tapped cover's drawable,
 * screen position and size. The reader then calls startOpenAnim, which adds a copy of the cover at
 * that spot and grows it to screen size while fading it out. The recorded cover is used up by the
 * first animation. mAnimating stays true from the start until the animation ends or OnComeBack
 * resets the state.
 */
package com.quavivex.android.sfreader.animation;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 打开书的动画：书架/详情页登记被点的封面，阅读器打开时封面从原位置放大铺满屏幕后淡出。
 * 回到登记的页面时（OnComeBack）清除登记。
 */
public class OpenBookAnimManagement {

	private static final long DURATION = 400;

	private static OpenBookAnimManagement sInstance;

	private Drawable mCover;
	private int[] mLocation;
	private int mWidth;
	private int mHeight;
	private boolean mAnimating;

	public static synchronized OpenBookAnimManagement getInstance() {
		if (sInstance == null) {
			sInstance = new OpenBookAnimManagement();
		}
		return sInstance;
	}

	public void setOpenBookAnimVIew(ImageView cover) {
		int[] location = new int[2];
		// The position is read at registration time, so the cover must already be laid out on
		// screen.
		cover.getLocationOnScreen(location);
		setOpenBookAnimVIew(cover, location);
	}

	/**
	 * location 为封面在屏幕上的左上角
	 */
	public void setOpenBookAnimVIew(ImageView cover, int[] location) {
		if (cover == null || cover.getDrawable() == null) {
			mCover = null;
			return;
		}
		// A new drawable from the constant state gives the copy its own bounds and callback
		// instead of sharing the original view's drawable; without a constant state, the same
		// drawable is shared.
		mCover = cover.getDrawable().getConstantState() != null ? cover.getDrawable().getConstantState().newDrawable() : cover.getDrawable();
		// The array is copied, so later changes to the caller's array do not move the animation's
		// starting point.
		mLocation = location != null ? location.clone() : new int[2];
		mWidth = cover.getWidth();
		mHeight = cover.getHeight();
	}

	public void OnComeBack() {
		mCover = null;
		mLocation = null;
		mAnimating = false;
	}

	public boolean isAnimating() {
		return mAnimating;
	}

	/**
	 * 在 root 上播放登记的封面的打开动画；没有登记时什么也不做
	 */
	public void startOpenAnim(final FrameLayout root) {
		// Also skips a cover that had not been measured, because its width and height are the
		// divisors for the scale below.
		if (mCover == null || mWidth <= 0 || mHeight <= 0) {
			return;
		}
		final ImageView iv = new ImageView(root.getContext());
		iv.setImageDrawable(mCover);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		int[] rootLoc = new int[2];
		root.getLocationOnScreen(rootLoc);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWidth, mHeight, Gravity.LEFT | Gravity.TOP);
		// Converts screen coordinates into margins relative to the root; e.g. a cover at (100,
		// 400) with the root at (0, 75) gives margins 100 and 325.
		lp.leftMargin = mLocation[0] - rootLoc[0];
		lp.topMargin = mLocation[1] - rootLoc[1];
		root.addView(iv, lp);
		// Clearing the cover means a second call plays nothing until a new cover is registered.
		mCover = null;
		mAnimating = true;
		// Scaling about the top-left corner while translating by minus the margins moves that
		// corner to the root's origin as the view grows.
		iv.setPivotX(0);
		iv.setPivotY(0);
		int rootW = root.getResources().getDisplayMetrics().widthPixels;
		int rootH = root.getResources().getDisplayMetrics().heightPixels;
		// The scale factors stretch the cover to the display size; e.g. a 180×240 cover on a
		// 1080×1920 display scales by 6 and 8.
		iv.animate().translationX(-lp.leftMargin).translationY(-lp.topMargin).scaleX((float) rootW / mWidth).scaleY((float) rootH / mHeight)
				.alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						iv.setVisibility(View.GONE);
						((ViewGroup) iv.getParent()).removeView(iv);
						mAnimating = false;
					}
				});
	}
}
