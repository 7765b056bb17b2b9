package com.norsavik.android.sfreader.dialog;

import android.content.Context;
import android.view.View;

/**
 * One-button notice that there is no network; OK only closes it.
 */
public class NoNetDialog extends CommonDialog {

    public NoNetDialog(Context context) {
        super(context);
        tvTitle.setText("提示");
        tvText.setText("当前没有网络连接，请连接网络后重试");
        tvOk.setText("确定");
        vCancel.setVisibility(View.GONE);
        if (vDivider != null) {
            vDivider.setVisibility(View.GONE);
        }
    }
}
