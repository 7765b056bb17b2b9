/*
 * Shows the user profile screen and routes its navigation and activity results through ZQBinder
 * events. onCreate installs a ZQUserInfoRootView as the whole content and then dispatches push
 * event 14, and every later push event is forwarded to that view. Pop events are mapped here to
 * screen changes: finishing, logging out, opening login, nickname editing or password editing.
 * Results from started activities come back through onActivityResult and are re-dispatched as push
 * events keyed by their request code, so the view can continue multi-step flows such as picking
 * and cropping an avatar.
 */
package com.norsavik.android.sfreader.account.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import logic.dao.external.User_Dao;

public class ZQUserInfoActivity extends BaseBusinessActivity
{
    ZQUserInfoRootView mRootView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must be called before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mRootView = ZQUserInfoRootView.newZQUserInfoRootView(this);
        setContentView(mRootView);
        // Event 14 is dispatched only after mRootView is assigned. handlePushEvent dereferences
        // mRootView, so a push reaching it earlier would fail on null.
        ZQBinder.dispatchPushEvent(this, 14, null, 0L);
    }

    @Override
    public void handlePushEvent(int nEvent, ZQBinder.BinderData data)
    {
        mRootView.handleEvent(nEvent, data);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data)
    {
        if (18 == nEvent)
        {
            finish();
        }
        else if (2 == nEvent)
        {
            handleUserLogout();
        }
        else if (12 == nEvent)
        {
        	Intent intent = new Intent(this, ZQLoginActivity.class);
            startActivity(intent);
        }
        else if (28 == nEvent)
        {
        	Intent intent = new Intent(this , ZQModifyNameActivity.class);
        	// Request code 12296 is the same value that ZQUserInfoContentView.handleEvent uses to
        	// reload the nickname from preferences after editing.
        	startActivityForResult(intent , 12296);
        }
        else if (29 == nEvent)
        {
        	Intent intent = new Intent(this , ZQModifyPwdActivity.class);
            startActivity(intent);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not checked, so cancelled results are forwarded the same way as successful
        // ones.
        super.onActivityResult(requestCode, resultCode, data);
        
        if (12292 == requestCode)
        {
            // For 12292, the camera result intent is dropped. The captured image is written to the
            // file the content view chose in openCamera, not returned in the intent.
            ZQBinder.dispatchPushEvent(this, requestCode, null, 0L);
        }
        else if (12296 == requestCode)
        {
            ZQBinder.dispatchPushEvent(this, requestCode, null, 0L);
        }
        else
        {
            // Other request codes, such as the gallery pick 12293 and the crop result 12294, need
            // the returned intent. It is wrapped in BinderData, and the receiving branch checks it
            // for null.
            ZQBinder.dispatchPushEvent(this, requestCode, new ZQBinder.BinderData().setObject(data), 0L);
        }
    }
    
    protected void handleUserLogout()
    {
    	ZQUtils.clearPlayerState(this);
    	// Zeroing the stored user id happens before finishAll. The local state is then cleared
    	// even though the screens are being torn down.
    	SESharedPerferencesUtil.getInstance(this,ActionConstant.user_id).setUserID(0L);
    	new User_Dao(ZQUserInfoActivity.this).LogoutUser(ActionConstant.user_id);//退出登录后，更改本地数据的状态
    	finishAll();
        // Pop event 12 is the same code that handlePopEvent answers by opening ZQLoginActivity.
        ZQBinder.dispatchPopEvent(this, 12, null, 0L);
    }
}
