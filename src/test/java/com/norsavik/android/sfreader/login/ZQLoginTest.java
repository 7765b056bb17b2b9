/*
 * Covers login paths against the test server: a wrong password, an account in two enterprises,
 * remembered and saved accounts, offline login, and being signed off by a login elsewhere. Tests
 * type into the login fields through view, click, and then wait for dialogs, toasts or the next
 * started activity. Logins change global state the app keeps, such as ActionConstant's user id and
 * phone number, the User_Dao account store and per-user preferences, so assertions read these
 * after each login. Broadcasts that main reacts to are delivered by hand through receiverOf.
 */
package com.norsavik.android.sfreader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.account.ZQPushSetActivity;
import com.norsavik.android.sfreader.dialog.LoginChooseEnterpriseDialog;
import com.norsavik.android.sfreader.dialog.RestoreNetworkDialog;
import com.norsavik.android.sfreader.dialog.SingleSignOnDialog;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import logic.dao.external.User_Dao;

public class ZQLoginTest extends AppTestBase {

    /**
     * Finds a text view and types the text into it when text is non-null. With null it only looks
     * the view up, so one helper both reads and writes fields.
     */
    static TextView view(Activity a, int id, String text) {
        TextView v = (TextView) a.findViewById(id);
        if (text != null) {
            v.setText(text);
        }
        return v;
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        ZQLoginActivity login = openLogin();
        view(login, R.id.user_accout_autotv, "13800000002");
        final TextView button = view(login, R.id.login_tv, null);
        button.performClick();
        // With an account but no password, the click is refused at once with a toast, which is why
        // no wait comes before this check.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        view(login, R.id.user_password_et, "000000");
        button.performClick();
        // While the request runs, the button shows a pending label, and the button becoming
        // enabled again marks the end of the attempt.
        assertEquals("正在登录...", button.getText().toString());
        waitUntil("login to give up", () -> button.isEnabled());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", button.getText().toString());
        assertFalse(login.isFinishing());
        // No activity was started and the login screen is still open, so a failed login leaves the
        // user on the same screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountWithTwoEnterprisesChoosesOneAndOpensMain() {
        final ZQLoginActivity login = openLogin();
        view(login, R.id.user_accout_autotv, "13800000001");
        view(login, R.id.user_password_et, "123456");
        login.findViewById(R.id.login_tv).performClick();
        waitUntil("enterprise chooser", () -> ShadowDialog.getLatestDialog() instanceof LoginChooseEnterpriseDialog);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.login_choose_enterprise_lv);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("知趣分公司", ((TextView) second.findViewById(R.id.login_choose_enprise_list_item_name_tv)).getText().toString());
        // Picks the second enterprise, at position 1, and its id is afterwards found in the
        // preferences of user 10001.
        list.performItemClick(second, 1, 1);
        startNext(login, ZQMainActivity.class);
        // Idling the looper after main opens lets any queued second start run, so the peek below
        // would catch it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a second login opened main again", shadowOf(login).peekNextStartedActivity());
        assertEquals(10001L, ActionConstant.user_id);
        assertEquals("10000917", SESharedPerferencesUtil.getInstance(login, 10001).getLastLoginEnterpriseId());
    }

    /** Login as a user of two enterprises: the chooser's first one opens main. */
    private ZQMainActivity logInToTheFirstEnterprise(ZQLoginActivity login) {
        login.findViewById(R.id.login_tv).performClick();
        // The dialog must also be showing, so a chooser left over from an earlier login in the
        // same test does not end the wait early.
        waitUntil("enterprise chooser", () -> ShadowDialog.getLatestDialog() instanceof LoginChooseEnterpriseDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.login_choose_enterprise_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return startNext(login, ZQMainActivity.class);
    }

    @Test
    public void aRememberedAccountLogsInAgainByTheNameItShowsAsDoesOnePickedFromTheSavedAccounts() {
        // Stores a second account before the login screen opens, so the saved-account popup later
        // lists two entries.
        new User_Dao(RuntimeEnvironment.getApplication()).addUser(10002, "13800000002", "", "654321", "");
        ZQLoginActivity login = openLogin();
        view(login, R.id.user_accout_autotv, "13800000001");
        view(login, R.id.user_password_et, "123456");
        ((CheckBox) login.findViewById(R.id.remember_pwd_cb)).setChecked(true);
        ZQMainActivity main = logInToTheFirstEnterprise(login);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.zqAccountPushSet));
        ZQPushSetActivity settings = startNext(main, ZQPushSetActivity.class);
        tap(settings.findViewById(R.id.zqUserInfoLogout));
        // Logging out takes the confirm dialog's OK before the login screen starts.
        tap(inDialog(R.id.common_dialog_ok));

        login = startNext(settings, ZQLoginActivity.class);
        assertEquals("张明", view(login, R.id.user_accout_autotv, null).getText().toString()); // the name login answered
        assertEquals("123456", view(login, R.id.user_password_et, null).getText().toString());
        // The remembered password and the checked box both come back on the new login screen.
        assertTrue(((CheckBox) login.findViewById(R.id.remember_pwd_cb)).isChecked());
        login.findViewById(R.id.change_user_account_iv).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.login_change_account_listview);
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            saved.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.login_change_account_tv)).getText().toString());
        }
        assertTrue(saved.toString(), saved.size() == 2 && saved.contains("13800000002"));
        // Clicks by position, with no row view, at the index where the list showed the name.
        list.performItemClick(null, saved.indexOf("张明"), 0);
        assertEquals("张明", view(login, R.id.user_accout_autotv, null).getText().toString());
        logInToTheFirstEnterprise(login);
        assertEquals(10001L, ActionConstant.user_id);
        assertEquals("13800000001", ActionConstant.phone_number);
    }

    @Test
    public void offlineLoginOpensMainAndTheReturningNetworkAsksToLogInAgain() {
        // Stores the account that the offline login then uses, as the user id asserted below
        // shows.
        savedUser(10002, "13800000002", "654321");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be put back later, to act as the network
        // returning.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final ZQLoginActivity login = openLogin();
        login.findViewById(R.id.login_tv).performClick();
        // The dialog appears on the click itself, so it is read without a wait.
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals("网络未连接，是否离线阅读？", ((TextView) offline.findViewById(R.id.common_dialog_text)).getText().toString());
        offline.findViewById(R.id.common_dialog_ok).performClick();
        final ZQMainActivity main = startNext(login, ZQMainActivity.class);
        assertEquals(10002L, ActionConstant.user_id);

        shadowOf(cm).setActiveNetworkInfo(network);
        // receiverOf unregistered this receiver, so the connectivity change is delivered by
        // calling it directly with main as the context.
        receiverOf(main, ConnectivityManager.CONNECTIVITY_ACTION).onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored instanceof RestoreNetworkDialog);
        restored.findViewById(R.id.common_dialog_ok).performClick();
        startNext(main, ZQLoginActivity.class);
    }

    @Test
    public void loginElsewhereShowsTheSignOffNoticeAndLeadsBackToLogin() throws Exception {
        final ZQMainActivity main = openMain();
        BroadcastReceiver receiver = receiverOf(main, "zqsw_exception_login_string");
        // Logs in directly over HTTP at the server's login endpoint, outside the app.
        new URL("http://127.0.0.1:" + server.getPort() + "/zqswserver/userLogin.do?account=13800000002&password=654321")
                .openStream().close();
        // The main screen asks for the unread count every minute, with the key the other login made stale.
        final Intent[] signOff = new Intent[1];
        // A one-element array lets the lambda pass the broadcast it finds back out, because a
        // lambda can capture only effectively final locals.
        waitUntil("the sign-off broadcast", () -> {
            // Each poll moves the main looper's clock on by ten seconds, so a timer that fires
            // every minute runs after about six polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
                if ("zqsw_exception_login_string".equals(i.getAction())) {
                    signOff[0] = i;
                }
            }
            return signOff[0] != null;
        });
        receiver.onReceive(main, signOff[0]);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof SingleSignOnDialog);
        // Builds the expected text from the time the broadcast carries, formatted as month, day,
        // hour and minute. The default of 0 applies only when the extra is missing.
        String time = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(signOff[0].getLongExtra("ase_login_time", 0)));
        assertEquals("你的账号于" + time + "在其他终端登录",
                ((TextView) notice.findViewById(R.id.common_dialog_text)).getText().toString());
        notice.findViewById(R.id.common_dialog_ok).performClick();
        startNext(main, ZQLoginActivity.class);
    }

    /**
     * The main screen's receiver for an action, taken from Robolectric: Android hands a receiver that an activity
     * registered the activity as context, Robolectric its ContextImpl, on which the notices can't act.
     */
    private static BroadcastReceiver receiverOf(ZQMainActivity main, String action) {
        // From the application's receivers for the action, takes the one declared inside
        // ZQMainActivity and unregisters it, so only the test's direct onReceive call delivers the
        // intent. If none is found, the test fails.
        for (BroadcastReceiver r : shadowOf(main.getApplication()).getReceiversForIntent(new Intent(action))) {
            if (r.getClass().getEnclosingClass() == ZQMainActivity.class) {
                main.unregisterReceiver(r);
                return r;
            }
        }
        throw new AssertionError("no receiver for " + action);
    }
}
