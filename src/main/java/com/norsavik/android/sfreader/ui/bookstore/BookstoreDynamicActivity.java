/*
 * An activity hosting a BookstoreDynamicRootView. start launches it with a "title" extra, and
 * onCreate hands the whole launching intent to the root view as push event 14. Push events go
 * straight to the root view, while pop events are handled here: 18 closes the activity and 60 and
 * 42 open other activities.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.brarovan.httpsdk.bean.ZQVideo;

public class BookstoreDynamicActivity extends BaseBusinessActivity {

    BookstoreDynamicRootView mRootView;

    /**
     * The title travels in the intent that onCreate later sends with event 14.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent();
        intent.setClass(context, BookstoreDynamicActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = BookstoreDynamicRootView.newBookstoreDynamicRootView(this);

        setContentView(mRootView);

        // Raised only after mRootView is assigned, because handlePushEvent dereferences it.
        ZQBinder.dispatchPushEvent(this, 14, new ZQBinder.BinderData().setObject(getIntent()), 0);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData binderData) {

        mRootView.handleEvent(nEvent, binderData);
    }

    // 18: close, 60: play a video, 42: show an enterprise information item
    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData binderData) {

        if (18 == nEvent) {
            finish();
        } else if(60 == nEvent) {

            Intent intent = new Intent(this, VideoPlayActivity.class);
            // Event 60 must carry a ZQVideo, which is passed on under "videoinfo".
            ZQVideo video = (ZQVideo) binderData.getObject();
            intent.putExtra("videoinfo", video);
            startActivity(intent);
        }else if (42 == nEvent) {

            Intent intent = new Intent(this, ZQEnterpriseInformationInfoActivity.class);

            // Event 42 carries the message id as a string.
            intent.putExtra("message_id", binderData.getString());

            startActivity(intent);
        }
    }
}
