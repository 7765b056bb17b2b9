/*
 * Drives the bookstore's category screens against the test server. A category is opened from the
 * home tab, the category list and the unfolded category are checked, and then a category's book
 * list and one of its books are opened. Each test goes through openClassify, which returns once
 * some sub-category shows, and openBooks, which taps a category by its text and returns the
 * activity that tap started. Book lists pass through loaded, so counts are read only after the
 * first page's refresh has ended.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookstoreClassifyTest extends BookstoreTestBase {

    @Test
    public void aCategoryOfTheHomeListsItsBooks() {
        BookstoreClassifyActivity classify = openClassify("文学");
        View list = classify.findViewById(R.id.bookStoreClassifyRecyclerView);
        // The four top-level categories in layout order; texts reads only visible text views with
        // this id, so folded or hidden rows are left out.
        assertEquals(Arrays.asList("文学", "经管", "有声", "期刊"), texts(list, R.id.zqCityClassifyListItemName));
        // the tapped category opens unfolded on its sub-categories
        assertEquals(Arrays.asList("散文随笔", "小说", "诗歌"), subCategories(list));

        // The book-list screen is titled with the tapped sub-category's name.
        BookstoreClassifyInfoActivity info = openBooks(classify, "小说");
        assertEquals("小说", ((TextView) info.findViewById(R.id.zqCommonToolbarTitle)).getText().toString());
        final RecyclerView books = loaded(info.findViewById(R.id.bookStoreClassifyInfoRecyclerView));
        assertEquals("好书精选1", texts(books, R.id.zqCityRecommendListItemTitle).get(0));
        // Ten books plus one footer row for loading more; the later count of 20 + 1 shows the
        // second page was appended after the first rather than replacing it.
        assertEquals(10 + 1, books.getAdapter().getItemCount());
        // click walks up from the footer's text to the nearest parent with a click listener, so
        // the tap lands on the footer row itself.
        click(books, "上拉或点击加载更多");
        // The next page arrives asynchronously, so the count is polled.
        waitUntil("page 2", () -> books.getAdapter().getItemCount() == 20 + 1);

        click(books, "好书精选1");
        // getNextStartedActivity consumes the intent the list tap started; the book travels as a
        // serializable extra.
        Intent book = shadowOf(info).getNextStartedActivity();
        assertEquals(ZQBookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1101", ((ZQBookInfo) book.getSerializableExtra("zq_bookinfo")).bookId);
    }

    @Test
    public void aFirstLevelCategoryListsTheBooksOfAllItsSubCategoriesAndAnEmptyOneNone() {
        BookstoreClassifyActivity classify = openClassify("经管");
        final View list = classify.findViewById(R.id.bookStoreClassifyRecyclerView);
        // The tapped category opens unfolded on its own sub-categories.
        assertEquals(Arrays.asList("管理", "职场"), subCategories(list));
        RecyclerView books = loaded(openBooks(classify, "经管").findViewById(R.id.bookStoreClassifyInfoRecyclerView));
        assertEquals(Arrays.asList("管理的常识", "职场沟通课"), texts(books, R.id.zqCityRecommendListItemTitle));
        // two books make one page: no load-more row
        assertEquals(2, books.getAdapter().getItemCount());

        // unfolding 文学 by its arrow: 诗歌 has no books yet, an empty list and no network error
        tap(((View) withText(list, "文学").getParent()).findViewById(R.id.zqCityClassifyListItemExpand));
        // Unfolding loads the sub-categories asynchronously, so the test waits for the new entry
        // before tapping it.
        waitUntil("文学 to unfold", () -> subCategories(list).contains("诗歌"));
        // The toast count is saved here so the check after loading shows the empty list raised no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        books = loaded(openBooks(classify, "诗歌").findViewById(R.id.bookStoreClassifyInfoRecyclerView));
        // Zero items: an empty list shows no load-more row either.
        assertEquals(0, books.getAdapter().getItemCount());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Opens the bookstore, taps the category by its text on the home tab and takes the classify
     * screen started from main. It returns only once at least one sub-category is shown, so the
     * column of the tapped category has loaded.
     */
    private BookstoreClassifyActivity openClassify(String category) {
        View home = openBookstore();
        click(home, category);
        BookstoreClassifyActivity classify = startNext(main, BookstoreClassifyActivity.class);
        final View list = classify.findViewById(R.id.bookStoreClassifyRecyclerView);
        waitUntil("its sub-categories", () -> !subCategories(list).isEmpty());
        return classify;
    }

    /**
     * Taps a category or sub-category by its text in the classify list and returns the book-list
     * screen started from the classify activity; callers still wait on its list through loaded.
     */
    private BookstoreClassifyInfoActivity openBooks(BookstoreClassifyActivity classify, String category) {
        click(classify.findViewById(R.id.bookStoreClassifyRecyclerView), category);
        return startNext(classify, BookstoreClassifyInfoActivity.class);
    }

    /** The sub-categories shown under the unfolded categories. */
    private static List<String> subCategories(View list) {
        List<String> l = new ArrayList<>();
        // Each child of the classify list is one column. Only columns holding a nested
        // sub-category list add texts, and texts with id 0 takes every visible text view in that
        // nested list.
        RecyclerView columns = (RecyclerView) list;
        for (int i = 0; i < columns.getChildCount(); i++) {
            View sub = columns.getChildAt(i).findViewById(R.id.bookStoreClassifyColumnRecyclerView);
            if (sub != null) l.addAll(texts(sub, 0));
        }
        return l;
    }
}
