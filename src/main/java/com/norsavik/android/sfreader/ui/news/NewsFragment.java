package com.norsavik.android.sfreader.ui.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.ui.ViewPagerFragment;

/**
 * Main tab "news": hosts ZQFocusNewsFragmentView, which loads its column tabs as soon as it is
 * built. The view is kept across onCreateView calls, like the other main tabs.
 */
public class NewsFragment extends ViewPagerFragment {

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = ZQFocusNewsFragmentView.newZQFocusNewsFragmentView(getActivity());
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onFragmentVisible(boolean visible, boolean firstly) {
        // Nothing to start here: the news view queries its tabs itself when it is created.
    }
}
