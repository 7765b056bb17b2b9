/*
 * Lets the user request a password reset by phone number. The number is checked locally and
 * ForgetAccountPwdAction is sent only when the network is available. Its listener turns each
 * outcome into a message for mH, which shows the toast on the handler's thread. On success the
 * number is saved to preferences, the keyboard is hidden and the activity finishes.
 */
package com.norsavik.android.sfreader.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.dialog.NetworkDialog;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.norsavik.ForgetAccountPwdAction;

import logic.util.NetWorkUtil;
import logic.util.Utils;

public class ZQFindPasswordActivity extends ToolBarActivity implements View.OnClickListener {


    private EditText etPhone;
    private TextView tvGetPassword;
    private InputMethodManager mInputMethodManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_view);
        initView();
    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.input_phone_number_et);
        tvGetPassword = (TextView) findViewById(R.id.get_password_tv);
        tvGetPassword.setOnClickListener(this);
        // The field gets focus before showSoftInput, so the keyboard opens on the phone field when
        // the screen appears.
        mInputMethodManager = (InputMethodManager) getSystemService(ZQFindPasswordActivity.INPUT_METHOD_SERVICE);
        initToolBar(R.string.login_forget_password);
        if (!etPhone.hasFocus()) {
            etPhone.requestFocus();
        }
        mInputMethodManager.showSoftInput(etPhone, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_password_tv:
                String phoneNumber = etPhone.getText().toString();
                if (Utils.isEmpty(phoneNumber)) {
                    Utils.showToast(this, R.string.findpwd_input_phone);
                    return;
                }
                // Accepts exactly 11 numeric characters; for example "12345" fails here and shows
                // the correct-number toast.
                if (!Utils.isNumeric(phoneNumber) || phoneNumber.length() != 11) {
                    Utils.showToast(this, R.string.findpwd_input_phone_correct);
                    return;
                }
                if (NetWorkUtil.isNetAvailable(this)) {
                    ZQThreadDispatcher.dispatch(new ForgetAccountPwdAction(this, phoneNumber, new ActionListener() {
                        @Override
                        public void OK(Object obj) {
                            // Saves the text currently in the field under the current user id's
                            // preferences before signalling success with 4108.
                            SESharedPerferencesUtil.getInstance(ZQFindPasswordActivity.this, ActionConstant.user_id).setPhoneNumber(etPhone.getText().toString());
                            mH.sendEmptyMessage(4108);
                        }

                        @Override
                        public void ERROR(int resultCode, String message) {
                            // Message.obtain leaves what as 0, so mH treats the message as an
                            // error; result code 1103 has its server text replaced with a local
                            // string.
                            Message msg = Message.obtain();
                            msg.obj = message;
                            if (resultCode == 1103){
                                msg.obj = getString(R.string.findpwd_phone_illegal);
                            }
                            mH.sendMessage(msg);
                        }

                        @Override
                        public void HTTPERROR(int errorCode) {
                            Message msg = Message.obtain();
                            // Every HTTP failure shows the same generic network error text.
                            msg.obj = getString(R.string.network_error);
                            mH.sendMessage(msg);
                        }
                    }));
                } else {
                    // Without a network connection no request is sent; a network dialog is shown
                    // instead.
                    new NetworkDialog(this).show();
                }
                break;
        }
    }

    /**
     * what 4108 means success; any other what is treated as an error whose obj holds the toast
     * text.
     */
    private Handler mH = new Handler(){
        @Override
        public void handleMessage(Message message){
            int nMessage = message.what;
            if (4108 == nMessage){
                Utils.hideInputMethodManager(mInputMethodManager, etPhone);
                Utils.showToast(ZQFindPasswordActivity.this, getString(R.string.findpwd_new_pasword));
                finish();
            }else {
                String msg = (String) message.obj;
                Utils.showToast(ZQFindPasswordActivity.this, msg);
            }
        }
    };

}
