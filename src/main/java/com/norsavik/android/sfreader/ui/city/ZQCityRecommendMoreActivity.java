/*
 * Full-screen, untitled activity hosting ZQCityRecommendMoreRootView. It passes its launch intent
 * to that view as push event 14. Pop event 18 closes the activity, and pop event 44 opens book
 * details with the event data. Event 2 goes to the view when the activity is destroyed.
 */
package com.norsavik.android.sfreader.ui.city;

import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

public class ZQCityRecommendMoreActivity extends BaseBusinessActivity {
    ZQCityRecommendMoreRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ZQCityRecommendMoreRootView.newZQCityRecommendMoreRootView(this);
        setContentView(mRootView);
        // Sent after the root view is set, carrying the intent whose extras the view reads.
        ZQBinder.dispatchPushEvent(this,
                14, new ZQBinder.BinderData()
                        .setObject(getIntent()), 0);
    }

    @Override
    public void handlePushEvent(int eventType, ZQBinder.BinderData data) {
        mRootView.handleEvent(eventType, data);
    }

    @Override
    public void handlePopEvent(int eventType, ZQBinder.BinderData data) {
        if (18 == eventType) {
            finish();
        } else if (44 == eventType) {
            ZQUtils.startZQBookInfoActivity(this, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Event 2 is sent after super.onDestroy, as the root view's last event.
        mRootView.handleEvent(2, null);
    }
}
