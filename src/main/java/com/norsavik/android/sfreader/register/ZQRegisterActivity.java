/*
 * Hosts a registration screen built from a ZQRegisterRootView and routes ZQBinder events to it.
 * onCreate sets mRootView, then dispatches push event 14 carrying the launching Intent. Later push
 * events go to that view, and pop event 18 closes the activity.
 */
package com.norsavik.android.sfreader.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;

public class ZQRegisterActivity extends BaseBusinessActivity {

    ZQRegisterRootView mRootView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title bar is requested away before setContentView, because Android rejects window
        // feature requests once content has been added.
        mRootView = ZQRegisterRootView.newZQRegisterRootView(this);
        setContentView(mRootView);

        // 填入参数
        Intent paramInt = getIntent();
        ZQBinder.dispatchPushEvent(this, 14,
                new ZQBinder.BinderData().setObject(paramInt), 0L);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData bundle) {
        mRootView.handleEvent(nEvent, bundle);
    }

    @Override public void handlePopEvent(int nEvent, ZQBinder.BinderData bundle) {
        if (18 == nEvent) {
            finish();
        }
    }
}
