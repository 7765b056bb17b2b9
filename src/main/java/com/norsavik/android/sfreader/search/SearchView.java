/*
 * Search bar widget that inflates its own layout of an icon, a type label acting as a drop-down
 * and a text field, and reports searches to a single registered listener. Tapping the label opens
 * a popup whose three entries set the stored search type and the label text. Pressing the
 * keyboard's search action passes the trimmed text together with that type to the listener. The
 * type persists between searches until another popup entry is chosen, and can also be read with
 * getSearchType alongside getSearchKeyword.
 */
package com.norsavik.android.sfreader.search;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class SearchView extends FrameLayout implements View.OnClickListener {

    /**
     * Callback receiving the trimmed query and the current type, which is 0 for the all entry, 1
     * for book and 2 for audio.
     */
    public interface OnSearchActionListener {
        void onSearchAction(String strSearch, int iType);
    }

    private ImageView searchIcon;
    private TextView searchSpinner;
    private EditText searchEt;

    private Context context;
    private PopupWindow popupWindow;
    /**
     * Starts at 0, matching the all entry, until onClick stores another menu item's code.
     */
    private int type = 0;
    private OnSearchActionListener onSearchActionListener;

    public SearchView(final Context context) {
        this(context, null);


    }

    public SearchView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSearchView(context);
    }

    private void initSearchView(Context context) {
        this.context = context;
        // Attaching to this view as root makes the layout's children descendants of the
        // FrameLayout, which is why the findViewById calls below can find them through this.
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);
        searchIcon = (ImageView) this.findViewById(R.id.search_icon);
        searchEt = (EditText) this.findViewById(R.id.search_edittext);
        searchSpinner = (TextView) this.findViewById(R.id.search_spinner);
        searchSpinner.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPopupWindow(searchSpinner);
            }
        });
        searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor shows only while the field has focus.
                searchEt.setCursorVisible(hasFocus);
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled here; any other action returns false so the text
                // field's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (onSearchActionListener != null && v.getText() != null) {
                        onSearchActionListener.onSearchAction(v.getText().toString().trim(), type);
                    }
                    // The search action is consumed even when no listener is registered, so the
                    // keyboard does nothing further for it.
                    return true;
                }
                return false;
            }
        });
    }

    public void setStyle(boolean showIcon, boolean showSpinner) {
        // GONE, unlike INVISIBLE, also frees the space the child would take in the layout.
        searchIcon.setVisibility(showIcon ? VISIBLE : GONE);
        searchSpinner.setVisibility(showSpinner ? VISIBLE : GONE);
    }

    /**
     * Builds a fresh popup on every tap and replaces the reference that onClick later dismisses,
     * then shows the popup directly below the anchor view.
     */
    private void showPopupWindow(View view) {

        // 获取自定义布局文件popup_search.xml的视图
        View popView = LayoutInflater.from(context).inflate(R.layout.popup_search, null);
        popView.findViewById(R.id.menu_all).setOnClickListener(this);
        popView.findViewById(R.id.menu_audio).setOnClickListener(this);
        popView.findViewById(R.id.menu_book).setOnClickListener(this);
        // 创建PopupWindow实例,宽高均为自适应内容
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);

    }

    public void setText(String inputString) {
        searchEt.setText(inputString);
    }

    public String getSearchKeyword() {
        return searchEt.getText().toString().trim();
    }

    public int getSearchType() {
        return type;
    }

    public void clearText() {
        searchEt.setText("");
    }

    @Override
    public void onClick(View v) {
        // Each popup entry updates the label, closes the popup and stores its type code; ids other
        // than the three entries change nothing.
        switch (v.getId()) {
            case R.id.menu_all:
                searchSpinner.setText(R.string.search_menu_all);
                popupWindow.dismiss();
                type = 0;
                break;
            case R.id.menu_book:
                searchSpinner.setText(R.string.search_menu_book);
                popupWindow.dismiss();
                type = 1;
                break;
            case R.id.menu_audio:
                searchSpinner.setText(R.string.search_menu_audio);
                popupWindow.dismiss();
                type = 2;
                break;
        }

    }

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        this.onSearchActionListener = onSearchActionListener;
    }

}
