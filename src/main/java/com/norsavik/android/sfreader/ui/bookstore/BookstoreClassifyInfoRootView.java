/*
 * A full-size container holding one BookstoreClassifyInfoContentView; it keeps no state of its own
 * and passes every event to that child unchanged.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

public class BookstoreClassifyInfoRootView extends FrameLayout {

    public static BookstoreClassifyInfoRootView newBookstoreClassifyInfoRootView(Context context) {

        return new BookstoreClassifyInfoRootView(context);
    }

    private BookstoreClassifyInfoRootView(Context context) {
        super(context);
        mContext = context;
        buildLayoutTree(context);
    }

    Context mContext;

    BookstoreClassifyInfoContentView mContentView;

    private void buildLayoutTree(Context context) {

        mContentView = BookstoreClassifyInfoContentView.newBookstoreClassifyInfoContentView(context);
        addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * All event numbers are forwarded, including ones the content view ignores.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData binderData) {

        mContentView.handleEvent(nEvent, binderData);
    }
}
