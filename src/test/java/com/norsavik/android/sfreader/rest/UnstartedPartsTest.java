/*
 * Builds views and screens that no other code starts, in the way their callers would, and checks
 * that they show the seed's data. Views are added to the main activity with onMain, so any screen
 * they open starts from main, where startNext can find it. row climbs to the nearest clickable
 * ancestor of a text, so a click on a list row or tab reaches its handler. Dialogs and the image
 * loader are built directly, with listeners that record what was picked.
 */
package com.norsavik.android.sfreader.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.TimingDialog;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.city.ZQCityClassifyView;
import com.norsavik.android.sfreader.ui.city.ZQCityRecommendMoreActivity;
import com.norsavik.android.sfreader.ui.city.ZQCityRecommendView;
import com.norsavik.android.sfreader.ui.club.ZQClubInformationView;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.club.ZQClubMagazineView;
import com.norsavik.android.sfreader.widget.BookShelfMenuDialog;
import com.quavivex.android.sfreader.ui.ConsumeRecordActivity;
import com.quavivex.android.sfreader.ui.FreeCatalogsView;
import com.quavivex.android.sfreader.util.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Parts that no present file starts: each, built from the app's start as its callers would, shows the seed's data. */
public class UnstartedPartsTest extends AppTestBase {

    /**
     * Set by openMain or by onMain; used as the caller context and as the activity for startNext.
     */
    private ZQMainActivity main;

    /** The view on the main screen, whose pop events (34 column more, 41 news more, 44 book info..) it handles. */
    private View onMain(View v) {
        // The view's context must be a ZQMainActivity, the one the view was built with.
        main = (ZQMainActivity) v.getContext();
        // -1 is MATCH_PARENT for both sides, so the view is laid out over the whole screen.
        main.addContentView(v, new ViewGroup.LayoutParams(-1, -1));
        return v;
    }

    /** The nearest view at or above v that takes clicks (a list row, a tab's indicator). */
    private static View row(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }


    @Test
    public void consumeRecordSumsWhatTheServerHoldsAndNoPurchase() {
        main = openMain();
        Activity a = Robolectric.buildActivity(ConsumeRecordActivity.class, new Intent(main, ConsumeRecordActivity.class)).setup().get();
        View root = a.getWindow().getDecorView();
        shows(root, "消费记录");
        // No purchases in the seed, so the totals are zero.
        shows(root, "累计消费：0.00元");
        shows(root, "已购书籍及听书0本/集");
    }

    @Test
    public void freeCatalogsListTheFreeSeedBooksOfEachTab() {
        main = openMain();
        FreeCatalogsView v = new FreeCatalogsView(main, null, "1");
        onMain(v);
        // onCreate is called by hand, since no host calls it.
        v.onCreate();
        shows(v, "暂无图书");                  // every seed book of the public kind has a price
        tap(row(findText(v, "听书")));
        shows(v, "城南旧事（有声版）");
        // Not on the audio tab, although the book exists in the seed.
        assertTrue(findText(v, "管理十讲") == null);
    }

    @Test
    public void cityRecommendShowsTheColumnsAndItsMoreOpensOnMain() {
        View v = onMain(ZQCityRecommendView.newZQCityRecommendView(openMain()));
        shows(v, "精品推荐");
        shows(v, "春山行旅");
        tap(findText(v, "更多"));
        // startNext checks that the click started the more screen from main.
        startNext(main, ZQCityRecommendMoreActivity.class);
    }

    @Test
    public void cityClassifyListsTheSeedCategories() {
        View v = onMain(ZQCityClassifyView.newZQCityClassifyView(openMain()));
        shows(v, "文学");
        shows(v, "37本");                      // 春山行旅 and the 36 filled 小说 books
        shows(v, "经管");
    }

    @Test
    public void clubInformationShowsNewsColumnsAndTheirNews() {
        View v = onMain(ZQClubInformationView.newZQClubInformationView(openMain()));
        shows(v, "企业动态");
        shows(v, "公司年度读书节开幕");
        shows(v, "研发部读书分享会举行");
        tap(row(findText(v, "研发部读书分享会举行")));
        // Clicking a news row passes that news item's id as message_id.
        assertEquals("5002", startNext(main, ZQEnterpriseInformationInfoActivity.class).getIntent().getStringExtra("message_id"));
    }

    @Test
    public void clubMagazineListsTheJournals() {
        View v = onMain(ZQClubMagazineView.newZQClubMagazineView(openMain()));
        shows(v, "知趣月刊");
    }

    @Test
    public void imageLoaderShowsTheCoverOrTheTextInItsPlace() {
        main = openMain();
        String host = "http://127.0.0.1:" + server.getPort() + "/zqswserver/";
        final ImageView cover = new ImageView(main);
        final TextView text = new TextView(main);
        ImageLoader loader = new ImageLoader(main);
        // The cover exists on the server, so it loads into cover as a bitmap.
        loader.setImageViewBitmap(host + "img/cover_1001.png", "1001", cover, new TextView(main), "春山行旅", R.drawable.zq_book_cover_default);
        // The server has no image at this URL, so the given text should appear in its place.
        loader.setImageViewBitmap(host + "file/book/9999.ceb", "9999", new ImageView(main), text, "无此书", R.drawable.zq_book_cover_default);
        // The seed cover is 48 px wide, which tells it apart from the default drawable.
        waitUntil("the cover", () -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 48);
        waitUntil("the text for a missing cover", () -> "无此书".equals(text.getText().toString()));
    }

    @Test
    public void bookShelfMenuOffersOnlyLocalBooks() {
        main = openMain();
        final String[] picked = {null};
        // Each callback writes a different tag, so the test can tell which item was picked.
        BookShelfMenuDialog d = new BookShelfMenuDialog(main, new BookShelfMenuDialog.OnBookShelfMenuClickListener() {
            public void loadLocalBook() { picked[0] = "local"; }
            public void managerBookSelf() { picked[0] = "manage"; }
            public void checkNetBookUpdate() { picked[0] = "update"; }
            public void getMore() { picked[0] = "more"; }
        });
        d.show();
        // The manage item is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.manager_book_self).getVisibility());
        tap(d.findViewById(R.id.load_local_book));
        assertEquals("local", picked[0]);
        // Picking an item also closes the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void timingDialogWantsATimeBeforeStarting() {
        main = openMain();
        // -1 means no callback has run.
        final int[] started = {-1};
        TimingDialog d = new TimingDialog(main, TimingDialog.TAG_NULL, new TimingDialog.TimingDialogListener() {
            public void cancelTask(int tag) { started[0] = tag; }
            public void startTask(int tag) { started[0] = tag; }
        });
        d.show();
        // Opening with no time chosen keeps the dialog open and calls nothing.
        tap(d.findViewById(R.id.timing_main_open));
        assertTrue(d.isShowing());
        assertEquals(-1, started[0]);
        tap(d.findViewById(R.id.timing_main_btn_30));
        tap(d.findViewById(R.id.timing_main_open));
        // After 30 is chosen, opening starts the task with that tag and closes the dialog.
        assertEquals(TimingDialog.TAG_30, started[0]);
        assertFalse(d.isShowing());
    }
}
