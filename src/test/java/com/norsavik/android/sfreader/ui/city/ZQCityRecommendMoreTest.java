/*
 * Checks the "more" screen of a home column: paging thirty books at a time with a footer row, and
 * a short column that shows the end footer at once. openMore taps the 更多 link inside the column's
 * title row and waits until any book title shows.
 */
package com.norsavik.android.sfreader.ui.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreTestBase;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.util.List;

import org.junit.Test;

public class ZQCityRecommendMoreTest extends BookstoreTestBase {

    @Test
    public void moreListsTheColumnsBooksThirtyAPage() {
        ZQCityRecommendMoreActivity more = openMore("全部好书");
        assertEquals("全部好书", ((android.widget.TextView) more.findViewById(R.id.zqCommonToolbarTitle)).getText().toString());
        final RecyclerView list = listIn(more.findViewById(R.id.zqCityRecommendMoreRecyclerView));
        assertEquals("好书精选1", texts(list, R.id.zqCityRecommendListItemTitle).get(0));
        // Thirty books plus the load-more footer.
        assertEquals(30 + 1, list.getAdapter().getItemCount());
        // pulling up past the last of 30 loads page 2: the 6 books left, after which there are no more
        list.scrollBy(0, 100000);
        // The second page adds the remaining 6 books: 36 + 1 with the footer.
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 36 + 1);
        // A second scroll brings the footer into view so its end text can be found.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = texts(list, R.id.zqCityRecommendListItemTitle);
        assertEquals("好书精选36", titles.get(titles.size() - 1));
        withText(list, "没有更多了");

        click(list, "好书精选36");
        Intent info = shadowOf(more).getNextStartedActivity();
        assertEquals(ZQBookInfoActivity.class.getName(), info.getComponent().getClassName());
        // The last book's id follows from the 36th title.
        assertEquals("1136", ((ZQBookInfo) info.getSerializableExtra("zq_bookinfo")).bookId);
    }

    @Test
    public void aColumnShorterThanAPageAsksForNoSecondPage() {
        ZQCityRecommendMoreActivity more = openMore("新书上架");
        RecyclerView list = listIn(more.findViewById(R.id.zqCityRecommendMoreRecyclerView));
        // The whole column fits in one page, so the end footer shows without any further load.
        assertEquals("[职场沟通课]", texts(list, R.id.zqCityRecommendListItemTitle).toString());
        withText(list, "没有更多了");
    }

    private ZQCityRecommendMoreActivity openMore(String column) {
        View home = openBookstore();
        // The column title's parent is its header row, so the search for 更多 stays inside that
        // column.
        click((View) withText(home, column).getParent(), "更多");
        ZQCityRecommendMoreActivity more = startNext(main, ZQCityRecommendMoreActivity.class);
        final RecyclerView list = listIn(more.findViewById(R.id.zqCityRecommendMoreRecyclerView));
        waitUntil("the column's books", () -> !texts(list, R.id.zqCityRecommendListItemTitle).isEmpty());
        return more;
    }
}
