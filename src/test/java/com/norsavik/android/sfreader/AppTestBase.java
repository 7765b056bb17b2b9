package com.norsavik.android.sfreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.norsavik.android.sfreader.activity.MainActivity;
import com.norsavik.android.sfreader.book.ZQBookCatalogActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.splash.ZQSplashActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.ui.MagazineReaderActivity;
import com.quavivex.android.sfreader.ui.SmilReaderActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import logic.dao.external.User_Dao;
import logic.util.AppConfig;
import logic.util.SDcardUtil;
import zqswserver.ZQServer;

/**
 * Starts the replacement server on a free port of this machine and points the app at it; helpers to run the app
 * from its launcher and to wait for work that the worker threads hand back to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ZQServer server;

    @Before
    public void startServer() throws Exception {
        server = ZQServer.start(0);
        System.setProperty("zqsw.server", "http://127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone's storage is mounted and has room (Robolectric's has neither); the app finds its paths afresh.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The session lives in statics that outlast a test (one JVM runs them all): start each as a fresh process.
        ActionConstant.user_id = 0L;
        ActionConstant.phone_number = ActionConstant.login_token = ActionConstant.pwd = ActionConstant.enterprise_number = "";
        ZQUtils.setOnLineStatus(true);
        com.netease.nimlib.cloud.NimCloud.reset();     // the IM cloud back to its seed, nobody logged in
        com.norsavik.android.sfreader.nim.utils.ZQNimUtils.setAccount("");
        BaseBusinessActivity.activityList.clear();
        // Singletons hold the last test's storage paths, main screen, user, databases and event subscribers
        // (each test has a new data folder).
        for (Field f : new Field[]{SDcardUtil.class.getDeclaredField("instance"), ZQUtils.class.getDeclaredField("mMainActivity"),
                com.pelrotra.sfreader.shelf.ShelfManager.class.getDeclaredField("sInstance"),
                com.pelrotra.sfreader.shelf.ShelfDB.class.getDeclaredField("sInstance"),
                com.quavivex.android.sfreader.cache.DataCache.class.getDeclaredField("sInstance"),
                de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance"),
                SESharedPerferencesUtil.class.getDeclaredField("instance"),
                com.quavivex.android.sfreader.dao.BookmarkDBHanlder.class.getDeclaredField("sHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the roots it read (the external storage dir, new in each test) by authority.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() throws Exception {
        // Requests still running would fail once the server stops, and post their error toast into the next test.
        waitForRequests();
        server.stop();
        // The process ends with the test: the task services' timers (the kernel service polls every 5 minutes) stop with it.
        Field kernel = com.norsavik.android.sfreader.service.KernelService.class.getDeclaredField("instance");
        kernel.setAccessible(true);
        if (kernel.get(null) != null) {
            ((android.app.Service) kernel.get(null)).onDestroy();
            kernel.set(null, null);
        }
        ZQReaderApp.getInstance().mAService.stopAService();
        // The next test's app sets up its own view-point reporter, as a new process does.
        Field viewPoint = logic.action.AddViewPointAction.class.getDeclaredField("mAddViewPointAction");
        viewPoint.setAccessible(true);
        viewPoint.set(null, null);
    }

    /** Waits (5 s at most) until no request is running or queued on the app's worker threads. */
    protected static void waitForRequests() throws Exception {
        Field f = ZQThreadDispatcher.class.getDeclaredField("sExecutor");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end
                && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); ) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper (advancing its clock) until the condition holds, or fails after 20 s of real time. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        try {
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The activity that the given one started next (waiting for it), created and resumed. */
    protected <T extends Activity> T startNext(final Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Launches the app from its launcher activity and returns the splash screen it opens. */
    protected Activity launch(Intent launchIntent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Marks the guide as seen for this version, so that the splash goes on to login or main. */
    protected void guideSeen() {
        SESharedPerferencesUtil prefs = SESharedPerferencesUtil.getInstance(RuntimeEnvironment.getApplication(), 0);
        prefs.setIsFirstIn(false);
        prefs.setOldVersion(AppConfig.getCurApkVersion());
    }

    /** A seed user saved as the last one logged in, as a previous session leaves it. */
    protected void savedUser(long userId, String account, String password) {
        guideSeen();
        User_Dao dao = new User_Dao(RuntimeEnvironment.getApplication());
        dao.addUser(userId, account, "", password, "");
        dao.setLastLoginUser(userId);
    }

    /** Launches the app with the guide seen and no user logged in: the splash opens the login screen. */
    protected ZQLoginActivity openLogin() {
        guideSeen();
        final Activity splash = launch(new Intent());
        waitUntil("splash to finish", () -> splash.isFinishing());
        return startNext(splash, ZQLoginActivity.class);
    }

    /** Launches the app with the seed user 13800000002 saved: the splash logs in silently and opens the main screen. */
    protected ZQMainActivity openMain() {
        return openMain(new Intent());
    }

    /** openMain() with the launcher started by the given intent (a deep link such as sfreader://x?bookid=..). */
    protected ZQMainActivity openMain(Intent launchIntent) {
        savedUser(10002, "13800000002", "654321");
        final Activity splash = launch(launchIntent);
        waitUntil("splash to finish", () -> splash.isFinishing());
        return startNext(splash, ZQMainActivity.class);
    }

    /** openMain(), then a tap on the bottom tab at the given position (0 shelf, 1 news, 2 bookstore, 3 IM, 4 profile). */
    protected ZQMainActivity openTab(int position) {
        ZQMainActivity main = openMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The index of the chapter the book reader shows (-1 before its first). */
    protected static int chapterShown(Activity reader) throws Exception {
        Field chapter = SmilReaderActivity.class.getDeclaredField("curChapter");
        chapter.setAccessible(true);
        return chapter.getInt(reader);
    }

    /** The detail's catalog -> the chapter at index, read a second in the reader, which is then left; main sends its record on. */
    protected void readInReader(ZQBookInfoActivity info, final String bookId, int index) throws Exception {
        waitUntil("catalog", () -> info.findViewById(R.id.zqBookInfoCatalogLayout).hasOnClickListeners());
        tap(info.findViewById(R.id.zqBookInfoCatalogLayout));
        ZQBookCatalogActivity catalog = startNext(info, ZQBookCatalogActivity.class);
        final ListView chapters = (ListView) catalog.findViewById(R.id.zqBookCatalogListView);
        waitUntil("the catalog", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() > index);
        shadowOf(chapters).performItemClick(index);
        final ActivityController<MagazineReaderActivity> reader =
                Robolectric.buildActivity(MagazineReaderActivity.class, shadowOf(catalog).getNextStartedActivity()).setup();
        waitUntil("the chapter", () -> chapterShown(reader.get()) == index);
        final long shown = System.currentTimeMillis();
        waitUntil("a second of reading", () -> System.currentTimeMillis() - shown > 1000);
        reader.pause().stop().destroy();
        waitUntil("the read to reach the server", () -> serverPost("qryReadBookList.do",
                "account=" + ActionConstant.phone_number + "&bookMarkType=1").contains("\"bookId\":\"" + bookId + "\""));
    }

    /** A tap on the view, then the main looper runs what the tap posted (the screens' pop events are posted). */
    protected static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the given id in the last shown dialog holding one (a start-up dialog, such as the update offer, may show later). */
    protected static View inDialog(int viewId) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(viewId) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** The first shown TextView under root whose text contains part, or null. */
    protected static TextView findText(View root, String part) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits until a view under root shows the text; returns root. */
    protected View shows(final View root, final String text) {
        waitUntil(text, () -> findText(root, text) != null);
        return root;
    }

    /** Posts a form to an action of the server, as another client would, and returns the answer's body. */
    protected String serverPost(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/zqswserver/" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Launches the app by a deep link to a seed book (as its QR code does): main opens the book's detail screen. */
    protected <T extends Activity> T openBook(String id, String name, int bookType2, Class<T> detail) {
        final ZQMainActivity main = openMain(new Intent(Intent.ACTION_VIEW,
                Uri.parse("sfreader://x?bookid=" + id + "&bookname=" + Uri.encode(name) + "&bookType2=" + bookType2)));
        waitUntil("main to open the book", () -> shadowOf(main).peekNextStartedActivity() != null);
        return startNextAfterItsFrame(main, detail);
    }

    /** startNext() for a screen whose menu is made on its first frame, with the server's answers held until then. */
    protected <T extends Activity> T startNextAfterItsFrame(Activity from, Class<T> detail) {
        // The server answers after the screen's first frame (which makes its menu), as on a phone: the four
        // worker threads wait until then.
        final CountDownLatch drawn = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            ZQThreadDispatcher.dispatch(() -> {
                try {
                    drawn.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        T screen = startNext(from, detail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drawn.countDown();
        return screen;
    }
}
