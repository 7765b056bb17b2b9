/*
 * Checks the bookstore home tab against the test server: what it lists, pull-to-refresh, where
 * each banner leads, and the forced-update flow at start-up. Every test starts with openBookstore,
 * which sets main. The screen a tap starts is read through shadowOf(main).getNextStartedActivity,
 * which consumes one intent per call. row picks a laid-out row of the home list by adapter
 * position, clickBanner shows and clicks a slider page by index, and bookOf checks the target
 * screen before taking out the book extra.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.book.ZQBookSpecialActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoMusicActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQVideo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.cpacm.library.SimpleSliderLayout;

public class BookstoreHomeTest extends BookstoreTestBase {

    @Test
    public void homeListsTheSeedsBannersChannelsColumnsAndCategories() {
        View home = openBookstore();
        // Six banners, counted through the slider's pager adapter.
        assertEquals(6, ((SimpleSliderLayout) home.findViewById(R.id.simple_slider)).getViewPager().getAdapter().getCount());
        assertEquals(Arrays.asList("精选好书", "企业资讯", "视听专区", "实体书城", "专题"), texts(home, R.id.channel_name));
        assertEquals(Arrays.asList("精品推荐", "精品推荐", "新书上架", "有声听书", "全部好书", "期刊杂志"), texts(home, R.id.column_title));
        // the recommended column: the seed's recommended books, most read first
        assertEquals(Arrays.asList("精品推荐", "城南旧事（有声版）", "春山行旅", "管理的常识", "知趣月刊"), texts(row(home, 1), 0));
        // The first title of each of the two category slots in the category row.
        assertEquals(Arrays.asList("文学", "经管"), Arrays.asList(texts(home, R.id.classify_title1).get(0), texts(home, R.id.classify_title2).get(0)));

        // A plain book opens the book info screen carrying the tapped book.
        click(home, "职场沟通课");
        assertEquals("1003", bookOf(shadowOf(main).getNextStartedActivity(), ZQBookInfoActivity.class).bookId);
        // An audio book opens the music info screen instead.
        click(home, "管理十讲（音频）");
        assertEquals("2002", bookOf(shadowOf(main).getNextStartedActivity(), ZQBookInfoMusicActivity.class).bookId);
    }

    @Test
    public void pullToRefreshLoadsTheHomeAgainInPlaceOfTheOldOne() throws Exception {
        final View home = openBookstore();
        // the user has put a recommended book on his shelf meanwhile: the recommendation leaves it out
        serverPost("addReadBook.do", "account=13800000002&bookId=1001&bookMarkType=2");
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a swipe gesture would.
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first so that the waited condition, !isRefreshing, only holds once the
        // reload has finished.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil("the refresh", () -> !swipe.isRefreshing());
        // The recommended row now lists one book fewer than before, the one put on the shelf.
        assertEquals(Arrays.asList("精品推荐", "城南旧事（有声版）", "管理的常识", "知趣月刊"), texts(row(home, 1), 0));
        // The column and banner counts stay at six: the reload replaces the home's content instead
        // of appending to it.
        assertEquals(6, texts(home, R.id.column_title).size());
        assertEquals(6, ((SimpleSliderLayout) home.findViewById(R.id.simple_slider)).getViewPager().getAdapter().getCount());
    }

    @Test
    public void eachBannerOpensTheScreenOfItsType() {
        View home = openBookstore();
        ViewPager pager = ((SimpleSliderLayout) home.findViewById(R.id.simple_slider)).getViewPager();

        // Banners 0 to 5 each open a different kind of screen, and each one is checked by class
        // and by the extra it carries.
        assertEquals("1001", bookOf(clickBanner(pager, 0), ZQBookInfoActivity.class).bookId);
        Intent special = clickBanner(pager, 1);
        assertEquals(ZQBookSpecialActivity.class.getName(), special.getComponent().getClassName());
        // The special page's URL is built on the test server's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/static/zqsw/special/readingfest.html", special.getStringExtra("zq_web_url"));
        Intent video = clickBanner(pager, 2);
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("读书节开幕式", ((ZQVideo) video.getSerializableExtra("videoinfo")).getName());
        Intent topic = clickBanner(pager, 3);
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("message_id"));
        Intent news = clickBanner(pager, 4);
        assertEquals(ZQEnterpriseInformationInfoActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("5001", news.getStringExtra("message_id"));
        // a book banner whose book is no longer in the store
        assertNull(clickBanner(pager, 5));
        // Instead of opening a screen, the missing book only raises this toast.
        assertEquals("该书已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedUpdateIsDownloadedInPlaceAndHandedToTheInstaller() throws Exception {
        // The server is switched to a forced version before the bookstore opens, so the offer
        // appears after start-up.
        serverPost("admin/setVersion.do", "isForce=true");
        openBookstore();
        waitUntil("the update offer", () -> inDialog(R.id.version_dialog_ok) != null);
        assertEquals("1.1.0", ((TextView) inDialog(R.id.version_dialog_version)).getText().toString());
        // The cancel button is hidden, so a forced update cannot be declined.
        assertEquals(View.GONE, inDialog(R.id.version_dialog_cancel).getVisibility());
        inDialog(R.id.version_dialog_ok).performClick();   // the download popup is the latest before the day's sign-in popup can show
        // The download popup's cancel button shows the install label once the download completes,
        // which is what the wait below polls for.
        final TextView button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.update_version_text_cancel);
        waitUntil("the download", () -> "升级".equals(button.getText().toString()));
        tap(button);
        // Tapping it starts the package installer on an APK-typed intent whose file has content.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        // a forced update leaves the app
        assertTrue(main.isFinishing());
    }

    /**
     * findViewByPosition returns null for rows not laid out; the tall screen set on the base class
     * keeps every row laid out.
     */
    private static View row(View home, int position) {
        return ((RecyclerView) home.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * Shows the page by index, clicks it and returns the started intent, or null when the click
     * started nothing, as for banner 5.
     */
    private Intent clickBanner(ViewPager pager, int index) {
        page(pager, index).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Asserts the intent targets the given screen before reading its book extra.
     */
    private static ZQBookInfo bookOf(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (ZQBookInfo) intent.getSerializableExtra("zq_bookinfo");
    }
}
