/*
 * Login screen that shows a root view, passes push events to that view and turns pop events into
 * navigation. On creation it dispatches push event 14. Pop events 15, 17 and 19 open other
 * screens, and 16 finishes this one and opens the main screen. A successful registration result is
 * sent back as a push event, and closing without reaching main calls the network-stat exit.
 */
package com.norsavik.android.sfreader.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.account.ZQFindPasswordActivity;
import com.norsavik.android.sfreader.activity.QyCardNoLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.register.ZQRegisterActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.quavivex.android.sfreader.util.QASNetStat;

/**
 * 登录
 */
public class ZQLoginActivity extends BaseBusinessActivity {
    /**
     * Set only on the path to the main screen, and read by onDestroy to skip the exit call.
     */
    private boolean mIsGotoMain;
    ZQLoginRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ZQLoginRootView.newZQLoginRootView(this);
        setContentView(mRootView);
        ZQBinder.dispatchPushEvent(this, 14, null, 0L);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
        // Relies on mRootView having been set in onCreate.
        mRootView.handleEvent(nEvent, data);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
        if (15 == nEvent) {
            Intent intent = new Intent(this, QyCardNoLoginActivity.class);
            startActivity(intent);
        } else if (16 == nEvent) {
            // Set before finish so the later onDestroy sees it.
            mIsGotoMain = true;
            finish();
            Intent intent = new Intent(this, ZQMainActivity.class);
            // Passes this screen's launch extras on to the main screen.
            intent.putExtras(getIntent());
            startActivity(intent);
        } else if (17 == nEvent) {
            Intent intent = new Intent(this, ZQRegisterActivity.class);
            // The same request code is matched in onActivityResult.
            startActivityForResult(intent, 12289);
        } else if (19 == nEvent) {
            Intent intent = new Intent(this, ZQFindPasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (12289 == requestCode && Activity.RESULT_OK == resultCode) {
            // The request code is reused as the push event number, and the result Intent is
            // carried as the event object.
            ZQBinder.dispatchPushEvent(this, requestCode, new ZQBinder.BinderData().setObject(data), 0L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mIsGotoMain) {
            QASNetStat.getInstance().exit();
        }
    }
}
