/*
 * Hosts the bookstore classify screen: it installs a BookstoreClassifyRootView, hands it the
 * launching Intent through a ZQBinder push event, and forwards later push events to that view. Pop
 * events close the screen, open a book's detail page, or open BookstoreClassifyInfoActivity for a
 * chosen classify entry.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;

public class BookstoreClassifyActivity extends BaseBusinessActivity{
    BookstoreClassifyRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = BookstoreClassifyRootView.newZQCityClassifyInfoRootView(this);
        setContentView(mRootView);

        ZQBinder.BinderData binderData = new ZQBinder.BinderData();
        binderData.setObject(getIntent());
        // The Intent carries any "id" extra the caller set, such as the classify id from
        // BookstoreAdapter.
        ZQBinder.dispatchPushEvent(this, 14, binderData, 0L);
    }
    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
        mRootView.handleEvent(nEvent, data);
    }
    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
        if (18 == nEvent) {
            finish();
        }else if (44 == nEvent) {
            ZQUtils.startZQBookInfoActivity(this, data);
        }
        else if (35 == nEvent) {
            // The cast assumes this event's payload is a ZQClassifyInfo, which travels to the next
            // screen as a Serializable under the key "data".
            ZQClassifyInfo object = (ZQClassifyInfo) data.getObject();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", object);
            Intent intent = new Intent(this, BookstoreClassifyInfoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 12302);
        }
    }
}
