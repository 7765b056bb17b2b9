/*
 * Exercises the splash screen's start paths. A first start goes through the three-page guide to
 * login and stores the enterprise's splash image and club items on the way. A link missing its
 * book type still records its book. A saved user is logged in silently, and a saved user with a
 * wrong password is sent to login with the server's error toast. Each test starts with launch or
 * openMain from the base class and follows each started screen with startNext.
 */
package com.norsavik.android.sfreader.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.guide.ZQPageGuideActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartPathTest extends AppTestBase {

    @Test
    public void firstStartGoesToTheGuideAndThenLogin() {
        final Activity splash = launch(new Intent());
        assertTrue(splash instanceof ZQSplashActivity);
        // The splash finishes once it has started its next screen, so startNext can only find that
        // screen after this wait.
        waitUntil("splash to finish", () -> splash.isFinishing());
        // The splash asked for the enterprise's start image and its club items (12 = sign-in).
        final SESharedPerferencesUtil prefs = SESharedPerferencesUtil.getInstance(splash, 0);
        assertTrue(prefs.getSplashImageUrl(), prefs.getSplashImageUrl().contains("/zqswserver/img/splash_10000916.jpg?w="));
        // The club items arrive after the splash has finished and are stored as a bracketed list;
        // 12 in that list turns on the sign-in flag checked next.
        waitUntil("club items", () -> "[12,15]".equals(prefs.getEnterpriseServerType()));
        assertTrue(prefs.getIsSupportSignin());

        ZQPageGuideActivity guide = startNext(splash, ZQPageGuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        View enter = guide.findViewById(R.id.tbn_enter);
        assertEquals(3, pager.getAdapter().getCount());
        // The enter button shows only on the last of the three pages, index 2.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        startNext(guide, ZQLoginActivity.class);
        // Passing through the guide clears the first-start flag, so the next start skips the
        // guide.
        assertFalse(prefs.isFirstIn());
    }

    @Test
    public void aLinkWithoutItsBookTypeStillStartsTheAppWithItsBook() {
        Activity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("sfreader://book?bookid=1001&bookname=x")));
        assertTrue(splash instanceof ZQSplashActivity);
        // The link has no bookType2 parameter, but the splash still parses the book id and ZQUtils
        // holds it for after start.
        assertEquals("1001", ZQUtils.getQrcodeBookInfo().bookId);
    }

    @Test
    public void savedUserIsLoggedInSilentlyAndReachesMain() {
        ZQMainActivity main = openMain();
        assertEquals(10002L, ActionConstant.user_id);
        assertTrue(ActionConstant.login_token.length() > 0);
        assertFalse(main.isFinishing());
    }

    @Test
    public void savedUserWhosePasswordChangedGoesToLogin() {
        // Overwrites the saved credentials with a wrong password, so the silent login fails and
        // the splash routes to login.
        savedUser(10002, "13800000002", "000000");
        final Activity splash = launch(new Intent());
        waitUntil("splash to finish", () -> splash.isFinishing());
        startNext(splash, ZQLoginActivity.class);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
