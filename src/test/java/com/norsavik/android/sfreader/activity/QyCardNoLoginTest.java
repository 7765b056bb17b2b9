/*
 * Drives an account whose reading rights have lapsed through card activation without logging in,
 * against the local test server from AppTestBase. The login answers with the expiry dialog, and
 * its activate button opens the card page. The test takes the SMS code the server recorded, checks
 * that an empty card number is refused, activates a card and expects the rights to run a year from
 * today. Once the card page closes, the same login screen, with its fields still filled, logs in
 * again and reaches main.
 */
package com.norsavik.android.sfreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.QyCardActivateDialog;
import com.norsavik.android.sfreader.dialog.ServiceTimeOutDialog;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QyCardNoLoginTest extends AppTestBase {

    @Test
    public void anExpiredUserActivatesACardAndThenLogsIn() {
        ZQLoginActivity login = openLogin();
        ((TextView) login.findViewById(R.id.user_accout_autotv)).setText("13800000003");
        ((TextView) login.findViewById(R.id.user_password_et)).setText("111111");
        login.findViewById(R.id.login_tv).performClick();
        // Login runs asynchronously, so the test polls until the expiry dialog is the latest
        // dialog before it reads the dialog's text.
        waitUntil("the expiry notice", () -> ShadowDialog.getLatestDialog() instanceof ServiceTimeOutDialog);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("您的阅读权限已到期",
                ((TextView) expired.findViewById(R.id.service_time_out_dialog_tv)).getText().toString());
        expired.findViewById(R.id.service_time_out_dialog_activate_btn).performClick();

        final QyCardNoLoginActivity card = startNext(login, QyCardNoLoginActivity.class);
        WebView terms = (WebView) card.findViewById(R.id.qycard_activate_nologin_regulation_wv);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/static/zqsw/file/zqswshenming/hints.html",
                shadowOf(terms).getLastLoadedUrl());
        ((TextView) card.findViewById(R.id.qycard_activate_nologin_account_tv)).setText("13800000003");
        card.findViewById(R.id.qycard_activate_nologin_send_code_tv).performClick();
        waitUntil("the code", () -> server.lastSms("13800000003") != null);
        // Keeps only the six digits that follow 为 in the recorded message, so a message containing
        // 为123456 yields 123456.
        String code = server.lastSms("13800000003").replaceAll(".*为(\\d{6}).*", "$1");
        ((TextView) card.findViewById(R.id.qycard_activate_nologin_code_et)).setText(code);
        card.findViewById(R.id.qycard_activate_nologin_card_btn).performClick();
        // An empty card number is refused with a toast straight away, so the toast is checked
        // without a wait.
        assertEquals("请输入充值卡号", ShadowToast.getTextOfLatestToast());

        ((TextView) card.findViewById(R.id.qycard_activate_nologin_card_number_et)).setText("ZQ20240001");
        card.findViewById(R.id.qycard_activate_nologin_card_btn).performClick();
        waitUntil("the activation notice", () -> ShadowDialog.getLatestDialog() instanceof QyCardActivateDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        // 365 * 86400000L is one year in milliseconds, 31,536,000,000. The L keeps the product a
        // long, because as an int it would overflow.
        String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365 * 86400000L));
        assertEquals("激活成功，阅读权限有效期至" + until,
                ((TextView) done.findViewById(R.id.qycard_activate_dialog_tv)).getText().toString());
        done.findViewById(R.id.qycard_activate_dialog_btn).performClick();
        waitUntil("the card page to close", () -> card.isFinishing());

        // The login fields were filled at the start and this activity was never closed, so a
        // second click reuses them.
        login.findViewById(R.id.login_tv).performClick();
        startNext(login, ZQMainActivity.class);
    }
}
