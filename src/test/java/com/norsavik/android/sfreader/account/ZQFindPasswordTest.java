/*
 * Drives password recovery from the login screen to a new login. A ten-digit number is refused on
 * the recovery screen with a toast, and no text message is sent. An eleven-digit number closes the
 * screen, and the password the server texts to it is typed into the login screen that is still
 * open underneath.
 */
package com.norsavik.android.sfreader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.brarovan.httpsdk.constant.ActionConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ZQFindPasswordTest extends AppTestBase {

    @Test
    public void aNewPasswordGoesByTextMessageAndLogsIn() {
        ZQLoginActivity login = openLogin();
        login.findViewById(R.id.forget_pwd_tv).performClick();
        final ZQFindPasswordActivity find = startNext(login, ZQFindPasswordActivity.class);
        TextView phone = (TextView) find.findViewById(R.id.input_phone_number_et);
        // Ten digits, one fewer than the number used next, so the refusal has to come before any
        // request.
        phone.setText("1380000000");
        find.findViewById(R.id.get_password_tv).performClick();
        assertEquals(find.getString(R.string.findpwd_input_phone_correct), ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
        assertNull(server.lastSms("1380000000"));

        phone.setText("13800000002");
        find.findViewById(R.id.get_password_tv).performClick();
        waitUntil("the page to close", () -> find.isFinishing());
        assertEquals(find.getString(R.string.findpwd_new_pasword), ShadowToast.getTextOfLatestToast());
        // The text message is cut down to the six digits that follow the marker character; if the
        // pattern is missing, the whole message becomes the password.
        String password = server.lastSms("13800000002").replaceAll(".*为(\\d{6}).*", "$1");
        ((TextView) login.findViewById(R.id.user_accout_autotv)).setText("13800000002");
        ((TextView) login.findViewById(R.id.user_password_et)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
        startNext(login, ZQMainActivity.class);
        // The global user id shows that the login took the account of that number.
        assertEquals(10002L, ActionConstant.user_id);
    }
}
