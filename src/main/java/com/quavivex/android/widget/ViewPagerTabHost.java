/*
 * Vertical layout of a tab bar, a slider strip and a ViewPager kept in step. setAdapter builds one
 * equal-width indicator per page and selects the first one. Page scrolling moves the slider by the
 * fractional position, and page selection marks the matching indicator as selected. Tapping an
 * indicator goes through setCurrentTab, which drives the pager. releaseRes detaches the adapter
 * and clears the indicators.
 */
package com.quavivex.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 标签栏 + 可左右滑动的页面：点标签或滑动切换，标签下的滑块跟随当前标签
 */
public class ViewPagerTabHost extends LinearLayout {

	private final LinearLayout mTabWidget;
	private final ImageView mSlider;
	private final ViewPager mViewPager;

	public ViewPagerTabHost(Context context) {
		this(context, null);
	}

	public ViewPagerTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabWidget = new LinearLayout(context);
		addView(mTabWidget, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mSlider = new ImageView(context);
		mSlider.setScaleType(ImageView.ScaleType.FIT_XY);
		// The slider starts at zero size: slideTabWidgetinitialize gives it a height and
		// moveSlider gives it a width.
		addView(mSlider, new LayoutParams(0, 0));
		mViewPager = new ViewPager(context);
		// A generated id lets the pager's state be saved with the view hierarchy.
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				moveSlider(position + positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				updateTabs(position);
			}
		});
	}

	public void setAdapter(BaseViewPagerTabHostAdapter adapter) {
		mTabWidget.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View indicator = adapter.getIndicator(i);
			if (indicator == null) {
				// A null indicator becomes an empty placeholder, so every page still gets a
				// clickable, weighted slot.
				indicator = new View(getContext());
			}
			final int position = i;
			indicator.setTag(adapter.getTab(i));
			indicator.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(position);
				}
			});
			// Width 0 with weight 1 splits the bar equally between the tabs.
			mTabWidget.addView(indicator, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mViewPager.setAdapter(adapter);
		updateTabs(0);
	}

	/**
	 * 标签下的滑块图片，宽度为一个标签宽
	 */
	public void slideTabWidgetinitialize(Drawable drawable) {
		mSlider.setImageDrawable(drawable);
		int h = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (3 * getResources().getDisplayMetrics().density);
		mSlider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));
		// Posted so it runs after layout, when getWidth is no longer 0.
		post(new Runnable() {
			@Override
			public void run() {
				moveSlider(mViewPager.getCurrentItem());
			}
		});
	}

	private void moveSlider(float position) {
		int count = mTabWidget.getChildCount();
		// Before layout, or with no tabs, there is nothing to size the slider against.
		if (count == 0 || getWidth() == 0) {
			return;
		}
		// Example: a width of 1080 with 3 tabs gives tabWidth 360, and position 1.5 during a
		// scroll shifts the slider 540 pixels.
		int tabWidth = getWidth() / count;
		if (mSlider.getLayoutParams().width != tabWidth) {
			mSlider.getLayoutParams().width = tabWidth;
			mSlider.requestLayout();
		}
		mSlider.setTranslationX(position * tabWidth);
	}

	private void updateTabs(int current) {
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			mTabWidget.getChildAt(i).setSelected(i == current);
		}
	}

	public void setCurrentTab(int index) {
		mViewPager.setCurrentItem(index);
		updateTabs(index);
	}

	public void releaseRes() {
		mViewPager.setAdapter(null);
		mTabWidget.removeAllViews();
	}
}
