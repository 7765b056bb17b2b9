package com.norsavik.android.sfreader.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import logic.util.SDcardUtil;

public class ProfileTest extends AppTestBase {

    static String text(ZQMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheUsersNameDeadlineReadTimeNotesAndTasks() {
        final ZQMainActivity main = openTab(4);
        // The name comes from what the account query stored, shown when the tab refreshes (main's unread count, 4224).
        waitUntil("the dashboard's answers", () -> text(main, R.id.zq_user_name).length() > 0
                && text(main, R.id.zqAccountUserReadTime).length() > 0
                && text(main, R.id.zqAccountUserNoteNumber).length() > 0 && text(main, R.id.zqAccountUserTaskCount).length() > 0
                && text(main, R.id.zqAccountUserDeadlineDate).length() > 0);
        assertEquals("李华", text(main, R.id.zq_user_name));
        assertEquals("2035年12月31日", text(main, R.id.zqAccountUserDeadlineDate));
        assertEquals("2", text(main, R.id.zqAccountUserReadTime)); // hours, from the 7 200 000 ms the server keeps
        assertEquals("2条", text(main, R.id.zqAccountUserNoteNumber));
        assertEquals("(13)", text(main, R.id.zqAccountUserTaskCount));
        assertEquals("50", text(main, R.id.zqAccountUserBalance)); // yuan, from 5000 fen
    }

    @Test
    public void clearingTheImageCacheAsksFirstAndEmptiesTheFolder() throws Exception {
        ZQMainActivity main = openTab(4);
        tap(main.findViewById(R.id.zqAccountClearCache));
        assertEquals("暂无缓存！", ShadowToast.getTextOfLatestToast());
        File img = new File(SDcardUtil.getImagePath(), "cover.png");
        try (FileOutputStream o = new FileOutputStream(img)) {
            o.write(new byte[3000]);
        }
        tap(main.findViewById(R.id.zqAccountClearCache));
        tap(inDialog(R.id.common_dialog_ok));
        assertFalse(img.exists());
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
        waitUntil("the size label", () -> text(main, R.id.zqAccountCacheSize).startsWith("0"));
    }

    @Test
    public void aBookJustReadIsListedAmongTheRecentFootprints() {
        final ZQMainActivity main = openTab(4);
        recordRead("1003", "100302", "第二课 如何开会");
        tap(main.findViewById(R.id.zqAccountUserFootprint));
        final ReadFootPrintActivity footprint = startNext(main, ReadFootPrintActivity.class);
        waitUntil("the footprint list", () -> findText(footprint.getWindow().getDecorView(), "职场沟通课") != null);
        assertNotNull(findText(footprint.getWindow().getDecorView(), "第二课 如何开会"));
        assertNull(findText(footprint.getWindow().getDecorView(), "春山行旅")); // another user's read
    }
}
