/*
 * Hosts the system-notice screen. After setting a title-less window and the root view, it passes
 * the whole launching intent, not just one extra, to ZQBinder as event 14, so its extras can be
 * read later. Pushed events go to the root view, and popped event 18 finishes the activity.
 */
package com.norsavik.android.sfreader.info;

import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;

public class ZQSystemNoticeActivity extends BaseBusinessActivity {
    ZQSystemNoticeRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = ZQSystemNoticeRootView.newZQSystemNoticeRootView(this);
        setContentView(mRootView);

        // 14: 初始化数据事件
        ZQBinder.dispatchPushEvent(this, 14, new ZQBinder.BinderData().setObject(getIntent()), 0L);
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
