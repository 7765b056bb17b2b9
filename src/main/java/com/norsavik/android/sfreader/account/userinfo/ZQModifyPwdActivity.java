/*
 * Lets the logged-in user change their password. The three fields can be shown or masked together
 * with a checkbox. onClick checks the new and confirmation fields and sends the old and new
 * passwords through ModPasswordAction. Both the success and error callbacks post their work to mH:
 * success stores the new password locally, logs the user out and opens the login screen, while an
 * error shows the server's message. The back button dispatches pop event 18, which handlePopEvent
 * handles by finishing.
 */
package com.norsavik.android.sfreader.account.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ModPasswordAction;

import logic.bean.UserBean;
import logic.dao.external.User_Dao;
import logic.util.Utils;

public class ZQModifyPwdActivity extends ToolBarActivity implements View.OnClickListener {

    private Button btnSavePwd;

    private EditText etOldPwd, etNewPwd, etNewSure;
    private CheckBox cbShowPwd;
    InputMethodManager mInputMethodManager;
    UserBean user;
    User_Dao userDao;
    /**
     * Created with the activity on its main thread, so posted Runnables can show toasts and touch
     * views.
     */
    Handler mH = new Handler();
    /**
     * Kept in a field and read by the success Runnable when it runs, so the value stored is
     * whatever the last click set.
     */
    private String newPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_userinfo_modifypwd);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initToolBar("修改密码");
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userDao = new User_Dao(this);

        btnSavePwd = (Button) findViewById(R.id.modify_save_pwd_btn);
        etOldPwd = (EditText) findViewById(R.id.modify_old_pwd_ev);
        etNewPwd = (EditText) findViewById(R.id.modify_new_pwd_ev);
        etNewSure = (EditText) findViewById(R.id.modify_new_pwd_again_ev);
        cbShowPwd = (CheckBox) findViewById(R.id.show_pwd_cb);

        btnSavePwd.setOnClickListener(this);

        cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text in all three fields and unchecked masks them again.
                if (isChecked) {
                    etOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewSure.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewSure.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Keep the cursor at the end of the focused field after switching
                View rootView = findViewById(R.id.root_view);
                View focusView = rootView.findFocus();
                // This applies only when the focused view is an EditText holding Spannable text.
                // For "abc" the cursor moves to position 3.
                if (focusView instanceof EditText) {
                    EditText tempEt = (EditText) focusView;
                    CharSequence charSequence = tempEt.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }
            }
        });

        // The old-password field gets focus before showSoftInput is called, so the keyboard opens
        // for it.
        if (!etOldPwd.hasFocus()) {
            etOldPwd.requestFocus();
        }
        mInputMethodManager.showSoftInput(etOldPwd, 0);
        // Loaded here because the success callback needs user.user_id to update the stored
        // password.
        user = userDao.getLastLoginUserBean();
    }

    /**
     * The order matters: player state is cleared, the stored user ID is set to 0, the user is
     * logged out in the database, all activities finish, and only then is the login screen
     * started.
     */
    protected void handleUserLogout() {
        Context context = this;
        ZQUtils.clearPlayerState(context);
        SESharedPerferencesUtil.getInstance(
                this, ActionConstant.user_id).setUserID(0);
        new User_Dao(context).LogoutUser(ActionConstant.user_id);

        finishAll();

        Intent intent = new Intent(this, ZQLoginActivity.class);

        startActivity(intent);
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
        if (18 == nEvent) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_save_pwd_btn:
                // The old password is trimmed and sent without a check, while the two new fields
                // must be non-empty and equal after trimming. "abc " and "abc" therefore count as
                // a match.
                final String oldPwd = etOldPwd.getText().toString().trim();
                newPwd = etNewPwd.getText().toString().trim();
                String sureNewPwd = etNewSure.getText().toString().trim();

                if (Utils.isEmpty(newPwd)) {
                    Utils.showToast(this, "请输入新密码");
                } else if (Utils.isEmpty(sureNewPwd)) {
                    Utils.showToast(this, "请输入确认密码");
                } else if (!newPwd.equals(sureNewPwd)) {
                    Utils.showToast(this, "两次新密码输入不一致");
                } else {
                    ModPasswordAction modPwdAction = new ModPasswordAction(this,
                            ActionConstant.phone_number, oldPwd, newPwd, new ActionListenerStub() {
                        @Override
                        public void OK(Object obj) {
                            super.OK(obj);
                            mH.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showToast(ZQModifyPwdActivity.this, "密码修改成功");
                                    userDao.modifyPassword(user.user_id, newPwd);
                                    Utils.hideInputMethodManager(mInputMethodManager, etNewPwd);
                                    // Runs last, after the new password is stored and the keyboard
                                    // is hidden, because it finishes every activity.
                                    handleUserLogout();
                                }
                            });
                        }

                        @Override
                        public void ERROR(int resultCode, final String message) {
                            super.ERROR(resultCode, message);
                            mH.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The message comes from the server response, and the fields
                                    // keep their contents so the user can retry.
                                    Utils.showToast(ZQModifyPwdActivity.this, message);
                                }
                            });
                        }
                    });
                    ZQThreadDispatcher.dispatch(modPwdAction);
                }
                break;
            case R.id.common_title_back:
                // The keyboard is hidden before pop event 18 is sent, and handlePopEvent then
                // finishes this screen.
                Utils.hideInputMethodManager(mInputMethodManager, etNewPwd);
                ZQBinder.dispatchPopEvent(ZQModifyPwdActivity.this,
                        18, null, 0);
                break;

            default:
                break;
        }
    }

}
