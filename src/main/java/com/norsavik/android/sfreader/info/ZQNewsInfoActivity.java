/*
 * Hosts the news-detail screen. It builds a title-less window around the root view, then sends the
 * web address from the launching intent to ZQBinder as event 14, with a zero final argument.
 * Pushed events are forwarded to the root view, and popped event 18 closes the activity.
 */
package com.norsavik.android.sfreader.info;

import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;

public class ZQNewsInfoActivity extends BaseBusinessActivity {
    ZQNewsInfoRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView below, because the platform
        // refuses window features once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = ZQNewsInfoRootView.newZQNewsInfoRootView(this);
        setContentView(mRootView);

        String url = getIntent().getExtras().getString("zq_web_url");
        // 14: 初始化数据事件
        ZQBinder.dispatchPushEvent(this, 14, new ZQBinder.BinderData().setString(url), 0L);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
        mRootView.handleEvent(nEvent, data);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
        // 18: 结束当前界面
        if (18 == nEvent) {
            finish();
        }
    }
}
