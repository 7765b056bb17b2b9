/*
 * Opens a file's cloud reader from the bookstore file detail. It checks the page counter, that
 * page images load, and that taps toggle the bars. The shown helper finds a pager page by its
 * position. The test jumps pages without animation and idles the main looper so that the title and
 * pages update.
 */
package com.norsavik.android.sfreader.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.ZQCloudReadActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreTestBase;
import com.norsavik.android.sfreader.ui.bookstore.LookAsideDetailActivity;

import java.time.Duration;

import org.junit.Test;

/** Job 56: the cloud page reader pages through a file's page images. */
public class CloudReadTest extends BookstoreTestBase {

    /** The page's image is loaded from the server and shown, its spinner gone. */
    static boolean shown(ViewPager pager, int page) {
        // A pager page sits at left = page × pager width, so page 2 of a 480-pixel-wide pager is
        // the child at 960. A page that is not laid out gives false.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (p.getLeft() == page * pager.getWidth()) {
                return p.findViewById(R.id.cloudread_item_img).getVisibility() == View.VISIBLE
                        && p.findViewById(R.id.cloudread_item_loading_img).getVisibility() == View.GONE;
            }
        }
        return false;
    }

    @Test
    public void theReaderPagesThroughTheFilesPageImages() {
        LookAsideDetailActivity file = openFile();
        tap(file.findViewById(R.id.file_read));
        final ZQCloudReadActivity reader = startNext(file, ZQCloudReadActivity.class);

        assertEquals("1/3页", PlayerTest.text(reader, R.id.cloudread_title_name));
        assertEquals("2024年度读书计划", PlayerTest.text(reader, R.id.cloudread_bottom_title));
        final ViewPager pager = reader.findViewById(R.id.cloudread_vp);
        waitUntil("page 1", () -> shown(pager, 0));
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3页", PlayerTest.text(reader, R.id.cloudread_title_name));
        waitUntil("page 3", () -> shown(pager, 2));

        // A tap on the page hides the bars, another shows them.
        View img = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.cloudread_item_img);
        for (int i = 0; i < 2; i++) {
            // Four equal coordinates make the gesture a tap on one point. The first pass expects
            // the top bar hidden and the second expects it shown again.
            PlayerTest.gesture(img::dispatchTouchEvent, 50, 50, 50, 50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, reader.findViewById(R.id.cloudread_top_layout).getVisibility());
        }
    }
}
