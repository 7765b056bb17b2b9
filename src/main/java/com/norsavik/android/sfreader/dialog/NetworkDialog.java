package com.norsavik.android.sfreader.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.main.ZQUtils;

/**
 * Shown when an action needs the network and none is available. The plain form offers the
 * system network settings. The form with a handler offers offline use instead: its OK button
 * sends 4210 to that handler (the login screen then opens the main screen with the last user).
 */
public class NetworkDialog extends CommonDialog {

    public static final int MSG_OFFLINE = 4210;

    private Context mContext;
    private Handler mHandler;

    public NetworkDialog(Context context) {
        super(context);
        mContext = context;
        tvTitle.setText("网络提示");
        tvText.setText("网络未连接，请检查网络设置");
        tvOk.setText("设置网络");
        setCancelText("取消");
    }

    public NetworkDialog(Context context, String offlineText, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        tvTitle.setText("网络提示");
        tvText.setText("网络未连接，是否" + offlineText + "？");
        tvOk.setText(offlineText);
        setCancelText("取消");
    }

    private void setCancelText(String text) {
        if (vCancel instanceof TextView) {
            ((TextView) vCancel).setText(text);
        }
    }

    @Override
    protected void clickOk(View v) {
        dismiss();
        if (mHandler != null) {
            // Offline use: the main screen offers to log in again when the network comes back.
            ZQUtils.setOnLineStatus(false);
            mHandler.sendEmptyMessage(MSG_OFFLINE);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(intent.getFlags()));
        }
    }
}
