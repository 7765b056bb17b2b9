/*
 * Shows a settings screen for three stored push switches, plus rows for changing the password,
 * eye-protection mode and logging out. Each switch is saved through SESharedPerferencesUtil, keyed
 * by ActionConstant.user_id. onCreate runs initView to bind the fields and listeners, then
 * initData to restore the switch states; initData must come second because it uses the fields that
 * initView fills. The message switch controls the notice and quake rows: turning it off hides them
 * but leaves their stored values alone. Logging out ends by dispatching pop event 12, which
 * handlePopEvent answers by opening ZQLoginActivity.
 */
package com.norsavik.android.sfreader.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.account.userinfo.ZQModifyPwdActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.shelf.ZQEyeProtectDialog;
import com.norsavik.android.sfreader.ui.shelf.ZQShelfPopWindow;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.WiperSwitch;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import logic.dao.external.User_Dao;

/**
 * Registers as both click listener and WiperSwitch change listener, so one instance handles row
 * taps and switch flips.
 */
public class ZQPushSetActivity extends ToolBarActivity implements View.OnClickListener, WiperSwitch.OnChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushset_view);
        initView();
        initData();
    }
    /**
     * Switch for the message push setting; its state decides whether noticeLayout and quakeLayout
     * are visible.
     */
    WiperSwitch messageSwitchBtn;

    WiperSwitch noticeSwitchBtn;
    WiperSwitch quakeSwitchBtn;
    /**
     * Rows that hold the three switches; the notice and quake rows stay hidden while message push
     * is off.
     */
    View messageLayout;
    View noticeLayout;
    View quakeLayout;

    private void initView() {
        messageLayout=findViewById(R.id.message_layout);
        noticeLayout=findViewById(R.id.notice_layout);
        quakeLayout=findViewById(R.id.quake_layout);

        messageSwitchBtn=(WiperSwitch) findViewById(R.id.push_message_switch_button);
        noticeSwitchBtn=(WiperSwitch) findViewById(R.id.notice_switch_button);
        quakeSwitchBtn=(WiperSwitch) findViewById(R.id.quake_switch_button);

        messageSwitchBtn.setOnChangedListener(this);
        noticeSwitchBtn.setOnChangedListener(this);
        quakeSwitchBtn.setOnChangedListener(this);

        // Only the password and eye-protection rows get this activity as click listener here.
        findViewById(R.id.qy_account_manager_userinfo_password_ll).setOnClickListener(this);
        findViewById(R.id.eye_protect_layout).setOnClickListener(this);

        initToolBar(R.string.zq_account_pushset);

        // Logout first asks for confirmation, and runs handleUserLogout only when the user
        // confirms.
        findViewById(R.id.zqUserInfoLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so that both anonymous listeners, created before
                // the assignment completes, can reach it to dismiss it.
                mConfirmDialog = CommonUtil.createSpecialConfirmDialog2(ZQPushSetActivity.this,
                        R.string.setting_exit_title, new CommonUtil.ConfirmListener() {
                            @Override
                            public void onClick(View view) {
                                mConfirmDialog.dismiss();
                                handleUserLogout();
                            }
                        }, new CommonUtil.CancelListener() {
                            @Override
                            public void onClick(View view) {
                                mConfirmDialog.dismiss();
                            }
                        }, R.string.sure, R.string.cancel);
                mConfirmDialog.show();
            }
        });
    }

    Dialog mConfirmDialog;

    /**
     * Steps run in this order: clear player state, store 0 as the user ID, log the user out
     * through User_Dao, call finishAll, then dispatch event 12. Event 12 comes last so the login
     * screen is requested only after the other steps are done.
     */
    protected void handleUserLogout() {

        ZQUtils.clearPlayerState(this);
        SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setUserID(0L);
        new User_Dao(this).LogoutUser(ActionConstant.user_id);
        finishAll();
        ZQBinder.dispatchPopEvent(this, 12, null, 0L);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {

        if (18 == nEvent) {
            finish();
        } else if (12 == nEvent) {
            // 跳转到登录界面
            Intent intent = new Intent(this, ZQLoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void OnChanged(View view, boolean checkState) {
        WiperSwitch wiperSwitch= (WiperSwitch) view;
        if (wiperSwitch==messageSwitchBtn){
            if (!messageSwitchBtn.isChecked()){
                SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setPushMessage(false);
                messageSwitchBtn.setChecked(false);
                noticeLayout.setVisibility(View.GONE);
                quakeLayout.setVisibility(View.GONE);
            } else {
                SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setPushMessage(true);
                messageSwitchBtn.setChecked(true);
                noticeLayout.setVisibility(View.VISIBLE);
                quakeLayout.setVisibility(View.VISIBLE);
            }
        }else if (wiperSwitch==noticeSwitchBtn){
            if (!noticeSwitchBtn.isChecked()){
                SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowNotice(false);
                noticeSwitchBtn.setChecked(false);
            } else {
                SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowNotice(true);
                noticeSwitchBtn.setChecked(true);
            }
        }else if (wiperSwitch==quakeSwitchBtn){
            if (!quakeSwitchBtn.isChecked()){
                SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowZhendong(false);
                quakeSwitchBtn.setChecked(false);
            } else {
                SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowZhendong(true);
                quakeSwitchBtn.setChecked(true);
            }
        }
    }

    /**
     * Restores the switches from saved preferences. When message push is off, the notice and quake
     * switches are still set from storage; their rows are simply hidden.
     */
    private void initData() {

        if (SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getPushMessage()){
            messageSwitchBtn.setChecked(true);
            if (SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getShowNotice()){
                noticeSwitchBtn.setChecked(true);
            } else {
                noticeSwitchBtn.setChecked(false);
            }
            if (SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getShowZhendong()){
                quakeSwitchBtn.setChecked(true);
            } else {
                quakeSwitchBtn.setChecked(false);
            }
            noticeLayout.setVisibility(View.VISIBLE);
            quakeLayout.setVisibility(View.VISIBLE);
        } else {
            messageSwitchBtn.setChecked(false);
            noticeSwitchBtn.setChecked(SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getShowNotice());
            quakeSwitchBtn.setChecked(SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getShowZhendong());
            noticeLayout.setVisibility(View.GONE);
            quakeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.qy_account_manager_userinfo_password_ll: {
                Intent intent = new Intent(this, ZQModifyPwdActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.eye_protect_layout:
                //护眼模式开关
                ZQShelfPopWindow.dismiss();
                if (checkRelatedPermission(this)){
                    ZQEyeProtectDialog.show(this);
                }
                break;
            case R.id.message_layout:
                if (messageSwitchBtn.isChecked()){
                    SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setPushMessage(false);
                    messageSwitchBtn.setChecked(false);
                    noticeLayout.setVisibility(View.GONE);
                    quakeLayout.setVisibility(View.GONE);
                } else {
                    SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setPushMessage(true);
                    messageSwitchBtn.setChecked(true);
                    noticeLayout.setVisibility(View.VISIBLE);
                    quakeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.notice_layout:
                if (noticeSwitchBtn.isChecked()){
                    SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowNotice(false);
                    noticeSwitchBtn.setChecked(false);
                } else {
                    SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowNotice(true);
                    noticeSwitchBtn.setChecked(true);
                }
                break;
            case R.id.quake_layout:
                if (quakeSwitchBtn.isChecked()){
                    SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowZhendong(false);
                    quakeSwitchBtn.setChecked(false);
                } else {
                    SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setShowZhendong(true);
                    quakeSwitchBtn.setChecked(true);
                }
                break;
        }

    }

    // 检查写系统设置与悬浮窗权限，缺少时跳转到对应的系统设置页
    protected boolean checkRelatedPermission(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canWrite = Settings.System.canWrite(context);
            if (!canWrite) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI makes the settings screen open on this app's own entry.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // FLAG_ACTIVITY_NEW_TASK lets the screen be started from any Context, not just an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            boolean canOverlay = Settings.canDrawOverlays(context);
            if (!canOverlay) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return canWrite && canOverlay;
        }
        return result;
    }


}
