/*
 * Walks the profile tab's screens as a user would, after openMain() logs in seed user 13800000002
 * against the replacement server: sign-in and points, tasks, reading statistics, settings and
 * logout, eye protection, the version offer and download, feedback and the QR code. fromProfile()
 * opens tab 4, taps a row and returns the screen it started, keeping the main screen in main so
 * later steps can tap it again after finishing a child screen. Most checks wait with waitUntil for
 * text that the server's answers fill in, then compare it with the seed's values; two tests first
 * change or query the server directly through serverPost.
 */
package com.norsavik.android.sfreader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.WebActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.service.UpdateApkService;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.profile.ReadFootPrintActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.VersionDialog;
import com.norsavik.android.sfreader.widget.WiperSwitch;

import com.brarovan.httpsdk.constant.ActionConstant;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import logic.dao.external.User_Dao;

public class AccountTest extends AppTestBase {
    /**
     * Set by fromProfile(); tests that tap main again rely on that call having run first.
     */
    ZQMainActivity main;

    /** Opens the profile tab and taps the row with the given id; returns the screen it opens. */
    <T extends Activity> T fromProfile(int row, Class<T> screen) {
        // Position 4 is the profile tab in openTab's numbering.
        main = openTab(4);
        tap(main.findViewById(row));
        return startNext(main, screen);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View root(Activity a) {
        // The decor view covers the whole window, so findText() searches every view shown.
        return a.getWindow().getDecorView();
    }

    /** Days of the week shown as signed. */
    static int signedDays(Activity sign) {
        int n = 0;
        for (int id : new int[]{R.id.sign1, R.id.sign2, R.id.sign3, R.id.sign4, R.id.sign5, R.id.sign6, R.id.sign7}) {
            // Each of the seven day cells has its own check_layout; a visible check counts as
            // signed, so a week with only today signed gives 1.
            if (sign.findViewById(id).findViewById(R.id.check_layout).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    @Test
    public void signingInAddsTheDaysPointsOnceAndThePointsDetailListsThem() throws Exception {
        final ZQUserSignActivity sign = fromProfile(R.id.zqAccountUserIntegral, ZQUserSignActivity.class);
        waitUntil("the week and the points", () -> text(sign, R.id.sign_integral_days).length() > 0
                && text(sign, R.id.sign_integral_tv).length() > 0);
        // A fresh user starts with 0 points and no signed day.
        assertEquals("0", text(sign, R.id.sign_integral_tv));
        assertNotNull(findText(root(sign), "+5积分")); // today's points, from the server's rule
        assertEquals(0, signedDays(sign));
        tap(sign.findViewById(R.id.zq_sign_btn));
        // The button's text turning to 已签到 marks the server's answer; only after it do the totals
        // below hold 5 points and 1 day.
        waitUntil("the sign-in", () -> text(sign, R.id.zq_sign_btn).equals("已签到"));
        assertEquals("5", text(sign, R.id.sign_integral_tv));
        assertEquals("1", text(sign, R.id.sign_integral_days));
        assertEquals("累计获得5积分，已消费0积分", text(sign, R.id.sign_integral_used_instruction));
        assertEquals(1, signedDays(sign));
        tap(sign.findViewById(R.id.sign_integral_layout));
        final ZQUserIntegralDetailActivity detail = startNext(sign, ZQUserIntegralDetailActivity.class);
        waitUntil("the points detail", () -> findText(root(detail), "每日签到") != null);
        assertEquals("1.每日签到", findText(root(detail), "每日签到").getText().toString());
        assertNotNull(findText(root(detail), "+5积分"));

        // The sign screen is still alive beneath the points detail, so its right button starts the
        // rules page as its next activity.
        tap(sign.findViewById(R.id.zq_user_sign_right_btn));
        ZQUserIntegralRuleActivity rules = startNext(sign, ZQUserIntegralRuleActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The rules page URL is built on the replacement server's address, whose port differs per
        // run.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/static/zqsw/topic/jifen/index.html",
                shadowOf((WebView) rules.findViewById(R.id.zqWebView)).getLastLoadedUrl());
    }

    @Test
    public void aSecondSignInTheSameDayIsRefused() throws Exception {
        ZQUserSignActivity sign = fromProfile(R.id.zqAccountUserIntegral, ZQUserSignActivity.class);
        waitUntil("the week", () -> text(sign, R.id.sign_integral_days).length() > 0);
        tap(sign.findViewById(R.id.zq_sign_btn));
        waitUntil("the sign-in", () -> text(sign, R.id.zq_sign_btn).equals("已签到"));
        // Finishing the sign screen and tapping the profile row again makes a new screen, which
        // must read the signed state back from the server.
        sign.finish();
        tap(main.findViewById(R.id.zqAccountUserIntegral));
        final ZQUserSignActivity again = startNext(main, ZQUserSignActivity.class);
        waitUntil("the signed day", () -> text(again, R.id.zq_sign_btn).equals("已签到") && text(again, R.id.sign_integral_tv).length() > 0);
        // Once signed, the button no longer takes taps.
        assertFalse(again.findViewById(R.id.zq_sign_btn).isClickable());
        assertEquals("5", text(again, R.id.sign_integral_tv));
        // A direct second sign-in at the server is refused and the remaining points stay 5, so the
        // day's points are added only once.
        assertTrue(serverPost("integration/signInTakeIntegral.do", "account=13800000002").contains("今天已经签到过了"));
        assertTrue(serverPost("integration/getTotalIntegral.do", "account=13800000002").contains("\"remainIntegration\":5,"));
    }

    @Test
    public void theTaskListShowsEveryTaskAndATaskOpensItsPage() {
        final ZQUserTaskActivity tasks = fromProfile(R.id.zqAccountUserTask, ZQUserTaskActivity.class);
        final ListView list = (ListView) tasks.findViewById(R.id.zqUserTaskListView);
        // Waits for rows beyond the headers and footers, which the list holds before any data
        // arrives.
        waitUntil("the tasks", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(13, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Adapter position 2 is an ended task: its end image shows and its action button is
        // disabled.
        View ended = list.getAdapter().getView(2, null, list);
        assertEquals("四月读书打卡", ((TextView) ended.findViewById(R.id.zqUserTaskName)).getText().toString());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.zqUserTaskEndImage).getVisibility());
        assertFalse(ended.findViewById(R.id.zqUserTaskAction).isEnabled());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, first.findViewById(R.id.zqUserTaskEndImage).getVisibility());
        // The first task's action starts a WebActivity with the task's title and page URL as
        // extras, checked from the intent without starting it.
        tap(first.findViewById(R.id.zqUserTaskAction));
        waitUntil("the task page", () -> shadowOf(tasks).peekNextStartedActivity() != null);
        Intent page = shadowOf(tasks).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("读完《春山行旅》", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/static/zqsw/task/1.html"));
    }

    @Test
    public void theReadingStatsCountTheBooksReadAndTheTopBooksFollowTheReads() throws Exception {
        // Opens book 1003 by deep link and reads chapter index 1 for over a second; readInReader
        // returns once the server lists the read.
        readInReader(openBook("1003", "职场沟通课", 1, ZQBookInfoActivity.class), "1003", 1);
        // Taken from ZQUtils because the main screen was opened inside openBook, whose result is
        // the detail screen.
        main = ZQUtils.getMainActivity();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.zqAccountUserReadTimeLayout));
        final ZQUserExperienceActivity stats = startNext(main, ZQUserExperienceActivity.class);
        waitUntil("the totals and the top list", () -> text(stats, R.id.zqUserExperienceTotalHours).endsWith("小时")
                && findText(root(stats), "职场沟通课") != null);
        assertEquals("2小时", text(stats, R.id.zqUserExperienceTotalHours));
        assertEquals("5天", text(stats, R.id.zqUserExperienceTotalDays)); // the seed's 4 and today's read
        assertEquals("1本", text(stats, R.id.zqUserExperienceTotalBooks));
        assertEquals("1本", text(stats, R.id.zqUserExperienceTotalCompletedBooks)); // its last chapter was read
        // The total-books row leads to the reading footprint screen; startNext fails if another
        // screen starts instead.
        tap(stats.findViewById(R.id.zqUserExperienceTotalBooks_layout));
        startNext(stats, ReadFootPrintActivity.class);
    }

    @Test
    public void settingsSwitchesAreKeptAndLogoutLeadsToLogin() {
        ZQPushSetActivity settings = fromProfile(R.id.zqAccountPushSet, ZQPushSetActivity.class);
        WiperSwitch quake = (WiperSwitch) settings.findViewById(R.id.quake_switch_button);
        // One tap flips the vibrate switch, so its saved value is expected to be the opposite of
        // what it shows now.
        boolean vibrate = !quake.isChecked();
        tap(quake);
        tap(settings.findViewById(R.id.push_message_switch_button));
        // Turning push messages off hides the vibrate row.
        assertEquals(View.GONE, settings.findViewById(R.id.quake_layout).getVisibility());
        settings.finish();
        tap(main.findViewById(R.id.zqAccountPushSet));
        // A new settings screen must show the saved states, not the ones left in the old screen's
        // views.
        settings = startNext(main, ZQPushSetActivity.class);
        assertFalse(((WiperSwitch) settings.findViewById(R.id.push_message_switch_button)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.quake_layout).getVisibility());
        tap(settings.findViewById(R.id.push_message_switch_button));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.quake_layout).getVisibility());
        // Preferences are kept per user, so they are read with the logged-in user's id.
        SESharedPerferencesUtil prefs = SESharedPerferencesUtil.getInstance(settings, ActionConstant.user_id);
        assertTrue(prefs.getPushMessage());
        assertEquals(vibrate, prefs.getShowZhendong());
        assertEquals(vibrate, ((WiperSwitch) settings.findViewById(R.id.quake_switch_button)).isChecked()); // shown as saved
        assertTrue(((WiperSwitch) settings.findViewById(R.id.notice_switch_button)).isChecked());           // as is the untouched notice

        tap(settings.findViewById(R.id.zqUserInfoLogout));
        // Logout asks for confirmation in a dialog; its OK finishes main and starts the login
        // screen.
        tap(inDialog(R.id.common_dialog_ok));
        assertTrue(main.isFinishing());
        startNext(settings, ZQLoginActivity.class);
        assertEquals(0, new User_Dao(settings).getLastLoginUserBean().loginStatus); // the next start asks for a login
    }

    @Test
    public void eyeProtectionAsksForThePermissionsThenDimsTheScreen() {
        ZQPushSetActivity settings = fromProfile(R.id.zqAccountPushSet, ZQPushSetActivity.class);
        tap(settings.findViewById(R.id.eye_protect_layout));
        // Without the overlay permission the tap only sends the user to the system's overlay
        // settings, and no brightness dialog opens.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
        assertNull(inDialog(R.id.brightness_seek));
        // Grants the overlay permission, so the second tap shows the brightness dialog.
        ShadowSettings.setCanDrawOverlays(true);
        tap(settings.findViewById(R.id.eye_protect_layout));
        ((SeekBar) inDialog(R.id.brightness_seek)).setProgress(30);
        try {
            tap(findText(inDialog(R.id.brightness_seek).getRootView(), "确定"));
            // Progress 30 on the seek bar is expected as window brightness 0.3, with night mode
            // switched on.
            assertEquals(0.3f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            // The default night mode is static in AppCompatDelegate and would carry into later
            // tests, so it is reset even when an assertion fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Dismissed dialogs stay in the shadow's list, so only those still showing are counted.
     */
    static int versionDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof VersionDialog && d.isShowing()) n++;
        return n;
    }

    @Test
    public void aHigherVersionIsOfferedAtTheStartAndInAboutAndIsDownloadedForInstalling() throws Exception {
        final ZQAboutActivity about = fromProfile(R.id.zqAccountAbout, ZQAboutActivity.class);
        // The start-up check offers the update on its own; the about row's check then adds a
        // second dialog.
        waitUntil("the start-up offer", () -> versionDialogs() == 1);
        tap(about.findViewById(R.id.about_check_update_rl));
        waitUntil("the offer in about", () -> versionDialogs() == 2);
        assertEquals(View.VISIBLE, about.findViewById(R.id.version_update_icon).getVisibility());
        // inDialog looks from the last shown dialog back, so this reads the offer from the about
        // check.
        assertEquals("1.1.0", ((TextView) inDialog(R.id.version_dialog_version)).getText().toString());
        tap(inDialog(R.id.version_dialog_ok));
        Intent service;
        // Started services are taken in order until the update service's intent, skipping any
        // started earlier.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateApkService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so the service is built from the
        // intent and its command run by hand.
        Robolectric.buildService(UpdateApkService.class, service).create().startCommand(0, 1);
        // The install intent is started from main, not from the about screen or the service.
        waitUntil("the downloaded package to be handed to the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The last UPDATE_APK broadcast wins; its file extra names the downloaded package, which
        // must not be empty.
        Intent downloaded = null;
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (UpdateApkService.UPDATE_APK.equals(b.getAction())) downloaded = b;
        }
        assertTrue(new File(downloaded.getStringExtra(UpdateApkService.UPDATE_APK_FILE)).length() > 0);
    }

    @Test
    public void noUpdateIsOfferedForTheSameVersion() throws Exception {
        // Sets the server's version to the one the test treats as the app's own, so the check
        // finds nothing newer.
        serverPost("admin/setVersion.do", "versionCode2=1&versionCode=1.0.0");
        ZQAboutActivity about = fromProfile(R.id.zqAccountAbout, ZQAboutActivity.class);
        tap(about.findViewById(R.id.about_check_update_rl));
        // Waits for any toast, then checks that it is the up-to-date message.
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您使用的已是最新版本，谢谢使用", ShadowToast.getTextOfLatestToast());
        assertEquals(0, versionDialogs());
        // With no update the new-version icon is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.version_update_icon).getVisibility());
    }

    @Test
    public void feedbackOpensTheChatPageWithTheUsersDetails() {
        ZQAboutActivity about = fromProfile(R.id.zqAccountAbout, ZQAboutActivity.class);
        tap(about.findViewById(R.id.about_message_back_rl));
        ZQFeedBackActivity feedback = startNext(about, ZQFeedBackActivity.class);
        String url = shadowOf((WebView) feedback.findViewById(R.id.zqWebView)).getLastLoadedUrl();
        // The page URL is the chat URL followed by JSON metadata holding the phone number as tel
        // and the user id 10002 as name.
        assertTrue(url, url.startsWith(MeChatConstant.ME_CHAT_URL + "&metadata={"));
        assertTrue(url, url.contains("\"tel\":\"13800000002\"") && url.contains("\"name\":\"10002\""));
    }

    @Test
    public void myQrCodeOpensFromTheProfile() {
        ZQQrcodeActivity qr = fromProfile(R.id.zqAccountCode, ZQQrcodeActivity.class);
        // Only checks that the QR image view exists, not what it shows.
        assertNotNull(qr.findViewById(R.id.zqAccountQrcodeImage));
    }
}
