package com.norsavik.android.sfreader.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.guide.ZQPageGuideActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.brarovan.httpsdk.constant.ActionConstant;

import org.junit.Test;

public class StartPathTest extends AppTestBase {

    @Test
    public void firstStartGoesToTheGuide() {
        final Activity splash = launch(new Intent());
        assertTrue(splash instanceof ZQSplashActivity);
        waitUntil("splash to finish", () -> splash.isFinishing());
        startNext(splash, ZQPageGuideActivity.class);
    }

    @Test
    public void savedUserIsLoggedInSilentlyAndReachesMain() {
        ZQMainActivity main = openMain();
        assertEquals(10002L, ActionConstant.user_id);
        assertTrue(ActionConstant.login_token.length() > 0);
    }
}
