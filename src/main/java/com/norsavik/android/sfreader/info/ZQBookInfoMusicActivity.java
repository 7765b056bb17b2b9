/*
 * Hosts a screen built from ZQBookInfoMusicRootView and routes ZQBinder events between that view
 * and other activities. It follows the same flow as ZQBookInfoActivity, but has no catalog event
 * and no onResume step. Its share popup takes its first argument from the Intent's "book_type"
 * extra.
 */
package com.norsavik.android.sfreader.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.book.ZQBookCommentActivity;
import com.norsavik.android.sfreader.dialog.NimSharePOP;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import logic.action.AddViewPointAction;
import logic.util.Utils;

public class ZQBookInfoMusicActivity extends BaseBusinessActivity {
    /**
     * Assigned in onCreate; every push event is forwarded to it, and it anchors the share popup.
     */
    ZQBookInfoMusicRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android rejects the call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = ZQBookInfoMusicRootView.newZQBookInfoMusicRootView(this);

        setContentView(mRootView);

        // Pushes event 14 with the launching Intent; mRootView is already set, which
        // handlePushEvent depends on.
        ZQBinder.dispatchPushEvent(this, 14,
                new ZQBinder.BinderData().setObject(getIntent()),
                0L);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
            mRootView.handleEvent(nEvent, data);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
        // Only events 18, 46 and 12 are handled; event 45 has no branch here.
        if (18 == nEvent)
            finish();
        else if (46 == nEvent) {
            Intent intent = new Intent(this, ZQBookCommentActivity.class);
            // Throws ClassCastException unless the event object is a ZQBookInfo or null.
            intent.putExtra("zq_bookinfo", (ZQBookInfo) data.getObject());
            startActivityForResult(intent, 12297);
        } else if (12 == nEvent) {
            Intent intent = new Intent(this, ZQLoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancel, triggers event 4116 once the comment screen
        // returns.
        if (12297 == requestCode) {
            ZQBinder.dispatchPushEvent(this, 4116, null, 0l);
        }
    }


    //share
    private MenuItem item;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zq_menu_share, menu);
        item = menu.findItem(R.id.menu_share);
        // Stays hidden until setShareIntent sees a "book_id" extra.
        item.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * item is null until onCreateOptionsMenu runs, so this must be called afterwards.
     */
    public void setShareIntent(final Intent shareIntent) {

        if (shareIntent != null && shareIntent.hasExtra("book_id")) {
            item.setVisible(true);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {

                    if (shareIntent.hasExtra("book_id")) {
                        // The type argument comes from "book_type"; it is null if that extra is
                        // absent.
                        new NimSharePOP(mRootView, shareIntent.getStringExtra("book_type"),
                                shareIntent.getStringExtra("book_id"),
                                shareIntent.getStringExtra("book_title"),
                                shareIntent.getStringExtra("book_cover"));
                        // For a book_id of "42" the key is "contentDetailShare_42".
                        AddViewPointAction.start("contentDetailShare_" + shareIntent.getStringExtra("book_id"));
                        return true;
                    } else {
                        // Reached only if the captured Intent lost "book_id" after registration;
                        // returning false leaves the click unconsumed.
                        Utils.showToast(ZQBookInfoMusicActivity.this, "分享失败");
                        return false;
                    }
                }
            });
        }
    }
}
