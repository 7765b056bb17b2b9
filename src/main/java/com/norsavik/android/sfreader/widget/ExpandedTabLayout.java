/*
 * Combines a scrollable TabLayout with an expand icon that opens a full-screen popup listing the
 * page titles of a linked ViewPager. setupWithViewPager moves the shared adapter observer and
 * adapter-change listener from any previous pager to the new one. It then builds the popup from
 * the current adapter's titles and lets TabLayout create its own tabs. When the adapter reports a
 * change or an invalidation, the popup is rebuilt. Picking an entry scrolls the pager and closes
 * the popup, and the icon plays one animation when the popup opens and another when it is
 * dismissed.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norsavik.android.sfreader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义分类选择控件
 */
public class ExpandedTabLayout extends LinearLayout {
    private Context context;
    private TabLayout tabLayout;
    private ImageView expandIv;
    /**
     * Stays null until a pager with an adapter is linked. Each populateFromPagerAdapter call
     * replaces it with a new instance.
     */
    private TabPopupWindow expandedWindow;
    private Animation showMoreTabAnim;
    private Animation closeMoreTabAnim;
    private AdapterChangeListener onAdapterChangeListener;
    /**
     * One observer instance moves between adapters. It must be unregistered from the old adapter
     * before the pager reference changes, or that adapter would keep rebuilding the popup.
     */
    private PagerAdapterObserver pagerAdapterObserver;
    private ViewPager viewPager;

    public ExpandedTabLayout(Context context) {
        this(context, null);
    }

    public ExpandedTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // attachToRoot is true, so the tab layout and the icon become children of this view and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.expanded_layout, this, true);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        expandIv = (ImageView) findViewById(R.id.expand_iv);
        expandIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLookAsideMoreSelectWindow();
                // With no popup (no pager or no adapter linked yet), the click shows nothing and
                // the icon is not animated.
                if (expandedWindow != null) {
                    expandIv.startAnimation(showMoreTabAnim);
                }
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        showMoreTabAnim = AnimationUtils.loadAnimation(context, R.anim.show_more_focus_news_anim);
        LinearInterpolator showMoreTabLin = new LinearInterpolator();
        showMoreTabAnim.setInterpolator(showMoreTabLin);
        // setFillAfter keeps the icon in the animation's end state until closeMoreTabAnim runs on
        // dismissal.
        showMoreTabAnim.setFillAfter(true);
        closeMoreTabAnim = AnimationUtils.loadAnimation(context, R.anim.close_more_focus_news_anim);
        LinearInterpolator closeMoreTabLin = new LinearInterpolator();
        closeMoreTabAnim.setInterpolator(closeMoreTabLin);
        closeMoreTabAnim.setFillAfter(true);

        onAdapterChangeListener = new AdapterChangeListener();
        pagerAdapterObserver = new PagerAdapterObserver();
    }

    // 关联ViewPager
    public void setupWithViewPager(ViewPager viewPager) {
        // Detach from the previously linked pager and its adapter before replacing the reference.
        if (this.viewPager != null) {
            this.viewPager.removeOnAdapterChangeListener(onAdapterChangeListener);
            if (this.viewPager.getAdapter() != null) {
                this.viewPager.getAdapter().unregisterDataSetObserver(pagerAdapterObserver);
            }
        }

        this.viewPager = viewPager;

        if (viewPager != null) {
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().registerDataSetObserver(pagerAdapterObserver);
                populateFromPagerAdapter();
            }
            // Registered even when there is no adapter yet, so an adapter set later still gets the
            // data observer attached through AdapterChangeListener.
            viewPager.addOnAdapterChangeListener(onAdapterChangeListener);
            // TabLayout builds its own tabs; the popup is built from the current adapter and
            // rebuilt when the adapter reports a data change.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    // pagerAdapter初始化扩展TabPopupWindow
    private void populateFromPagerAdapter() {
        ArrayList<String> columnNames = new ArrayList<>();
        // String.valueOf turns a null page title into the text "null", so every page gets an
        // entry.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            columnNames.add(String.valueOf(viewPager.getAdapter().getPageTitle(i)));
        }
        // The previous popup instance is not dismissed here. It is only dropped from the field.
        expandedWindow = null;
        expandedWindow = new TabPopupWindow(context, columnNames);
        expandedWindow.setOnTabListener(new TabGroup.OnTabListener() {
            @Override
            public void onTabClick(int position, String text) {
                // Smooth-scrolls to the chosen page. The dismiss that follows fires the dismiss
                // listener set in showLookAsideMoreSelectWindow, which plays the close animation.
                viewPager.setCurrentItem(position, true);
                expandedWindow.dismiss();
            }
        });
    }

    protected void showLookAsideMoreSelectWindow() {
        if (expandedWindow != null) {
            // On API 24 and above, the popup is placed at explicit screen coordinates just below
            // the tab layout. For example, a tab layout at (0, 200) that is 120 pixels tall gives
            // a popup at (0, 320). Both branches preselect the current tab.
            if (Build.VERSION.SDK_INT >= 24) {
                int[] location = new int[2];
                tabLayout.getLocationOnScreen(location);
                expandedWindow.showAtLocation(tabLayout, 0, location[0], location[1] + tabLayout.getHeight(), tabLayout.getSelectedTabPosition());
            } else {
                expandedWindow.showAsDropDown(tabLayout, tabLayout.getSelectedTabPosition());
            }
            // Set on every show. Each call replaces the earlier listener, so only one close
            // animation runs per dismissal.
            expandedWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    expandIv.startAnimation(closeMoreTabAnim);
                }
            });
        }
    }

    /**
     * Full-screen popup holding a TabGroup over a translucent frame. Taps on the frame outside the
     * group dismiss it.
     */
    public class TabPopupWindow extends PopupWindow {
        private TabGroup tabGroup;

        public TabPopupWindow(Context context, List<String> tabs) {
            super(context);
            FrameLayout layout = new FrameLayout(context);
            // -1 is MATCH_PARENT for both width and height.
            layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.black_transparent));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tabGroup = new TabGroup(context);
            tabGroup.addTabs(tabs);
            tabGroup.setClickable(true);
            layout.addView(tabGroup);
            setContentView(layout);
            // Gives the popup a non-null background drawable.
            setBackgroundDrawable(new ColorDrawable());
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable so the popup takes key input, such as back, while it is shown.
            setFocusable(true);
            setOutsideTouchable(false);
            setAnimationStyle(R.anim.top_toolbar_in_anim);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // The plain anchor form delegates with position 0, so the first tab is selected.
            showAsDropDown(anchor, 0);
        }

        public void showAsDropDown(View anchor, int position) {
            // The selection is set before showing, so the popup opens with the current tab already
            // highlighted.
            tabGroup.select(position);
            super.showAsDropDown(anchor);
        }

        public void showAtLocation(View parent, int gravity, int x, int y, int position) {
            tabGroup.select(position);
            super.showAtLocation(parent, gravity, x, y);
        }

        public void setOnTabListener(TabGroup.OnTabListener listener) {
            tabGroup.setOnTabListener(listener);
        }
    }

    private class PagerAdapterObserver extends DataSetObserver {
        PagerAdapterObserver() {
        }

        @Override
        public void onChanged() {
            // Both data changes and invalidation rebuild the popup from the adapter's current
            // count and titles.
            populateFromPagerAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromPagerAdapter();
        }
    }

    private class AdapterChangeListener implements ViewPager.OnAdapterChangeListener {
        AdapterChangeListener() {
        }

        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager,
                                     @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // Reacts only to the currently linked pager. It moves the observer from the old
            // adapter to the new one but does not rebuild the popup itself.
            if (ExpandedTabLayout.this.viewPager == viewPager) {
                if (oldAdapter != null) {
                    oldAdapter.unregisterDataSetObserver(pagerAdapterObserver);
                }
                if (newAdapter != null) {
                    newAdapter.registerDataSetObserver(pagerAdapterObserver);
                }
            }
        }
    }
}
