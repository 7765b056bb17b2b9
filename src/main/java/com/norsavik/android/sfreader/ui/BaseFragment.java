/*
 * Gives the main-tab fragments two helpers that need an attached activity. One moves a toolbar
 * down by the status bar height, which is read from the platform's "status_bar_height" dimension
 * resource. The other shows a toast from a string resource. Without an activity the toast is
 * skipped and the height comes back as 0.
 */
package com.norsavik.android.sfreader.ui;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import logic.util.Utils;

/**
 * 主界面各页签Fragment的基类：状态栏透明时，把页签自己的标题栏下移到状态栏下方。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 从API 19起，把toolbar的上边距设为状态栏高度。
     */
    protected void fixToolbar(Toolbar toolbar) {
        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && toolbar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int statusHeight = getStatusBarHeight(getActivity());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            // Only the top margin is replaced; the left, right and bottom margins are kept.
            mlp.setMargins(mlp.leftMargin, statusHeight, mlp.rightMargin, mlp.bottomMargin);
            // Setting the params back makes the toolbar lay out again so that the new margin is
            // applied.
            toolbar.setLayoutParams(mlp);
        }
    }

    /**
     * 系统状态栏高度（像素），取不到时为0。
     */
    protected int getStatusBarHeight(FragmentActivity activity) {
        if (activity == null) {
            return 0;
        }
        // getIdentifier returns 0 when the resource does not exist, and that case yields a height
        // of 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    protected void showToast(int resId) {
        if (getActivity() != null) {
            Utils.showToast(getActivity(), resId);
        }
    }
}
