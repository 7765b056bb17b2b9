/*
 * Runs the book search screen. On creation it asks the thread pool for hot search words and fills
 * the history tags from ZQSearchHistoryDb. A tap on a tag, a tap on the search icon and the search
 * view's own action all end in onSearchAction, which records the term, swaps the tag layout for
 * the result list and requests page 1; onLoadMore requests the later pages. Each request carries a
 * FuzzyResultListener that remembers its page, and every network callback posts to the UI handler,
 * where that page is compared with the shared currentPage before the adapter changes. Back first
 * leaves the result list, then the screen.
 */
package com.norsavik.android.sfreader.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.TagGroup;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.ZQGetHotWordListAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBooksForFuzzyAction2;

import java.util.ArrayList;
import java.util.List;

import logic.action.AddViewPointAction;
import logic.bean.SearchBookResultColumninfos;

/**
 * search title
 * 1.hot search text tag and tag word
 * 2.history tag
 * 3.input edit text
 */

public class SearchActivity extends BaseBusinessActivity implements View.OnClickListener, SearchView.OnSearchActionListener, RefreshRecyclerView.RefreshListener, TagGroup.OnTagListener {

    /**
     * Number of books asked for per page in every fuzzy query.
     */
    private static final int DEFAULT_RESULT_SIZE = 10;

    /**
     * Spins the refresh icon while hot words reload. It is kept in a field so the hot-word
     * callbacks can cancel it, which sets the icon back to 0 degrees.
     */
    private ValueAnimator updateAnimator;


    private Toolbar toolbar;
    private ImageView backIv;
    private ImageView searchIv;
    private SearchView searchView;
    private ImageView refreshIv;
    private ImageView clearIv;
    private View hotTagLayout;
    private TagGroup tagGroup;
    private TagGroup historyGroup;
    private View searchLayout;
    private RefreshRecyclerView refreshRecyclerView;
    private SearchAdapter searchAdapter;


    /**
     * UI-thread handler; every network callback posts its view work here.
     */
    private Handler searchHandler;
    /**
     * Last term searched, and the term sent again on load-more. It starts empty, and addHistory
     * stores only a term that differs from it.
     */
    private String keyword;
    /**
     * Page of the newest request. onSearchAction resets it to 1, onLoadMore raises it before
     * dispatch, and a failed later page lowers it again.
     */
    private int currentPage;
    /**
     * Page count from the last result; it is compared with currentPage to decide whether the list
     * still offers load-more.
     */
    private int totalPage;

    /**
     * Held in a field so the dialog's own confirm and cancel listeners can dismiss it.
     */
    private Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The handler and the views must exist before the hot-word request goes out, because its
        // callback posts to searchHandler and changes hotTagLayout.
        searchHandler = getUIHandler();
        initView();
        totalPage = 1;
        currentPage = 1;
        keyword = "";
        ZQThreadDispatcher.dispatch(new ZQGetHotWordListAction(this, new HotTagListener()));
        loadHistoryKeyword();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        searchLayout = findViewById(R.id.search_layout);
        backIv = (ImageView) findViewById(R.id.search_back);
        backIv.setOnClickListener(this);
        searchIv = (ImageView) findViewById(R.id.search_icon);
        searchIv.setOnClickListener(this);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setStyle(false, false);
        searchView.setOnSearchActionListener(this);

        refreshIv = (ImageView) findViewById(R.id.search_tag_update);
        refreshIv.setOnClickListener(this);
        clearIv = (ImageView) findViewById(R.id.search_history_clear);
        clearIv.setOnClickListener(this);

        View viewHolder = getLayoutInflater().inflate(R.layout.refresh_search_empty, null, false);
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.refresh_view);
        refreshRecyclerView.setViewHolder(viewHolder);
        refreshRecyclerView.setRefreshListener(this);
        // Pull-to-refresh is off, and load-more stays off until onSearchAction switches it on for
        // a search.
        refreshRecyclerView.enableSwipeRefresh(false);
        refreshRecyclerView.setLoadEnable(false);
        searchAdapter = new SearchAdapter(this);
        refreshRecyclerView.setAdapter(searchAdapter);

        hotTagLayout = findViewById(R.id.search_hottag_layout);
        // Hidden until the hot-word request returns a non-empty list.
        hotTagLayout.setVisibility(View.GONE);
        tagGroup = (TagGroup) findViewById(R.id.search_hotgroup);
        // Both tag groups report taps to onTagClick, so a hot word and a history entry start a
        // search the same way.
        tagGroup.setOnTagListener(this);
        historyGroup = (TagGroup) findViewById(R.id.search_history);
        historyGroup.setOnTagListener(this);
    }

    private void updateHotTag() {
        // Starts the spin at once but sends the request only after 1000 ms, so the icon is seen
        // turning before a reply can stop it.
        startUpdateAnimation();
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ZQThreadDispatcher.dispatch(new ZQGetHotWordListAction(SearchActivity.this, new HotTagListener()));
            }
        }, 1000);
    }

    /**
     * Receives the hot-word list. Every outcome posts to the UI handler and stops the refresh
     * spin; a failure or an empty list hides the hot-tag area.
     */
    class HotTagListener extends ActionListenerStub {
        @Override
        public void OK(Object o) {
            // A null result is kept here and handled like an empty list below.
            final List<String> tags = (ArrayList<String>) o;
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tags != null && !tags.isEmpty()) {
                        hotTagLayout.setVisibility(View.VISIBLE);
                        tagGroup.clearTags();
                        for (int i = 0; i < tags.size(); i++) {
                            // The first two words, indexes 0 and 1, are added with the flag set;
                            // all later words are added without it.
                            tagGroup.addTag(tags.get(i), (i == 0 || i == 1));
                        }
                        // Cancelling fires the listener that turns the icon back to 0 degrees.
                        if (updateAnimator != null) {
                            updateAnimator.cancel();
                        }
                    } else {
                        hotTagLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void ERROR(int ErrNo, String ErrMsg) {
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    hotTagLayout.setVisibility(View.GONE);
                    if (updateAnimator != null) {
                        updateAnimator.cancel();
                    }
                }
            });
        }

        @Override
        public void HTTPERROR(int iError) {
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    hotTagLayout.setVisibility(View.GONE);
                    if (updateAnimator != null) {
                        updateAnimator.cancel();
                    }
                }
            });
        }
    }


    /**
     * Shows at most 10 history tags and walks the stored list from its last entry to its first,
     * adding each one with addHistoryTag.
     */
    private void loadHistoryKeyword() {
        List<String> keywordList = ZQSearchHistoryDb.getAllHistroy(this);
        historyGroup.setLimit(10);
        if (keywordList != null && !keywordList.isEmpty()) {
            for (int i = keywordList.size() - 1; i >= 0; i--) {
                String keyword = keywordList.get(i);
                historyGroup.addHistoryTag(keyword);
            }
        }
    }


    @Override
    public void onTagClick(String tag) {
        searchView.setText(tag);
        AddViewPointAction.start("contentSearchHotWord_" + Uri.encode(tag));
        onSearchAction(tag, searchView.getSearchType());
    }

    private void startUpdateAnimation() {
        // A new animator is made on each reload and replaces the field, so the callbacks cancel
        // only the newest one.
        updateAnimator = ValueAnimator.ofFloat(0, 360);
        updateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                refreshIv.setRotation(angle);
            }
        });
        updateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                refreshIv.setRotation(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refreshIv.setRotation(0);
            }
        });
        // One turn goes from 0 to 360 degrees in 500 ms and runs 20 more times after the first, so
        // an unanswered reload spins for about 10.5 seconds before onAnimationEnd resets the icon.
        updateAnimator.setDuration(500);
        updateAnimator.setRepeatCount(20);
        updateAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // While results are shown, Back clears them and the search box and returns to the tag
        // layout; only a second Back leaves the screen.
        if (refreshRecyclerView.getVisibility() == View.VISIBLE) {
            searchAdapter.clear();
            searchView.setText("");
            refreshRecyclerView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                onBackPressed();
                break;
            case R.id.search_icon:
                // The view-point log is skipped for an empty term, but onSearchAction still runs
                // and shows the empty-term toast.
                String keyword = searchView.getSearchKeyword();
                if (!TextUtils.isEmpty(keyword)) {
                    AddViewPointAction.start("contentSearchKeyWord_" + Uri.encode(keyword));
                }
                onSearchAction(keyword, searchView.getSearchType());
                break;
            case R.id.search_tag_update:
                updateHotTag();
                break;
            case R.id.search_history_clear:
                // Asks before wiping; confirming removes the database history and the tags on
                // screen.
                confirmDialog = CommonUtil.createSpecialConfirmDialog2(this, R.string.search_clearhistory_confirm, new CommonUtil.ConfirmListener() {
                    @Override
                    public void onClick(View view) {
                        ZQSearchHistoryDb.cleanAllHistory(SearchActivity.this);
                        historyGroup.clearTags();
                        confirmDialog.dismiss();
                    }
                }, new CommonUtil.CancelListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }, R.string.sure, R.string.cancel);
                confirmDialog.show();
                break;
        }
    }

    @Override
    public void onSearchAction(String key, int searchType) {
        // An empty term only shows a toast and leaves the current view as it is.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, getString(R.string.search_keyword_null), Toast.LENGTH_SHORT).show();
        } else {
            // After addHistory, keyword equals key, so the request below, which reads the field,
            // searches for this term; the call must come before the dispatch.
            addHistory(key);
            refreshRecyclerView.startSwipeAfterViewCreate();
            refreshRecyclerView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            // Resetting to 1 makes any load-more reply still in flight stale, because its page no
            // longer matches currentPage.
            currentPage = 1;
            refreshRecyclerView.setLoadEnable(true);
            ZQThreadDispatcher.dispatch(new QryBooksForFuzzyAction2(this, keyword, currentPage, DEFAULT_RESULT_SIZE, new FuzzyResultListener(currentPage)));
        }
    }

    public void addHistory(String key) {
        // The comparison is with the last search only, not the whole history, so searching a, b, a
        // calls addHistroy three times.
        if (!keyword.equals(key)) {
            keyword = key;
            ZQSearchHistoryDb.addHistroy(this, keyword);
            historyGroup.addHistoryTag(keyword);
        }
    }


    /**
     * Empty; initView switches swipe refresh off.
     */
    @Override
    public void onSwipeRefresh() {

    }

    /**
     * The page is advanced before dispatch. The listener keeps the page as it was at dispatch.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        refreshRecyclerView.setLoadEnable(true);
        ZQThreadDispatcher.dispatch(new QryBooksForFuzzyAction2(this, keyword, currentPage, DEFAULT_RESULT_SIZE, new FuzzyResultListener(currentPage)));
    }

    /**
     * A null result leaves the list and its loading state unchanged. A failure ends the
     * indicators, and a failed load-more page is asked for again by the next load-more.
     */
    protected class FuzzyResultListener extends ActionListenerStub {

        /**
         * Page this request was sent for. When the reply arrives it is compared with currentPage
         * to spot replies overtaken by a newer request.
         */
        private final int page;

        FuzzyResultListener(int page) {
            this.page = page;
        }

        @Override
        public void OK(final Object o) {
            final SearchBookResultColumninfos resultInfo = (SearchBookResultColumninfos) o;
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (page != currentPage) {
                        // A new search started after this load-more; only its footer is ended.
                        refreshRecyclerView.notifyLoadMoreFinish(true);
                        return;
                    }
                    // A first-page reply replaces the list and clears the rows of any earlier
                    // search.
                    if (page == 1) {
                        searchAdapter.clear();
                    }
                    if (resultInfo != null) {
                        // totalPage is taken even when the page holds no books.
                        totalPage = resultInfo.getTotalPage();
                        // No books: both indicators stop, and load-more stays off until the next
                        // search.
                        if (resultInfo.getBookList() == null ||
                                resultInfo.getBookList() == null ||
                                resultInfo.getBookList().isEmpty()) {
                            refreshRecyclerView.notifySwipeFinish();
                            refreshRecyclerView.notifyLoadMoreFinish(false);
                            refreshRecyclerView.setLoadEnable(false);
                            return;
                        }
                        searchAdapter.addBooks(resultInfo.getBookList());
                        refreshRecyclerView.notifySwipeFinish();
                        // Example: with totalPage 3, the replies for pages 1 and 2 keep load-more
                        // open and the reply for page 3 closes it.
                        if (currentPage < totalPage) {
                            refreshRecyclerView.notifyLoadMoreFinish(true);
                        } else {
                            refreshRecyclerView.notifyLoadMoreFinish(false);
                        }
                    }
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            // Server errors take the same path as HTTP failures.
            HTTPERROR(resultCode);
        }

        @Override
        public void HTTPERROR(int statusCode) {
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (page != currentPage) {
                        refreshRecyclerView.notifyLoadMoreFinish(true);
                        return;
                    }
                    // Example: page 3 fails, currentPage drops to 2, and the next onLoadMore asks
                    // for 3 again; a failed page 1 keeps currentPage at 1.
                    if (page > 1) {
                        currentPage--;
                    }
                    refreshRecyclerView.notifySwipeFinish();
                    // Load-more stays open after a failed later page and closes after a failed
                    // first page.
                    refreshRecyclerView.notifyLoadMoreFinish(page > 1);
                }
            });
        }
    }
}
