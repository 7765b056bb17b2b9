/*
 * A bottom-anchored menu dialog for the book shelf. It inflates book_self_menu, hides every entry
 * except load_local_book, and registers itself as the click listener of the four text entries. A
 * click closes the dialog and then calls the OnBookShelfMenuClickListener method that matches the
 * clicked view's id. The constructor must run findViews before setListeners, because the listeners
 * are attached to fields that findViews fills.
 */
package com.norsavik.android.sfreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class BookShelfMenuDialog extends Dialog implements
        android.view.View.OnClickListener {

    private TextView load_local_book;
    private TextView manager_book_self;
    private TextView check_book_update;
    private TextView more;

    private OnBookShelfMenuClickListener bookSelfMenuClickListener;
    /**
     * Kept only so findViews can inflate the layout, so it has to be assigned before findViews
     * runs in the constructor.
     */
    private Context context;

    /**
     * The listener is called without a null check in onClick, so the dialog needs a non-null
     * listener.
     */
    public BookShelfMenuDialog(Context context, OnBookShelfMenuClickListener listener) {
        super(context, R.style.common_dialog);
        this.bookSelfMenuClickListener = listener;
        this.context = context;
        setCanceledOnTouchOutside(true);

        findViews();
        setListeners();

        // Full width, content height, pinned to the bottom edge and animated with the platform
        // input-method slide, so the menu appears like a bottom sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    private void findViews() {

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.book_self_menu, null);
        int count = layout.getChildCount();
        // only the "load local book" entry stays visible
        for (int i = 0; count > i; i++) {
            View child = layout.getChildAt(i);
            if (child.getId() != R.id.load_local_book) {
                child.setVisibility(View.GONE);
            }
        }
        // Hidden entries are still looked up, because setListeners attaches a click listener to
        // all four fields and would fail on a null one.
        load_local_book = (TextView) layout.findViewById(R.id.load_local_book);
        manager_book_self = (TextView) layout
                .findViewById(R.id.manager_book_self);
        check_book_update = (TextView) layout
                .findViewById(R.id.check_net_book_update);
        more = (TextView) layout.findViewById(R.id.more_book_self);

        setContentView(layout);
    }

    private void setListeners() {
        load_local_book.setOnClickListener(this);
        manager_book_self.setOnClickListener(this);
        check_book_update.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes an open menu, and the event still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs, so whatever the callback opens appears with
        // the menu already gone.
        dismiss();
        switch (v.getId()) {
            case R.id.load_local_book:
                bookSelfMenuClickListener.loadLocalBook();
                break;

            case R.id.manager_book_self:
                bookSelfMenuClickListener.managerBookSelf();
                break;

            case R.id.check_net_book_update:
                bookSelfMenuClickListener.checkNetBookUpdate();
                break;

            case R.id.more_book_self:
                bookSelfMenuClickListener.getMore();
                break;

            default:
                break;
        }
    }

    public interface OnBookShelfMenuClickListener {
        void loadLocalBook();

        void managerBookSelf();

        void checkNetBookUpdate();

        void getMore();
    }

}
