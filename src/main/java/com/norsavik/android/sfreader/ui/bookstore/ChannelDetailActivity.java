/*
 * Hosts a tabbed pager with one page per sub-channel and a tab for each page. start packs the
 * title and the channel list into the Intent. onCreate builds the views and then gives the list to
 * a ChannelDetailAdapter, whose page titles label the tabs.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.widget.ExpandedTabLayout;
import com.brarovan.httpsdk.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

public class ChannelDetailActivity extends BaseBusinessActivity {

    private ExpandedTabLayout expandedTabLayout;
    private ChannelDetailAdapter channelDetailAdapter;
    private List<ChannelBean> channels;

    /**
     * channels travels as a Parcelable list extra, so ChannelBean has to be Parcelable. onCreate
     * reads the title and channels back from the Intent.
     */
    public static void start(Context context, int channelId, String title, ArrayList<ChannelBean> channels) {
        Intent intent = new Intent();
        intent.setClass(context, ChannelDetailActivity.class);
        intent.putExtra("id", channelId);
        intent.putExtra("title", title);
        intent.putParcelableArrayListExtra("channels", channels);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zq_city_lookaside_layout);

        // Must run before setData below, because initView is what creates channelDetailAdapter.
        initView();

        channels = getIntent().getParcelableArrayListExtra("channels");
        channelDetailAdapter.setData(channels);


    }

    private void initView() {
        String title  = getIntent().getStringExtra("title");
        ZQUtils.buildToolBar(this, title);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.zqCityLookAsideViewPager);
        channelDetailAdapter = new ChannelDetailAdapter(this);
        mViewPager.setAdapter(channelDetailAdapter);
        mViewPager.setPageTransformer(true, ZQUtils.getPagerTransformer());

        expandedTabLayout = (ExpandedTabLayout)findViewById(R.id.expanded_tablayout);
        // The tab layout takes its tab labels from the adapter's getPageTitle.
        expandedTabLayout.setupWithViewPager(mViewPager);
    }
}
