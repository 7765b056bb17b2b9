/*
 * Exercises the book catalog, comment and special-event pages against the test server's seeded
 * data. Each test starts from a book detail screen or the main screen, waits for the asynchronous
 * loads that wire up the views, and follows the intents the screens start. The private helpers
 * share the work. openSpringBook waits until the catalog can be clicked, and openComments waits
 * for both the count and a row beyond the footer. rows reads the texts of either list, and post
 * waits for the count to change and the new comment to head the list.
 */
package com.norsavik.android.sfreader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;

import java.util.Arrays;
import java.util.List;

import net.cpacm.library.SimpleSliderLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookPagesTest extends AppTestBase {

    /**
     * Returns only once the catalog layout has a click listener, which the tests here take as the
     * sign that the detail has loaded.
     */
    private ZQBookInfoActivity openSpringBook() {
        final ZQBookInfoActivity info = openBook("1001", "春山行旅", 1, ZQBookInfoActivity.class);
        waitUntil("catalog", () -> info.findViewById(R.id.zqBookInfoCatalogLayout).hasOnClickListeners());
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void catalogListsTheChaptersAndOpensTheReaderAtOne() {
        ZQBookInfoActivity info = openSpringBook();
        info.findViewById(R.id.zqBookInfoCatalogLayout).performClick();
        final ZQBookCatalogActivity catalog = startNext(info, ZQBookCatalogActivity.class);
        final ListView list = (ListView) catalog.findViewById(R.id.zqBookCatalogListView);
        waitUntil("chapters", () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("第一章 出发", "第二章 山寺", "第三章 归途"), rows(list));

        // Position 1 is the second row, so the reader intent must carry the book id and the id of
        // the second chapter.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals("1001", read.getStringExtra(BaseReaderActivity.EXTRA_BOOK_ID));
        assertEquals("100102", read.getStringExtra(BaseReaderActivity.EXTRA_CHAPTER_ID));
    }

    /** The texts of a list's rows, as shown. */
    private static List<String> rows(ListView list) {
        // The adapter counts footer views, but they hold no row text, so they are subtracted. With
        // ten comments and a load-more footer, the adapter reports 11 and the array gets 10 slots.
        String[] l = new String[list.getAdapter().getCount() - list.getFooterViewsCount()];
        for (int i = 0; i < l.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.zqBookCatalogListItemText);
            // Catalog rows and comment rows use different text views. A row without the catalog
            // text view is read as a comment, so one helper serves both lists.
            l[i] = (t != null ? t : (TextView) row.findViewById(R.id.zqBookCommentListItemContent)).getText().toString();
        }
        return Arrays.asList(l);
    }

    private ZQBookCommentActivity openComments(final ZQBookInfoActivity info) {
        waitUntil("comments on the detail", () -> info.findViewById(R.id.zqBookInfoComment).hasOnClickListeners());
        info.findViewById(R.id.zqBookInfoComment).performClick();
        final ZQBookCommentActivity comments = startNext(info, ZQBookCommentActivity.class);
        // getCount() > 1 asks for more than the footer alone, so at least one comment row is bound
        // before the screen is returned.
        waitUntil("comments", () -> text(comments, R.id.zqBookCommentCount).length() > 0
                && ((ListView) comments.findViewById(R.id.zqBookCommentListView)).getCount() > 1);
        return comments;
    }

    private void post(final ZQBookCommentActivity comments, String text) {
        // Read before submitting, so the wait below can tell the post went through from the count
        // changing, not from timing.
        final String count = text(comments, R.id.zqBookCommentCount);
        ((EditText) comments.findViewById(R.id.zqBookCommentInput)).setText(text);
        comments.findViewById(R.id.zqBookCommentSubmit).performClick();
        waitUntil("the comment to be posted", () -> !text(comments, R.id.zqBookCommentCount).equals(count)
                && rows((ListView) comments.findViewById(R.id.zqBookCommentListView)).get(0).equals(text));
    }

    @Test
    public void postedCommentIsListedFirstAndCounted() {
        final ZQBookInfoActivity info = openSpringBook();
        final ZQBookCommentActivity comments = openComments(info);
        assertEquals("本书共2条评论", text(comments, R.id.zqBookCommentCount));
        ListView list = (ListView) comments.findViewById(R.id.zqBookCommentListView);
        assertEquals(Arrays.asList("适合睡前读。", "文字很美，读完想去爬山。"), rows(list));

        post(comments, "山水之间，心也静了。");
        assertEquals("本书共3条评论", text(comments, R.id.zqBookCommentCount));
        assertEquals(Arrays.asList("山水之间，心也静了。", "适合睡前读。", "文字很美，读完想去爬山。"), rows(list));
        assertEquals("", ((EditText) comments.findViewById(R.id.zqBookCommentInput)).getText().toString());

        // Hands the detail the result of the comments screen it started for a result, as if the
        // user went back. The wait below checks that the detail then shows the new count.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitUntil("the detail's count", () -> text(info, R.id.zqBookInfoCommentCount).equals("评论  (3)"));
    }

    @Test
    public void emptyOrTooLongCommentsAreRefused() {
        ZQBookInfoActivity info = openSpringBook();
        final ZQBookCommentActivity comments = openComments(info);
        EditText input = (EditText) comments.findViewById(R.id.zqBookCommentInput);
        // Whitespace alone counts as empty, so three spaces get the same refusal toast as no text.
        input.setText("   ");
        comments.findViewById(R.id.zqBookCommentSubmit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // 201 characters is one past the limit of 200 that the counter beside the input shows.
        char[] tooLong = new char[201];
        Arrays.fill(tooLong, '好');
        input.setText(new String(tooLong));
        assertEquals("201/200", text(comments, R.id.zqCommentTextCount));
        comments.findViewById(R.id.zqBookCommentSubmit).performClick();
        assertEquals("亲，你的字数已超出", ShadowToast.getTextOfLatestToast());

        // nothing reached the server: a fresh screen still counts the seed's two comments
        assertEquals("本书共2条评论", text(openComments(info), R.id.zqBookCommentCount));
    }

    @Test
    public void commentsPageByTheLastShownTimestamp() throws Exception {
        // a colleague has commented nine times: with the seed's two that makes eleven, one more than a page
        for (int i = 1; i <= 9; i++) {
            // These comments go straight to the server under another account, so they exist before
            // the detail loads. The ninth, posted last, is the newest.
            serverPost("addComment.do", "account=13800000001&targetType=1&targetValue=1001&content=第" + i + "条");
        }
        final ZQBookInfoActivity info = openSpringBook();
        // the detail shows three of them inline, and a link to more
        waitUntil("more comments", () -> info.findViewById(R.id.zqBookInfCommentMore).getVisibility() == View.VISIBLE);
        assertEquals(3, ((RecyclerView) info.findViewById(R.id.zqBookInfoCommentList)).getAdapter().getItemCount());
        final ListView list = (ListView) openComments(info).findViewById(R.id.zqBookCommentListView);
        List<String> first = rows(list);
        // Eleven comments against a page of ten. The first page holds the nine new ones, newest
        // first, then the newer seeded comment, and the older seeded comment is left for page two.
        assertEquals(10, first.size());
        assertEquals("第9条", first.get(0));
        assertEquals("适合睡前读。", first.get(9));
        // The adapter's last item is the footer. Its first child is the load-more control, and its
        // second child, read further down, shows the end-of-list text.
        final View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        footer.performClick();
        waitUntil("the next page", () -> rows(list).size() == 11);
        assertEquals("文字很美，读完想去爬山。", rows(list).get(10));
        // A second load after all eleven comments are shown brings nothing more. The footer
        // switches to its end text and the row count stays at 11.
        footer.performClick();
        waitUntil("the end of the list", () -> "没有更多了".equals(((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString()));
        assertEquals(11, rows(list).size());
    }

    @Test
    public void specialPageFromABannerOpensTheBooksItNames() throws Exception {
        final ZQMainActivity main = openMain();
        final ViewPager pager = ((SimpleSliderLayout) main.findViewById(R.id.simple_slider)).getViewPager();
        waitUntil("banners", () -> pager.getAdapter().getCount() > 1);
        // Jumps to the second banner without animation, and idling the main looper lets the pager
        // lay out that page.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The shown page is the child whose left edge equals the pager's scroll offset, so only
        // the visible banner gets clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        ZQBookSpecialActivity special = startNext(main, ZQBookSpecialActivity.class);
        assertEquals("读书节活动", text(special, R.id.zqCommonToolbarTitle));
        WebView web = (WebView) special.findViewById(R.id.zqBookSpecialWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The time parameter's value changes from run to run, so only the prefix and the suffix
        // with the user's name and account are checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/static/zqsw/special/readingfest.html?time="));
        assertTrue(url, url.endsWith("&sojumpparm=李华[13800000002]"));
        // a link of the page's own site opens here; another site's opens in the browser, away from the bridge
        String own = "http://127.0.0.1:" + server.getPort() + "/static/zqsw/special/rules.html";
        // Calls the page's WebViewClient directly. The url on the page's own site loads in place.
        // The other site's url leaves the last loaded url unchanged and instead starts an activity
        // with that url as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://example.com/", shadowOf(special).getNextStartedActivity().getDataString());

        ZQBookSpecialContentView.ZQBookSpecialJavaScriptInterface page =
                (ZQBookSpecialContentView.ZQBookSpecialJavaScriptInterface) shadowOf(web).getJavascriptInterface("zqreader");
        // Calls the JavaScript bridge the way the page would. The detail activity starts
        // asynchronously, so the test waits for a started intent.
        page.setBookInfo("1002", "管理的常识", "1");
        waitUntil("the book", () -> shadowOf(special).peekNextStartedActivity() != null);
        Intent book = shadowOf(special).getNextStartedActivity();
        assertEquals(ZQBookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1002", ((ZQBookInfo) book.getSerializableExtra("zq_bookinfo")).bookId);
        // dial starts an activity whose data is a tel: uri with the given number.
        page.dial("10086");
        assertEquals("tel:10086", shadowOf(special).getNextStartedActivity().getDataString());
        page.goBack();
        waitUntil("the page to close", () -> special.isFinishing());
    }
}
