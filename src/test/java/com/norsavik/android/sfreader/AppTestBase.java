package com.norsavik.android.sfreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norsavik.android.sfreader.activity.MainActivity;
import com.norsavik.android.sfreader.splash.ZQSplashActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import logic.dao.external.User_Dao;
import logic.util.AppConfig;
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
    }

    @After
    public void stopServer() {
        server.stop();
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

    /** The activity that the given one started last, created and resumed. */
    protected <T extends Activity> T startNext(Activity from, Class<T> expected) {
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

    /** Launches the app with the seed user 13800000002 saved: the splash logs in silently and opens the main screen. */
    protected ZQMainActivity openMain() {
        savedUser(10002, "13800000002", "654321");
        final Activity splash = launch(new Intent());
        waitUntil("splash to finish", () -> splash.isFinishing());
        return startNext(splash, ZQMainActivity.class);
    }
}
