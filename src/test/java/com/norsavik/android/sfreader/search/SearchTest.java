package com.norsavik.android.sfreader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.widget.TagGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zqswserver.ZQServer;

public class SearchTest extends AppTestBase {

    /** From the bookstore's search box; the hot words arrive from the server. */
    private SearchActivity openSearch() {
        ZQMainActivity main = openMain();
        main.findViewById(R.id.search_layout).performClick();
        SearchActivity search = startNext(main, SearchActivity.class);
        View hot = search.findViewById(R.id.search_hottag_layout);
        waitUntil("hot words", () -> hot.getVisibility() == View.VISIBLE);
        return search;
    }

    /** Types the term and presses the keyboard's search key; returns the result list. */
    private RecyclerView search(SearchActivity search, String text) {
        EditText et = (EditText) search.findViewById(R.id.search_edittext);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (RecyclerView) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.refresh_view)).getChildAt(0)).getChildAt(0);
    }

    private static String tag(TagGroup g, int i) {
        return ((TextView) g.getChildAt(i)).getText().toString();
    }

    /** Job 59: a search by author lists that author's books, loads the next page, and a result opens book info. */
    @Test
    public void searchByAuthorPagesAndOpensBookInfo() throws Exception {
        SearchActivity search = openSearch();
        assertEquals("春山行旅", tag((TagGroup) search.findViewById(R.id.search_hotgroup), 0));
        RecyclerView list = search(search, "知趣编辑部");
        // 10 books and the load-more row
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 11);
        // a page that fails ends the footer's load and is asked for again by the next load-more
        int port = server.getPort();
        server.stop();
        list.scrollBy(0, 100000);
        waitUntil("the failed page", () -> findText(search.getWindow().getDecorView(), "上拉或点击加载更多") != null);
        server = ZQServer.start(port);
        tap((View) findText(search.getWindow().getDecorView(), "上拉或点击加载更多").getParent());
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(10);
        waitUntil("the second page's first row", () -> list.findViewHolderForAdapterPosition(10) != null);
        assertEquals("好书精选11", ((TextView) list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.book_title)).getText().toString());
        list.scrollToPosition(0);
        waitUntil("first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("知趣编辑部", ((TextView) row.findViewById(R.id.book_author)).getText().toString());
        row.performClick();
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(ZQBookInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("好书精选1", ((ZQBookInfo) info.getSerializableExtra("zq_bookinfo")).name);
    }

    /** An empty search is refused with a toast; searched terms stay in the history, newest first, without repeats. */
    @Test
    public void emptySearchIsRefusedAndHistoryKeepsTerms() {
        SearchActivity search = openSearch();
        View icon = search.findViewById(R.id.search_icon);
        assertTrue(icon.isShown());
        icon.performClick();
        assertEquals(search.getString(R.string.search_keyword_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());
        RecyclerView list = search(search, "管理");
        // 管理的常识, 管理十讲（音频） and the end row
        waitUntil("results of 管理", () -> list.getAdapter().getItemCount() == 3);
        search(search, "林海音");
        search(search, "林海音");
        search.finish();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TagGroup history = (TagGroup) again.findViewById(R.id.search_history);
        assertEquals("林海音", tag(history, 0));
        assertEquals("管理", tag(history, 1));
    }
}
