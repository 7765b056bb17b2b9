/*
 * PagerAdapter whose pages are plain views. instantiateItem adds the subclass's getItemView result
 * to the container and returns that view as the page key, so isViewFromObject is an identity check
 * and destroyItem removes the same view. getTab and getIndicator feed the tab bar of
 * ViewPagerTabHost.
 */
package com.quavivex.android.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPagerTabHost 的适配器：每页一个标签（getTab）、一个标签视图（getIndicator）和一个内容视图
 */
public abstract class BaseViewPagerTabHostAdapter extends PagerAdapter {

	public abstract String getTab(int position);

	public abstract View getIndicator(int position);

	public abstract View getItemView(ViewGroup container, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getItemView(container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
