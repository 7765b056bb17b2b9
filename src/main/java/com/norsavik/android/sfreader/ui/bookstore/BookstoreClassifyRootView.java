/*
 * A full-size container holding one BookstoreClassifyContentView, built by the private
 * constructor; handleEvent passes every event to that child without looking at it.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

public class BookstoreClassifyRootView extends FrameLayout {

    /**
     * Returns a BookstoreClassifyRootView despite its name; it is the only way to create one.
     */
    public static BookstoreClassifyRootView newZQCityClassifyInfoRootView(Context context) {

        return new BookstoreClassifyRootView(context);
    }

    private BookstoreClassifyRootView(Context context) {
        super(context);
        mContext = context;
        buildLayoutTree(context);
    }

    Context mContext;

    BookstoreClassifyContentView mContentView;

    private void buildLayoutTree(Context context) {

        mContentView = BookstoreClassifyContentView.newBookstoreClassifyContentView(context);
        addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void handleEvent(int nEvent, ZQBinder.BinderData binderData) {

        mContentView.handleEvent(nEvent, binderData);
    }
}
