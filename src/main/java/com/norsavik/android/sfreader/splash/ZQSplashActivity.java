/*
 * Shows the splash screen once runtime permissions are settled, then switches to the guide, login
 * or main screen when the splash view asks for it. On API 23 and later, onCreate asks
 * PermissionManager for permissions; on older versions it goes straight to the granted path. The
 * granted path builds the root view and pushes event 14 to start initialization. Push events are
 * forwarded to that view. Pop events 13, 12 and 16 each open the next activity and close this one.
 * A denial just closes the activity.
 */
package com.norsavik.android.sfreader.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.guide.ZQPageGuideActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.quavivex.android.permission.PermissionCallback;
import com.quavivex.android.permission.PermissionManager;

import java.util.List;

public class ZQSplashActivity extends BaseBusinessActivity implements PermissionCallback
{
    /**
     * Stays null until onPermissionsGranted runs, and handlePushEvent dereferences it, so push
     * events must not arrive before permissions are granted.
     */
    ZQSplashRootView mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Before API 23 permissions are granted at install time, so the granted callback is called
        // directly with a placeholder request code 0 and a null list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onPermissionsGranted(0, null);
            return;
        }
        // 1000 is the request code; the result comes back through onRequestPermissionsResult
        // below.
        PermissionManager.requestZHDJPermissions(this, 1000);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData data)
    {
        mRootView.handleEvent(nEvent, data);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data)
    {
        // 13: 引导页
        if (13 == nEvent)
        {
            Intent intent = new Intent(this, ZQPageGuideActivity.class);
            // Copies the extras of the intent that launched the splash, so the next screen
            // receives the same launch data.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back cannot return to it.
            finish();
            return;
        }
        // 12: 登录页
        if (12 == nEvent)
        {
            Intent intent = new Intent(this, ZQLoginActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }
        // 16: 主界面
        if (16 == nEvent)
        {
            Intent intent = new Intent(this, ZQMainActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionManager with this activity as the PermissionCallback,
        // leading to onPermissionsGranted or onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        mRootView = ZQSplashRootView.newZQSplashRootView(this);
        // The content is set only here, so nothing is shown until permissions are granted.
        setContentView(mRootView);
        // 14: 开始初始化
        ZQBinder.dispatchPushEvent(this, 14, null, 0L);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        // With permissions refused the app leaves without showing the splash view.
        finish();
    }
}
