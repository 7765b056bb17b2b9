package com.norsavik.android.sfreader.ui.bookstore;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Config;

/** Opens the bookstore, the main screen's default tab, on a screen tall enough to lay out all of its rows. */
@Config(qualifiers = "w480dp-h2400dp")
public abstract class BookstoreTestBase extends AppTestBase {
    protected ZQMainActivity main;

    /** Launcher -> splash -> main; returns the bookstore tab once its columns and category row are shown. */
    protected View openBookstore() {
        main = openMain();
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookstoreFragment) home = f.getView();
        }
        final View v = home;
        waitUntil("the bookstore's columns and channels", () -> texts(v, R.id.column_title).size() == 6
                && !texts(v, R.id.classify_title1).isEmpty() && withTextOrNull(v, "企业资讯") != null);
        return home;
    }

    /** The texts of the shown views with this id, in layout order. */
    protected static List<String> texts(View root, int id) {
        List<String> l = new ArrayList<>();
        collect(root, id, null, l, null);
        return l;
    }

    /** The shown view with this text. */
    protected static View withText(View root, String text) {
        View v = withTextOrNull(root, text);
        assertNotNull("no view shows " + text, v);
        return v;
    }

    private static View withTextOrNull(View root, String text) {
        List<View> l = new ArrayList<>();
        collect(root, 0, text, null, l);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The page a ViewPager shows. */
    protected static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // by its place, not the scroll: a tab's smooth scroll does not end without drawn frames
            if (pager.getChildAt(i).getLeft() == index * (pager.getWidth() + pager.getPageMargin())) return pager.getChildAt(i);
        }
        return null;
    }

    /** Waits until a just opened RefreshRecyclerView has loaded its first page; returns its list. */
    protected RecyclerView loaded(View refreshView) {
        // the first load starts from a post of the screen's set-up
        shadowOf(Looper.getMainLooper()).idle();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) refreshView).getChildAt(0);
        waitUntil("the first page", () -> !swipe.isRefreshing());
        return listIn(refreshView);
    }

    /** The list inside a view (a RefreshRecyclerView's RecyclerView). */
    protected static RecyclerView listIn(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = listIn(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** Taps the view with this text, or the nearest of its parents that takes taps. */
    protected static void click(View root, String text) {
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
    }

    private static void collect(View v, int id, String text, List<String> texts, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && (id == 0 || v.getId() == id)) {
            String s = ((TextView) v).getText().toString();
            if (texts != null) texts.add(s);
            if (views != null && s.equals(text)) views.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, text, texts, views);
        }
    }

    /** Bookstore -> 企业资讯 -> the seed file's detail, once its page has loaded. */
    protected LookAsideDetailActivity openFile() {
        click(openBookstore(), "企业资讯");
        ChannelSubDetailActivity channel = startNext(main, ChannelSubDetailActivity.class);
        click(loaded(channel.findViewById(R.id.recycler_view)), "2024年度读书计划");
        LookAsideDetailActivity file = startNext(channel, LookAsideDetailActivity.class);
        loaded(file.findViewById(R.id.refresh_view));
        return file;
    }
}
