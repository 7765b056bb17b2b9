/*
 * Wraps a single BookstoreInternalPublishContentView that fills the whole frame and passes every
 * event from handleEvent straight to it.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

public class BookstoreInternalPublishRootView extends FrameLayout {

    Context mContext;

    BookstoreInternalPublishContentView mContentView;

    public static BookstoreInternalPublishRootView newBookstoreInternalPublishRootView(Context context) {
        return new BookstoreInternalPublishRootView(context);
    }

    private BookstoreInternalPublishRootView(Context context) {
        super(context);

        mContext = context;
        buildLayoutTree(context);
    }

    private void buildLayoutTree(Context context) {
        mContentView = BookstoreInternalPublishContentView.newBookstoreInternalPublishContentView(context);
        addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Forwards without filtering; the content view decides which event numbers it acts on.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        mContentView.handleEvent(nEvent, data);
    }
}
