/*
 * Hosts the bookstore category screen. onCreate installs a BookstoreClassifyInfoRootView and sends
 * push event 14 with the launching Intent, which handlePushEvent forwards to that view. Pop events
 * 18, 44 and 12 finish the activity, open book details or open login, and onDestroy sends event 2
 * to the root view.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

public class BookstoreClassifyInfoActivity extends BaseBusinessActivity {
    BookstoreClassifyInfoRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android allows window features to be requested
        // only before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = BookstoreClassifyInfoRootView.newBookstoreClassifyInfoRootView(this);
        setContentView(mRootView);
        //通知rootView生成自身内容
        ZQBinder.dispatchPushEvent(this,14,new ZQBinder.BinderData().setObject(getIntent()),0);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData binderData) {
        //0.要求rootView处理
        mRootView.handleEvent(nEvent,binderData);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData binderData) {
        if(18 == nEvent){
            finish();
        }else if(44 == nEvent){
            ZQUtils.startZQBookInfoActivity(this,binderData);
        }else if(12 == nEvent){
            Intent intent = new Intent(this, ZQLoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRootView.handleEvent(2,null);
    }
}
