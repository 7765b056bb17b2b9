/*
 * Turns visibility hints and view creation into one onFragmentVisible callback for pager pages. It
 * reports when a page is shown or hidden and whether this is its first showing. setUserVisibleHint
 * acts only once rootView is set. onViewCreated covers a page that was already marked visible
 * before its view existed.
 */
package com.norsavik.android.sfreader.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 *  加载Fragment
 */
public abstract class ViewPagerFragment extends BaseFragment {

    /**
     * Subclasses must assign this. While it is null, visibility hint changes are ignored.
     */
    protected View rootView;
    /**
     * 是否界面可见
     */
    private boolean isFragmentVisible;
    private boolean isFirst;
    private boolean hasCreatedView;

    /**
     * setUserVisibleHint()方法在界面可见性发生变化时被调用
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (rootView != null) {
            // Marks that a hint was handled with the view present, which stops onViewCreated from
            // reporting visibility a second time.
            hasCreatedView = true;

            if (isVisibleToUser) {
                setFragmentVisible(true);
            }
            else if (isFragmentVisible) {
                setFragmentVisible(false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasCreatedView = false;
        isFragmentVisible = false;
        isFirst = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the page was already marked visible when its view was built and no hint has been
        // handled yet, visibility is reported here.
        if (!hasCreatedView && getUserVisibleHint()) {
            setFragmentVisible(true);
        }
    }

    protected abstract void onFragmentVisible(boolean visible, boolean firstly);

    private void setFragmentVisible(final boolean visible) {
        // isFirst is read before it is cleared. For example, show, hide, show produces (true,
        // true), (false, false), (true, false).
        onFragmentVisible(visible, isFirst);

        isFragmentVisible = visible;
        if (visible) {
            isFirst = false;
        }
    }

    /**
     * Handles the event identified by nEvent; does nothing by default
     */
    protected void handleEvent(final int nEvent,  final ZQBinder.BinderData data)
    {

    }
}
