/*
 * Each page is the view at that index, and the view itself serves as the page key. instantiateItem
 * moves the view into the pager's container and destroyItem takes it out again. A null list gives
 * an empty pager.
 */
package com.norsavik.android.sfreader.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of ready-made views, one page per view.
 */
public class BasePagerAdapter extends PagerAdapter {

    private final ArrayList<View> mViews;

    public BasePagerAdapter(ArrayList<View> views) {
        mViews = views != null ? views : new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view still attached to another parent is detached first, because addView fails for a
        // view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
