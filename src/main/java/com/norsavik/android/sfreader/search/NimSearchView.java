/*
 * A collapsible search bar. Tapping the collapsed layout animates the icon and hint away, then
 * shows the edit field, keyboard, background and recent-search list; closing reverses this. A
 * search from the keyboard or a history item opens NimSearchResultActivity with the key and the
 * Intent given through setShareIntent, then closes the bar. isSearch is set only when the open
 * animation ends and cleared when the close animation ends, and onKeyDown uses it so Back
 * collapses the bar.
 */
package com.norsavik.android.sfreader.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class NimSearchView extends FrameLayout {
    private View searchOutsideLayout, searchInsideLayout,searchBackground;
    private ImageView searchIcon;
    private TextView searchHint;
    private EditText searchEt;
    private RecyclerView recentList;

    private SearchHistoryAdapter historyAdapter;

    private Context context;

    /**
     * Intent passed on to NimSearchResultActivity.open. It stays null until setShareIntent is
     * called, and open then creates a fresh one.
     */
    private Intent intent;

    private boolean isSearch;

    public NimSearchView(Context context) {
        this(context,null);
    }

    public NimSearchView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NimSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSearchView(context);
    }

    private void initSearchView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.nim_search_view,this,true);

        searchOutsideLayout = findViewById(R.id.search_outside);
        searchInsideLayout = findViewById(R.id.search_inside);
        searchBackground = findViewById(R.id.transparent_view);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchHint = (TextView) findViewById(R.id.search_hint);
        searchEt = (EditText) findViewById(R.id.search_et);
        recentList = (RecyclerView) findViewById(R.id.recent_list);
        historyAdapter = new SearchHistoryAdapter(context);
        recentList.setLayoutManager(new LinearLayoutManager(context));
        recentList.setAdapter(historyAdapter);
        historyAdapter.setOnHistoryItemListener(new SearchHistoryAdapter.OnHistoryItemListener() {
            @Override
            public void onHistoryItemClick(int position, String key, View view) {
                // A history click reopens a stored key without calling setSearchHistory again.
                NimSearchResultActivity.open(context, key,intent);
                closeSearch();
            }
        });
        searchOutsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
        searchBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearch();
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Requires a non-null KeyEvent together with IME_NULL or IME_ACTION_SEARCH. A
                // blank field does nothing.
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && keyEvent != null) {
                    if (!TextUtils.isEmpty(textView.getText())) {
                        // The term is stored before the results open, so the list shows it the
                        // next time openSearch calls update.
                        SearchUtils.setSearchHistory(context, textView.getText().toString());
                        NimSearchResultActivity.open(context, textView.getText().toString(),intent);
                        closeSearch();
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false ;
            }
        });
        isSearch = false;

    }

    public void setShareIntent(Intent data){
        intent = data;
    }

    public void openSearch() {
        // Layout changes wait for the hide animation to end, so the field is shown and focused
        // only after the icon and hint have moved away.
        SearchUtils.translateXAndDisappear(searchIcon, searchHint, new SearchUtils.AnimationListener() {
            @Override
            public boolean onAnimationStart(View... views) {
                return false;
            }

            @Override
            public boolean onAnimationEnd(View... views) {
                searchOutsideLayout.setVisibility(GONE);
                searchInsideLayout.setVisibility(VISIBLE);
                searchEt.requestFocus();
                showKeyboard(searchEt);
                searchBackground.setVisibility(VISIBLE);
                recentList.setVisibility(VISIBLE);
                // History is reloaded on every open, which picks up keys saved by earlier
                // searches.
                historyAdapter.update();
                isSearch = true;
                return false;
            }

            @Override
            public boolean onAnimationCancel(View... views) {
                return false;
            }
        });
    }

    public void closeSearch() {
        // The layouts are swapped at the start of the animation, so the collapsed bar is already
        // visible while the icon slides back.
        SearchUtils.translateXAndShow(searchIcon, searchHint, new SearchUtils.AnimationListener() {
            @Override
            public boolean onAnimationStart(View... views) {
                searchOutsideLayout.setVisibility(VISIBLE);
                searchInsideLayout.setVisibility(GONE);
                searchBackground.setVisibility(GONE);
                recentList.setVisibility(GONE);
                hideKeyboard(searchEt);
                return false;
            }

            @Override
            public boolean onAnimationEnd(View... views) {
                // Text is cleared and isSearch reset only at the end, so Back pressed during the
                // close animation still counts as searching and calls closeSearch again.
                searchEt.setText("");
                isSearch = false;
                return false;
            }

            @Override
            public boolean onAnimationCancel(View... views) {
                return false;
            }
        });
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        // On API 10 and below, a view that already has focus is cleared first and then focused
        // again before showSoftInput.
        if (Build.VERSION.SDK_INT <= 10 && view.hasFocus()) {
            view.clearFocus();
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);

    }

    public boolean isSearch() {
        return isSearch;
    }

    /**
     * Changes only the flag, without running either animation, so the visible layout stays as it
     * is.
     */
    public void setSearch(boolean search) {
        isSearch = search;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the bar is expanded; every other key, and Back when
        // collapsed, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSearch()) {
            closeSearch();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
