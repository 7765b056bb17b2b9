/*
 * Wraps one content view in a frame that it fully fills, and passes every event straight to that
 * content view. The root holds no logic of its own; the private constructor, reached only through
 * the static factory, builds the child.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Context;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.main.ZQBinder;

public class ZQEnterpriseInformationInfoRootView extends FrameLayout {
    Context mContext;

    ZQEnterpriseInformationInfoContentView mContentView;

    //构造
    public static ZQEnterpriseInformationInfoRootView newZQEnterpriseInformationInfoRootView(Context context){
        ZQEnterpriseInformationInfoRootView zqEnterpriseInformationInfoRootView = new ZQEnterpriseInformationInfoRootView(context);
        return zqEnterpriseInformationInfoRootView;
    }

    private ZQEnterpriseInformationInfoRootView(Context context) {
        super(context);
        this.mContext = context;
        buildLayoutTree(context);
    }

    //布局
    private void buildLayoutTree(Context context) {
        mContentView = ZQEnterpriseInformationInfoContentView.newZQEnterpriseInformationInfoContentView(context);
        // The child matches the parent in both directions, so the root is exactly as large as its
        // content.
        addView(mContentView, new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


    }

    //处理数据

    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        // mContentView is assigned in the constructor, so it is non-null whenever an event arrives
        // here.
        mContentView.handleEvent(nEvent, data);
    }
}
