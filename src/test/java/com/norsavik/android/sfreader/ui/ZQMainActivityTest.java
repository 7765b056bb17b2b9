/*
 * Checks the main screen against the test server: tab switching and the order in which back
 * presses unwind, reading records coming back from the server, a refused DRM registration, the
 * unread badge, daily sign-in points, the mini player, deep links and notification forwarding, and
 * the APK update receiver. The helpers read Robolectric shadows. badges keeps only badge-count
 * broadcasts, popup waits for a newly shown sign-in popup, and points asks the server for the
 * remaining points through a stub listener. serviceReports calls PlayManager's package-private
 * callbacks by reflection.
 */
package com.norsavik.android.sfreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovan.httpsdk.bean.UserIntegrationInfo;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.http.face.norsavik.UserIntegrationAction;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.Manifest;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.info.ZQSystemNoticeActivity;
import com.norsavik.android.sfreader.launcher.ShortcutBadger;
import com.norsavik.android.sfreader.play.PlayManager;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreFragment;
import com.norsavik.android.sfreader.ui.news.NewsFragment;
import com.norsavik.android.sfreader.ui.nim.NimFragment;
import com.norsavik.android.sfreader.ui.profile.ProfileFragment;
import com.norsavik.android.sfreader.ui.shelf.ShelfFragment;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import logic.bean.ReadBook;
import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.BookInfoBean;
import logic.hzdracom.reader.bean.AudioBookChapter;
import logic.hzdracom.reader.bean.AudioBookInfo;
import logic.hzdracom.reader.data.OnlineBookMark;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ZQMainActivityTest extends AppTestBase {

    @Test
    public void fiveTabsSwitchBookstoreFirstAndBackClosesEditModeAndPopupBeforeExiting() {
        ZQMainActivity main = openMain();
        PopupWindow signIn = popup(null);              // today's sign-in popup
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Of the five tabs, the pager starts on index 2, the bookstore.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((MainFragmentAdapter) pager.getAdapter()).getItem(2) instanceof BookstoreFragment);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container);
        Class<?>[] kinds = {ShelfFragment.class, NewsFragment.class, BookstoreFragment.class, NimFragment.class, ProfileFragment.class};
        // Clicking the tabs from last to first makes every click move the pager, and the loop ends
        // on the shelf at index 0, which the edit-mode steps below use.
        for (int i = 4; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            // Idling runs the pending fragment transactions; until they run, the selected fragment
            // does not report isAdded.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(kinds[i].isInstance(((MainFragmentAdapter) pager.getAdapter()).getItem(i)));
            assertTrue(((MainFragmentAdapter) pager.getAdapter()).getItem(i).isAdded());
        }
        ShelfFragment shelf = (ShelfFragment) ((MainFragmentAdapter) pager.getAdapter()).getItem(0);
        shelf.setEditMode(true);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation_bar).getVisibility());
        // Back presses unwind in a fixed order: edit mode first, then the sign-in popup, then a
        // toast that asks for a second press, and only that second press finishes the screen.
        main.onBackPressed();
        assertFalse(shelf.isEditMode());
        waitUntil("bottom bar back", () -> main.findViewById(R.id.bottom_navigation_bar).getVisibility() == View.VISIBLE);
        main.onBackPressed();
        assertFalse(signIn.isShowing());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次"));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void readRecordAddedOnOneStartIsListedAfterTheNext() {
        ZQMainActivity main = openMain();
        final BookMarks_Dao dao = new BookMarks_Dao(main);
        long now = System.currentTimeMillis();
        listen(dao, "2001", 2, now - 600000, now);   // an audio book listened to for ten minutes
        // The value 0 is passed as the start time.
        listen(dao, "1001", 1, 0, now);               // no start time: the code never uploads it
        // Waits until getSyncBooks for user 10002 holds exactly one record, the ten-minute audio
        // one.
        waitUntil("the audio record to be uploaded", () -> dao.getSyncBooks(10002).size() == 1);

        // Wiping the local shelf and starting again means the one listed book can only come from
        // the server's copy of the record.
        dao.deleteAllBooks();                          // the next start finds nothing on the phone
        launch(new Intent());
        waitUntil("the records to come back from the server", () -> dao.getShelfBookList().size() == 1);
        BookInfoBean listed = dao.getShelfBookList().get(0);
        assertEquals("2001", listed.getId());
        assertEquals("城南旧事（有声版）", listed.getName());
    }

    /** What the player writes for a book it plays: a shelf row, then the times and chapter. */
    private void listen(BookMarks_Dao dao, String bookId, int bookType2, long start, long end) {
        // The bookType2 value goes in as a string, and styleId is set on the returned mark before
        // it is saved.
        OnlineBookMark mark = BookMarks_Dao.NewNetSystemBookmark(bookId, 1, "" + bookType2, "", "", "");
        mark.styleId = 2;
        dao.saveOnlineBook(mark);
        ReadBook book = new ReadBook();
        book.bookId = bookId;
        book.bookType2 = bookType2;
        book.isOnline = 1;
        book.status = 2;
        book.createTime = end;
        book.startTime = start;
        book.endTime = end;
        book.chapterId = 1;
        book.chapterName = "第一章";
        // updateAudio writes the times and chapter for user 10002 on top of the shelf row saved
        // above.
        dao.updateAudio(10002, book, "");
    }

    @Test
    public void drmRegistrationIsRefusedAndTheAppGoesOn() {
        ZQMainActivity main = openMain();
        waitUntil("the DRM answer", () -> drmAnswers() == 1);
        // The server's refusal code 1403 appears in the logged DRM answer line.
        assertTrue(ShadowLog.getLogsForTag("ZQSW_HTTP").stream().anyMatch(l -> l.msg.startsWith("drm authenticate") && l.msg.contains("1403")));
        SESharedPerferencesUtil prefs = SESharedPerferencesUtil.getInstance(main, 10002);
        // After the refusal no authentication value is stored, yet the profile tab below still
        // opens.
        assertTrue(prefs.getDRM_Authenticate().isEmpty());
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container);
        tabs.getChildAt(4).performClick();
        waitUntil("profile tab", () -> ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem() == 4);

        prefs.setDRMAuthenticate("R-1");              // a registered phone does not ask again
        launch(new Intent());
        // The second badge broadcast shows the next start has reached the main screen; by then a
        // DRM request would have been answered, so a count still at 1 means none was sent.
        waitUntil("the next start's first badge", () -> badges().size() == 2);
        assertEquals(1, drmAnswers());
    }

    private long drmAnswers() {
        // Each log line under ZQSW_HTTP that starts with "drm authenticate" counts as one answer.
        return ShadowLog.getLogsForTag("ZQSW_HTTP").stream().filter(l -> l.msg.startsWith("drm authenticate")).count();
    }

    @Test
    public void badgeShowsTheServersUnreadCountEveryMinute() {
        ZQMainActivity main = openMain();
        waitUntil("the badge", () -> badges().size() == 1);
        assertEquals(8, last(badges()));             // eight unread messages in the seed
        assertEquals(View.VISIBLE, main.findViewById(R.id.zqAccountUserTag).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.zqNimMsgTag).getVisibility());

        // Marks one seed message read directly on the server, so the next minute's badge drops
        // from 8 to 7.
        new ReadMsgByViewIdAction(main, "100020003", null, new ActionListenerStub()).doHttp();
        waitUntil("the badge a minute later", () -> badges().size() == 2);
        assertEquals(7, last(badges()));
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(4).performClick();
        waitUntil("the profile tab to clear its dot", () -> main.findViewById(R.id.zqAccountUserTag).getVisibility() == View.GONE);
    }

    private List<Intent> badges() {
        List<Intent> l = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Keeps only badge-count broadcasts, in sending order, so the last one in the list is the
        // newest count.
        l.removeIf(i -> !ShortcutBadger.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction()));
        return l;
    }

    private static int last(List<Intent> badges) {
        // Returns -1 if the newest badge broadcast has no count extra.
        return badges.get(badges.size() - 1).getIntExtra(ShortcutBadger.EXTRA_BADGE_COUNT, -1);
    }

    @Test
    public void signingInTwiceOnOneDayAddsPointsOnce() {
        ZQMainActivity main = openMain();
        PopupWindow first = popup(null);
        // Starting again before signing in shows a second popup while the first is still open, so
        // the test holds two popups for the same day.
        launch(new Intent());                          // the app started again before signing in
        PopupWindow second = popup(first);
        assertEquals("签到", ((TextView) second.getContentView().findViewById(R.id.sign_text)).getText().toString());
        assertEquals(0, points(main));

        first.getContentView().findViewById(R.id.sign_circular).performClick();
        waitUntil("the points tip", () -> "+5积分".contentEquals(((TextView) first.getContentView().findViewById(R.id.sign_tip)).getText()));
        assertEquals(5, points(main));
        // The server refuses the second sign-in on the same day, so the points stay at 5.
        second.getContentView().findViewById(R.id.sign_circular).performClick();
        waitUntil("the refusal", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, points(main));
    }

    private PopupWindow popup(PopupWindow not) {
        waitUntil("the sign-in popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Skipping the popup passed as not lets a second call wait for the newer popup instead
            // of returning the one already found.
            return p != null && p != not && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int points(Context c) {
        // A one-element array lets the anonymous listener store its result; p[0] is read right
        // after doHttp returns, so it stays -1 unless OK runs before then.
        final int[] p = {-1};
        new UserIntegrationAction(c, new ActionListenerStub() {
            @Override
            public void OK(Object o) {
                p[0] = ((UserIntegrationInfo) o).getRemainIntegration();
            }
        }).doHttp();
        return p[0];
    }

    @Test
    public void miniPlayerFollowsThePlayerAndOpensIt() throws Exception {
        ZQMainActivity main = openMain();
        ViewGroup fmm = (ViewGroup) main.findViewById(R.id.fmm);
        assertEquals(View.GONE, fmm.getVisibility());
        PlayManager pm = PlayManager.getInstance(main);
        AudioBookInfo book = new AudioBookInfo();
        book.id = "2001";
        book.name = "城南旧事（有声版）";
        // The playing book is set on the current play info so the mini player shows it and the
        // player intent can carry its id.
        pm.getCurrPlayingInfo().mBook = book;
        AudioBookChapter chapter = new AudioBookChapter();
        chapter.id = 200101;
        chapter.length = 90;
        // Reports that the chapter is playing, which shows the mini player; false below hides it
        // again.
        serviceReports(pm, "callOnPlayStateChanged", chapter, true);
        waitUntil("the mini player", () -> fmm.getVisibility() == View.VISIBLE);
        fmm.getChildAt(0).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("2001", player.getStringExtra("bookId"));
        serviceReports(pm, "callOnPlayStateChanged", chapter, false);
        waitUntil("the mini player to hide", () -> fmm.getVisibility() == View.GONE);
    }

    /** What PlayService tells PlayManager (package-private there). */
    private static void serviceReports(PlayManager pm, String what, Object... args) throws Exception {
        // Every declared method with the given name is invoked with the same arguments, so the
        // name needs a single overload that accepts them.
        for (Method m : PlayManager.class.getDeclaredMethods()) {
            if (m.getName().equals(what)) {
                m.setAccessible(true);
                m.invoke(pm, args);
            }
        }
    }

    @Test
    public void deepLinkOpensTheBookInfoAndANotificationItsScreen() {
        ZQMainActivity main = openMain(new Intent(Intent.ACTION_VIEW,
                Uri.parse("sfreader://book?bookid=1002&bookname=%E7%AE%A1%E7%90%86%E7%9A%84%E5%B8%B8%E8%AF%86&bookType2=1")));
        waitUntil("the book info", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(ZQBookInfoActivity.class.getName(), info.getComponent().getClassName());
        ZQBookInfo book = (ZQBookInfo) info.getSerializableExtra("zq_bookinfo");
        assertEquals("1002", book.bookId);
        assertEquals("管理的常识", book.name);

        Intent notice = new Intent(main, ZQSystemNoticeActivity.class).putExtra("notice", "系统维护通知");
        // The zq_from_noti_n flag makes the start forward the nested zq_intent_noti intent, which
        // here opens the notice screen with its extra.
        final Activity again = launch(new Intent().putExtra("zq_from_noti_n", true).putExtra("zq_intent_noti", notice));
        waitUntil("the notice screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(ZQSystemNoticeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("系统维护通知", opened.getStringExtra("notice"));
    }

    @Test
    public void downloadedApkIsHandedToTheInstaller() throws Exception {
        ZQMainActivity main = openMain();
        File apk = new File(Environment.getExternalStorageDirectory(), "sfreader_2.apk");
        // An empty file is enough, since the test only checks that the installer is started for an
        // existing path.
        new FileOutputStream(apk).close();
        // only senders holding the app's signature permission reach the installer
        String permission = null;
        // Finds the registered receiver for the update action and reads the permission a sender
        // must hold.
        for (ShadowApplication.Wrapper w : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("android.intent.action.updateapk")) permission = w.broadcastPermission;
        }
        assertEquals(Manifest.permission.RECEIVE_MSG, permission);
        main.sendBroadcast(new Intent("android.intent.action.updateapk").putExtra("updateApkFile", apk.getPath()));
        waitUntil("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK reaches the installer as a content URI, not as a file path.
        assertEquals("content", install.getData().getScheme());

        // A path with no file behind it gets a toast and does not open the installer.
        main.sendBroadcast(new Intent("android.intent.action.updateapk").putExtra("updateApkFile", apk.getPath() + ".gone"));
        waitUntil("the missing-file notice", () -> "安装包不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
