/*
 * Checks the bookstore's channels. A flat channel lists resources that each open a screen of their
 * kind, and a channel with sub-channels shows tabs paged by twenty. The topic channel opens a
 * detail list, and the paper book shop posts to a web page. opened taps an item by title and
 * checks which screen was started, book reads the book id from such an intent, and scrolledTo
 * brings a list position on screen before its footer is tapped. PostingWebView is a Robolectric
 * shadow installed only for the shop test; it keeps the last posted URL in a static field that the
 * test reads back.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoMusicActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.topic.TopicActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

public class ChannelTest extends BookstoreTestBase {

    @Test
    public void aChannelListsItsResourcesAndOpensEachByItsKind() {
        View home = openBookstore();
        click(home, "企业资讯");
        ChannelSubDetailActivity channel = startNext(main, ChannelSubDetailActivity.class);
        assertEquals("企业资讯", ((TextView) channel.findViewById(R.id.zqCommonToolbarTitle)).getText().toString());
        RecyclerView list = loaded(channel.findViewById(R.id.recycler_view));
        assertEquals(Arrays.asList("公司年度读书节开幕", "研发部读书分享会举行", "2024年度读书计划", "新员工手册", "知趣月刊"),
                texts(list, R.id.channel_title));
        // Each resource kind maps to its own screen: news passes a message id, a file passes a
        // long file id, and a magazine passes a book.
        assertEquals("5001", opened(channel, list, "公司年度读书节开幕", ZQEnterpriseInformationInfoActivity.class).getStringExtra("message_id"));
        // The -1 default makes a missing file id fail the check instead of reading as zero.
        assertEquals(1L, opened(channel, list, "2024年度读书计划", LookAsideDetailActivity.class).getLongExtra("file_id", -1));
        assertEquals("3001", book(opened(channel, list, "知趣月刊", ZQBookInfoActivity.class)));

        // The same home view is reused, since main is still the activity that starts the next
        // channel.
        click(home, "视听专区");
        channel = startNext(main, ChannelSubDetailActivity.class);
        list = loaded(channel.findViewById(R.id.recycler_view));
        assertEquals("1", opened(channel, list, "读书节开幕式", VideoPlayActivity.class).getStringExtra("message_id"));
        assertEquals("2001", book(opened(channel, list, "城南旧事（有声版）", ZQBookInfoMusicActivity.class)));
    }

    @Test
    public void aChannelWithSubChannelsShowsATabForEachPagedByTwenty() {
        View home = openBookstore();
        click(home, "精选好书");
        ChannelDetailActivity channel = startNext(main, ChannelDetailActivity.class);
        ViewPager pager = channel.findViewById(R.id.zqCityLookAsideViewPager);
        // The two tab titles come from the pager adapter, in tab order.
        assertEquals(Arrays.asList("文学馆", "全部书籍"), Arrays.asList(pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1)));
        RecyclerView first = loaded(page(pager, 0).findViewById(R.id.recycler_view));
        assertEquals(Arrays.asList("春山行旅", "好书精选1", "好书精选2"), texts(first, R.id.channel_title));

        // The tab is tapped through the parent of its title, and the pager must then show the
        // second page.
        tap((View) withText(channel.findViewById(R.id.expanded_tablayout), "全部书籍").getParent());
        assertEquals(1, pager.getCurrentItem());
        final RecyclerView all = loaded(page(pager, 1).findViewById(R.id.recycler_view));
        // 42 books other than magazines: pages of 20, 20 and 2
        assertEquals(20 + 1, all.getAdapter().getItemCount());
        // The footer at position 20 must be laid out before click can find its text, hence
        // scrolling to it first.
        click(scrolledTo(all, 20), "上拉或点击加载更多");
        waitUntil("page 2", () -> all.getAdapter().getItemCount() == 40 + 1);
        click(scrolledTo(all, 40), "上拉或点击加载更多");
        // The last page adds the remaining 2 books: 42 + 1 with the footer.
        waitUntil("page 3", () -> all.getAdapter().getItemCount() == 42 + 1);
        // withText asserts that the footer now shows the end-of-list text.
        withText(scrolledTo(all, 42), "没有更多了");
    }

    @Test
    public void theTopicChannelListsTheTopicsAndOneOpensItsDetail() {
        click(openBookstore(), "专题");
        TopicActivity topics = startNext(main, TopicActivity.class);
        RecyclerView list = loaded(topics.findViewById(R.id.refresh_view));
        assertEquals(Arrays.asList("在春天读几本好书。", "写给管理者的五本书。"), texts(list, R.id.topic_title));
        // Taps the image of the second laid-out topic row.
        tap(list.getChildAt(1).findViewById(R.id.topic_iv));
        TopicDetailActivity topic = startNext(topics, TopicDetailActivity.class);
        assertEquals("管理者书单", ((TextView) topic.findViewById(R.id.zqCommonToolbarTitle)).getText().toString());
        final RecyclerView detail = loaded(topic.findViewById(R.id.refresh_view));
        // the news group shows its items without a heading
        assertEquals(Arrays.asList("推荐书籍", "精彩视频", "相关专题"), texts(detail, R.id.topic_sub_title));
        // The first information text is the topic's own line.
        assertEquals("写给管理者的五本书。", texts(detail, R.id.topic_information).get(0));
        assertEquals("2002", book(opened(topic, detail, "管理十讲（音频）", ZQBookInfoMusicActivity.class)));
        assertEquals("5002", opened(topic, detail, "研发部读书分享会举行", ZQEnterpriseInformationInfoActivity.class).getStringExtra("message_id"));
    }

    /** Records the page a WebView posts to (Robolectric's WebView loads nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read it without a handle on the shadow instance.
         */
        static String posted;

        /**
         * Replaces WebView.postUrl: the posted body is dropped and only the URL is kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void thePaperBookShopPostsTheUserToTheServersShopPage() throws Exception {
        click(openBookstore(), "实体书城");
        startNext(main, BookShopActivity.class);
        String base = "http://127.0.0.1:" + server.getPort() + "/zqswserver/";
        // The posted URL is passed as the failure message.
        assertTrue(PostingWebView.posted, PostingWebView.posted.startsWith(base + "entityBookIndex.do?enterpriseId="));
        assertTrue(PostingWebView.posted.contains("&account=13800000002&"));
        // The posted path is replayed to the server with an empty body to fetch the page the
        // WebView would have shown.
        String page = serverPost(PostingWebView.posted.substring(base.length()), "");
        assertTrue(page, page.contains("账号：13800000002") && page.contains("春山行旅") && !page.contains("城南旧事"));
    }

    /**
     * Idling the main looper lets the scroll lay out the target row before it is searched.
     */
    private static RecyclerView scrolledTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Taps the item with this title in the list and asserts that the activity it started from is
     * the expected screen; returns that intent.
     */
    private static Intent opened(Activity from, View list, String title, Class<?> screen) {
        click(list, title);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String book(Intent intent) {
        return ((ZQBookInfo) intent.getSerializableExtra("zq_bookinfo")).bookId;
    }
}
