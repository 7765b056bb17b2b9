/*
 * Checks phone registration against the local server: a number gets an SMS code, the code leads to
 * the password step, and submitting the password registers and logs in the user. A second test
 * checks that an already registered number and a wrong code are both refused. Each test reads the
 * code from the last SMS the server holds for the number, and waitUntil covers the asynchronous
 * replies.
 */
package com.norsavik.android.sfreader.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.brarovan.httpsdk.constant.ActionConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import logic.bean.UserBean;
import logic.dao.external.User_Dao;

public class ZQRegisterTest extends AppTestBase {

    @Test
    public void registrationWithAnSmsCodeLogsTheNewUserIn() {
        ZQLoginActivity login = openLogin();
        login.findViewById(R.id.register_tv).performClick();
        final ZQRegisterActivity register = startNext(login, ZQRegisterActivity.class);
        ((TextView) register.findViewById(R.id.et_account)).setText("13900000009");
        register.findViewById(R.id.btn_register).performClick();
        // Submitting without a code only shows the toast that asks for one.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.tv_getcheckcode).performClick();
        final View sent = register.findViewById(R.id.ll_sendedthecheckcode);
        // The sent-code panel appears after the server has taken the request, so lastSms is read
        // only after that.
        waitUntil("the code to be sent", () -> sent.getVisibility() == View.VISIBLE);
        // The greedy pattern keeps the six digits that follow the last "为" in the SMS; if nothing
        // matches, the text is left unchanged.
        String code = server.lastSms("13900000009").replaceAll(".*为(\\d{6}).*", "$1");
        ((TextView) register.findViewById(R.id.et_checkcode)).setText(code);
        register.findViewById(R.id.btn_register).performClick();
        final View password = register.findViewById(R.id.ll_setpassword);
        waitUntil("the password step", () -> password.getVisibility() == View.VISIBLE);

        ((TextView) register.findViewById(R.id.et_password)).setText("abc123");
        ((TextView) register.findViewById(R.id.et_confirmpwd)).setText("abc123");
        // The same button acts for each step; this third press submits the password.
        register.findViewById(R.id.btn_register).performClick();
        waitUntil("registration and login", () -> register.isFinishing());
        // The new account must be saved as the last logged-in user, with the same id the HTTP
        // layer now holds.
        UserBean user = new User_Dao(register).getLastLoginUserBean();
        assertEquals("13900000009", user.account);
        assertEquals(user.user_id, ActionConstant.user_id);
        // A fresh id, greater than 10003.
        assertTrue(user.user_id > 10003);
        assertTrue(ActionConstant.login_token.length() > 0);
    }

    @Test
    public void aRegisteredNumberAndAWrongCodeAreRefused() {
        ZQLoginActivity login = openLogin();
        login.findViewById(R.id.register_tv).performClick();
        final ZQRegisterActivity register = startNext(login, ZQRegisterActivity.class);
        final TextView account = (TextView) register.findViewById(R.id.et_account);
        account.setText("13800000001");
        register.findViewById(R.id.tv_getcheckcode).performClick();
        // The account field is enabled again once the request has finished, so this waits for the
        // server's reply.
        waitUntil("the refusal", () -> account.isEnabled());
        assertEquals("该号码已注册，您可以用手机号直接登录", ShadowToast.getTextOfLatestToast());

        account.setText("13900000008");
        register.findViewById(R.id.tv_getcheckcode).performClick();
        final View sent = register.findViewById(R.id.ll_sendedthecheckcode);
        waitUntil("the code to be sent", () -> sent.getVisibility() == View.VISIBLE);
        String code = server.lastSms("13900000008").replaceAll(".*为(\\d{6}).*", "$1");
        ((TextView) register.findViewById(R.id.et_checkcode)).setText(code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_register).performClick();
        waitUntil("the wrong code to be refused", () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The password step stays hidden after a wrong code.
        assertEquals(View.GONE, register.findViewById(R.id.ll_setpassword).getVisibility());
    }
}
