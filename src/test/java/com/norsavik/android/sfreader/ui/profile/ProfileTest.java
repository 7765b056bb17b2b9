/*
 * Robolectric tests of the main screen's tab at index 4 (the profile dashboard) and the
 * reading-footprint screen it opens. Each test opens the main activity, then uses waitUntil to
 * poll until asynchronous loads settle before it checks view text, toasts or started intents. The
 * footprint test first reads two books through the bookstore and the reader so reading records
 * exist, then checks their order and that a row reopens the reader at the chapter read last.
 */
package com.norsavik.android.sfreader.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.quavivex.android.sfreader.ui.MagazineReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import logic.util.SDcardUtil;

public class ProfileTest extends AppTestBase {

    /**
     * Returns the current text of a TextView in the main activity; the cast throws
     * ClassCastException if the id names another kind of view.
     */
    static String text(ZQMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheUsersNameDeadlineReadTimeNotesAndTasks() {
        // Index 4 of the bottom navigation bar is the same tab the footprint test selects by hand
        // before tapping its footprint entry.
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
        // While the image folder is still empty, the first tap only toasts that there is no cache
        // and opens no dialog.
        tap(main.findViewById(R.id.zqAccountClearCache));
        assertEquals("暂无缓存！", ShadowToast.getTextOfLatestToast());
        // A 3000-byte file in the image folder gives the cache a nonzero size, so the next tap
        // asks for confirmation first.
        File img = new File(SDcardUtil.getImagePath(), "cover.png");
        try (FileOutputStream o = new FileOutputStream(img)) {
            o.write(new byte[3000]);
        }
        tap(main.findViewById(R.id.zqAccountClearCache));
        // The file is gone as soon as the OK tap returns, so the deletion runs on that tap.
        tap(inDialog(R.id.common_dialog_ok));
        assertFalse(img.exists());
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
        // The size label updates later, so it is polled until it starts with 0.
        waitUntil("the size label", () -> text(main, R.id.zqAccountCacheSize).startsWith("0"));
    }

    /** The bookstore (main's default tab) opens the book's detail, as a reader taps its cover there. */
    private ZQBookInfoActivity fromBookstore(ZQMainActivity main, String name) {
        waitUntil(name + " in the bookstore", () -> findText(main.getWindow().getDecorView(), name) != null);
        View v = findText(main.getWindow().getDecorView(), name);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
        return startNextAfterItsFrame(main, ZQBookInfoActivity.class);
    }

    /**
     * Collects every view with the book_title id under v, depth first in child order, so the list
     * follows the order of the rows.
     */
    private static void titles(View v, List<TextView> out) {
        if (v.getId() == R.id.book_title) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) titles(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    @Config(qualifiers = "w480dp-h2400dp")
    public void booksReadInTheReaderAreListedNewestFirstAndReopenAtTheirChapter() throws Exception {
        final ZQMainActivity main = openMain();
        // The book id and chapter index passed here are what the last checks expect back: book
        // 1003 reopens at chapter 1.
        readInReader(fromBookstore(main, "职场沟通课"), "1003", 1);
        readInReader(fromBookstore(main, "管理的常识"), "1002", 0);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        // Idling the main looper lets the tab switch settle before the footprint entry is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.zqAccountUserFootprint));
        final ReadFootPrintActivity footprint = startNext(main, ReadFootPrintActivity.class);
        final List<TextView> rows = new ArrayList<>();
        waitUntil("the footprint list", () -> {
            rows.clear();
            titles(footprint.getWindow().getDecorView(), rows);
            return rows.size() == 2;
        });
        // 管理的常识 was read second, so newest first puts it at index 0.
        assertEquals("管理的常识", rows.get(0).getText().toString());
        assertEquals("职场沟通课", rows.get(1).getText().toString());
        assertNotNull(findText(footprint.getWindow().getDecorView(), "第二课 如何开会"));
        assertNull(findText(footprint.getWindow().getDecorView(), "春山行旅")); // another user's read

        View row = rows.get(1);
        while (row.findViewById(R.id.book_read) == null) row = (View) row.getParent();
        tap(row.findViewById(R.id.book_read));
        Intent again = shadowOf(footprint).getNextStartedActivity();
        assertEquals("1003", again.getStringExtra(com.quavivex.android.sfreader.ui.BaseReaderActivity.EXTRA_BOOK_ID));
        MagazineReaderActivity reader = Robolectric.buildActivity(MagazineReaderActivity.class, again).setup().get();
        waitUntil("the chapter read last", () -> chapterShown(reader) == 1);
    }
}
