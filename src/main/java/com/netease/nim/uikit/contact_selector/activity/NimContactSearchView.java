/*
 * Provides a collapsible search bar for contact selection. Tapping the collapsed outer bar
 * animates the icon and hint away, then reveals an input field, a translucent backdrop and a list
 * of past searches. Submitting text from the keyboard or tapping a history entry opens
 * NimContactSearchResultActivity with the option and the selected ids given through setOption and
 * setSelects. It then collapses the bar and finishes the first unpaused activity found by
 * reflection. isSearch tracks the expanded state: it becomes true only after the opening animation
 * ends and false after the closing one, and onKeyDown uses it to turn Back into a collapse.
 */
package com.netease.nim.uikit.contact_selector.activity;

import android.app.Activity;
import android.content.Context;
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
import com.norsavik.android.sfreader.search.SearchHistoryAdapter;
import com.norsavik.android.sfreader.search.SearchUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Map;

public class NimContactSearchView extends FrameLayout {
    private Context context;

    private View searchOutsideLayout;       // 搜索条外部控件
    private View searchInsideLayout;        // 搜索条内部控件
    private View searchBackground;          // 透明背景
    private ImageView searchIcon;
    private TextView searchHint;
    private EditText searchEt;
    private RecyclerView recentList;        // 历史记录列表
    private SearchHistoryAdapter historyAdapter;

    /**
     * True from the end of the opening animation until the end of the closing one; onKeyDown reads
     * it through isSearch().
     */
    private boolean isSearch;               //是否是搜索状态

    /**
     * Passed unchanged to NimContactSearchResultActivity.open on every search, so it is null there
     * until setOption has been called.
     */
    private ContactSelectActivity.Option option;
    /**
     * Starts as an empty set; setSelects replaces the reference, so the caller's own set object is
     * what each search passes to the result screen.
     */
    private HashSet<String> selects = new HashSet<>();

    public NimContactSearchView(Context context) {
        this(context, null);
    }

    public NimContactSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NimContactSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSearchView(context);
    }

    public void setOption(ContactSelectActivity.Option _option) {
        option = _option;
    }

    public void setSelects(HashSet<String> _selects) {
        selects = _selects;
    }

    private void initSearchView(final Context context) {
        this.context = context;
        // Inflates with attachToRoot true, so the findViewById calls below find the inflated
        // children inside this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.nim_search_view, this, true);

        searchOutsideLayout = findViewById(R.id.search_outside);
        searchInsideLayout = findViewById(R.id.search_inside);
        searchBackground = findViewById(R.id.transparent_view);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchHint = (TextView) findViewById(R.id.search_hint);
        searchEt = (EditText) findViewById(R.id.search_et);
        recentList = (RecyclerView) findViewById(R.id.recent_list);

        // 初始化搜索记录列表
        historyAdapter = new SearchHistoryAdapter(context);
        recentList.setLayoutManager(new LinearLayoutManager(context));
        recentList.setAdapter(historyAdapter);

        // A tapped history entry is searched as it stands and is not written to history again,
        // unlike keyboard submission.
        historyAdapter.setOnHistoryItemListener(new SearchHistoryAdapter.OnHistoryItemListener() {
            @Override
            public void onHistoryItemClick(int position, String data, View view) {
                NimContactSearchResultActivity.open(context, option, selects, data);
                closeSearch();
                // 选中后退出
                finishActivity();
            }
        });

        // 外部搜索栏点击搜索展开监听
        searchOutsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // 关闭搜索监听（点击透明区域）
        searchBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        // 搜索框搜索点击监听（键盘的搜索按钮）
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id reported for the Enter key, and IME_ACTION_SEARCH is
                // the keyboard's search button; any other action is ignored.
                if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Submission needs both a non-null KeyEvent and non-empty text. For example,
                    // typing "ab" and pressing Enter stores "ab" in history, opens results for
                    // "ab", collapses the bar and finishes the activity.
                    if(event != null && !TextUtils.isEmpty(v.getText())) {
                        SearchUtils.setSearchHistory(context, v.getText().toString());
                        NimContactSearchResultActivity.open(context, option, selects, v.getText().toString());
                        closeSearch();
                        // 选中后退出
                        finishActivity();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        // 设置搜索状态为false
        isSearch = false;
    }

    /**
     * 打开搜索
     */
    public void openSearch() {
        // All visibility changes wait for the end callback, so the outer bar stays on screen while
        // the icon and hint slide away.
        SearchUtils.translateXAndDisappear(searchIcon, searchHint, new SearchUtils.AnimationListener() {

            @Override
            public boolean onAnimationEnd(View... views) {
                // 平移动画结束时，设置内外部控件的可见，获取EditText焦点，并修改搜索状态
                searchOutsideLayout.setVisibility(GONE);
                searchInsideLayout.setVisibility(VISIBLE);
                searchEt.requestFocus();
                showKeyboard(searchEt);
                searchBackground.setVisibility(VISIBLE);
                recentList.setVisibility(VISIBLE);
                historyAdapter.update();
                // Set last, so a Back press during the opening animation is not treated as a
                // search-state Back.
                isSearch = true;
                return false;
            }

            @Override
            public boolean onAnimationStart(View... views) {
                return false;
            }

            @Override
            public boolean onAnimationCancel(View... views) {
                return false;
            }
        });
    }

    /**
     * 关闭搜索
     */
    public void closeSearch() {
        // Unlike openSearch, the layouts switch back at the start of the animation and the state
        // resets only at its end.
        SearchUtils.translateXAndShow(searchIcon, searchHint, new SearchUtils.AnimationListener() {
            @Override
            public boolean onAnimationEnd(View... views) {
                // 平移动画结束时，清空搜索框的内容，并修改搜索状态
                searchEt.setText("");
                // Until this runs isSearch stays true, so a Back press during the closing
                // animation calls closeSearch again.
                isSearch = false;
                return false;
            }

            @Override
            public boolean onAnimationStart(View... views) {
                // 平移动画开始时，设置内外部控件的可见
                searchOutsideLayout.setVisibility(VISIBLE);
                searchInsideLayout.setVisibility(GONE);
                searchBackground.setVisibility(GONE);
                recentList.setVisibility(GONE);
                // 隐藏软键盘
                hideKeyboard(searchEt);
                return false;
            }

            @Override
            public boolean onAnimationCancel(View... views) {
                return false;
            }
        });
    }

    /**
     * 隐藏软键盘
     * @param view view
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides using the view's window token; flags 0 sets no extra hide conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     * @param et EditText
     */
    public void showKeyboard(View et) {
        // On API level 10 (GINGERBREAD_MR1) and below, an already focused view loses focus first,
        // so the requestFocus below is a fresh focus change.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (et.hasFocus()) {
                et.clearFocus();
            }
        }
        et.requestFocus();
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 requests the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
		imm.showSoftInput(et, 0);
    }

    public boolean isSearch() {
        return isSearch;
    }

    /**
     * Changes only the flag; no animation or visibility change follows.
     */
    public void setSearch(boolean search) {
        isSearch = search;
    }

    /**
     * 捕获Back按键，再搜索时关闭搜索
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed only while the search flag is set; other keys, and Back when collapsed,
        // go to FrameLayout's default handling.
        if(keyCode == event.KEYCODE_BACK && isSearch()) {
            closeSearch();
            result=true;
        } else {
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**反射调出父Activity
     * @see #getGlobeActivity()
     */
    private void finishActivity() {
        // Reflection failures are printed and swallowed, so a failed lookup leaves the activity
        // open.
        try {
            getGlobeActivity().finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ActivityThread's private mActivities map by reflection and returns the activity of the
     * first record, in the map's value order, whose paused field is false. It returns null when
     * the map is empty or every record is paused. Fields are looked up on each record's runtime
     * class, so a record class that does not declare them throws NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    public static Activity getGlobeActivity() throws ClassNotFoundException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException{
        Class activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map activities = (Map) activitiesField.get(activityThread);
        for(Object activityRecord:activities.values()){
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if(!pausedField.getBoolean(activityRecord)){
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecord);
                return activity;
            }
        }
        return null;
    }
}
