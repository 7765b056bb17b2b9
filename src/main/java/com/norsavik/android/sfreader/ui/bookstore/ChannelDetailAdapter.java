/*
 * Supplies one content page per sub-channel to a ViewPager. Each page is a ChannelContentView
 * built for the sub-channel's id the first time its position is shown. The view is cached by
 * position and reused after the pager removes it, so it is not rebuilt.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brarovan.httpsdk.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

public class ChannelDetailAdapter extends PagerAdapter {

    private Context context;
    private List<ChannelBean> subChannels;
    /**
     * Parallel to subChannels: index i holds the page for sub-channel i, or null until that page
     * is first shown.
     */
    private List<View> channelViews;

    public ChannelDetailAdapter(Context context) {
        this.context = context;
        subChannels = new ArrayList<>();
    }

    public void setData(List<ChannelBean> subChannels) {


        // Keeps the caller's list itself, not a copy, and clears the view cache to one null per
        // sub-channel so every page is built fresh.
        this.subChannels = subChannels;
        this.channelViews = new ArrayList<>();
        for (int i = 0; i < subChannels.size(); i++) {
            channelViews.add(i, null);
        }

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager)container;
        // Removes the view from the pager but leaves it in the cache. The size check skips
        // positions that a later, shorter setData no longer covers.
        if (position < channelViews.size())
            viewPager.removeView(channelViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return subChannels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return subChannels.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager)container;
        // Lazy creation: a sub-channel's page is built once, on first visit, from that
        // sub-channel's id.
        if (channelViews.get(position) == null) {
            channelViews.set(position, ChannelContentView.newBookstoreLookAsideColumnContentView(context, subChannels.get(position).getId()));
        }
        viewPager.addView(channelViews.get(position));
        return channelViews.get(position);
    }

}
