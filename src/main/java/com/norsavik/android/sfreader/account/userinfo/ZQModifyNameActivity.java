/*
 * Lets the logged-in user change their nickname. initData fills the field from the last logged-in
 * user and builds the list of forbidden characters. onClick validates the input, stores the name
 * with setUserName and sends the URL-encoded name to the server through ModAccountInfoAction. On
 * success the callback sends message 4123 to mH, which saves the nickname to the user record, the
 * database and the "NickName" preference, then closes the screen.
 */
package com.norsavik.android.sfreader.account.userinfo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ModAccountInfoAction;

import java.util.ArrayList;

import logic.bean.UserBean;
import logic.dao.external.User_Dao;
import logic.util.Utils;

public class ZQModifyNameActivity extends ToolBarActivity implements View.OnClickListener {


    private Button tvConfirm;
    /**
     * Forbidden nickname characters, filled once in initData and read by is_CantainSpecialChar.
     */
    private ArrayList<Character> chars;
    private EditText etName;
    InputMethodManager mInputMethodManager;
    UserBean user;
    User_Dao userDao;

    /**
     * Handler() binds to the thread that creates the activity, so message 4123 from the network
     * callback is handled there.
     */
    Handler mH = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4123:
                    Utils.hideInputMethodManager(mInputMethodManager, etName);
                    // The nickname is read from the field again when the message is handled, not
                    // captured when the request was sent.
                    user.nickName = etName.getText().toString();
                    userDao.updateUserBean(user, user.user_id);
                    // 保存昵称
                    SESharedPerferencesUtil.getInstance(ZQModifyNameActivity.this,
                            ActionConstant.user_id).setUserInfo("NickName",
                            etName.getText().toString());
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_userinfo_modifyname);
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        userDao = new User_Dao(this);
        tvConfirm = (Button) findViewById(R.id.qy_userinfo_name_tv);
        etName = (EditText) findViewById(R.id.qy_userinfo_name_et);
        tvConfirm.setOnClickListener(this);

        initToolBar(R.string.zq_user_modify_nickname);
    }

    private void initData() {
        user = userDao.getLastLoginUserBean();
        if (null != user) {
            etName.setText(user.nickName);
        }
        // Holds the ASCII characters \ / : * ? < > | and their full-width forms, plus the
        // ideographic comma, which makes 16 entries and matches the initial capacity.
        if (chars == null) {
            chars = new ArrayList<Character>(16);
            chars.add('\\');
            chars.add('/');
            chars.add(':');
            chars.add('*');
            chars.add('?');
            chars.add('<');
            chars.add('>');
            chars.add('|');
            chars.add('＼');
            chars.add('、');
            chars.add('：');
            chars.add('＊');
            chars.add('？');
            chars.add('＜');
            chars.add('＞');
            chars.add('｜');
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qy_userinfo_name_tv:
                // 判断输入的eidttext是否为空
                if (Utils.isEmpty(etName.getText().toString())) {
                    Utils.showToast(this, "请输入昵称");

                } else if (etName.getText().toString().trim().length() > 6) {
                    Utils.showToast(this, "字数不能超过6个字");

                } else if (is_CantainSpecialChar(etName.getText().toString())) {
                    Utils.showToast(this, "昵称不能加入特殊符号");

                } else {
                    // This write happens before the request is sent, while the "NickName" entry
                    // and the database are updated only after the server succeeds.
                    SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setUserName(
                            etName.getText().toString());
                    // Uri.encode percent-encodes the name, so a space becomes %20 and non-ASCII
                    // characters become their UTF-8 escapes.
                    String name = Uri.encode(etName.getText().toString());
                    ModAccountInfoAction modAccountAction = new ModAccountInfoAction(this,
                            ActionConstant.phone_number, name, "", "", new ActionListenerStub() {
                        @Override
                        public void OK(Object obj) {
                            super.OK(obj);
                            mH.sendEmptyMessage(4123);
                        }
                    });
                    ZQThreadDispatcher.dispatch(modAccountAction);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Each character is autoboxed and matched with contains. The loop does not stop early, and it
     * returns true if any character is in the list.
     */
    private boolean is_CantainSpecialChar(String name) {
        boolean isCantain = false;
        char[] str = name.toCharArray();
        for (char c : str) {
            if (chars.contains(c)) {
                isCantain = true;
            }
        }
        return isCantain;
    }

}
