/*
 * Builds a tabbed news screen: a ViewPager whose pages and tab titles come from tabItemsList,
 * filled by two chained queries. Construction inflates the layout, can push the toolbar below the
 * status bar, links the tab layout to the pager and sends the column query. Its reply, posted to
 * mH, rebuilds the list with one type-0 tab per column and then sends the nav-list query. The
 * nav-list reply appends further tabs and marks the tab at currentSelectedIndex selected. The
 * pager adapter creates each page on demand, as an InnerNewsListView for type-0 tabs and a
 * FocusNewsListView otherwise.
 */
package com.norsavik.android.sfreader.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.focusNews.FocusNewsListView;
import com.norsavik.android.sfreader.ui.focusNews.InnerNewsListView;
import com.norsavik.android.sfreader.widget.ExpandedTabLayout;
import com.quavivex.android.sfreader.data.FocusNewsTabItem;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.GetNewsNavListAction;
import com.brarovan.httpsdk.http.face.norsavik.QryFirstColumnInfosAction;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

public class ZQFocusNewsFragmentView extends FrameLayout {
    /**
     * Tab list read by the pager adapter; both replies change it inside mH.post, so changes happen
     * on the main thread just before notifyDataSetChanged.
     */
    final List<FocusNewsTabItem> tabItemsList = new ArrayList<FocusNewsTabItem>();
    Context mContext;
    ZQFocusNewsPagerAdapter adapter;
    ViewPager mViewPager;
    /**
     * Index of the tab marked selected once the nav list arrives; 0 picks the first tab.
     */
    int currentSelectedIndex = 0;
    private ExpandedTabLayout expandedTabLayout;

    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Message 3 re-sends the column query, which clears and rebuilds the tabs.
            if (3 == what) {
                dispatchQueryIfNeeded();
            }
        }
    };

    private ZQFocusNewsFragmentView(Context c) {
        super(c);
        mContext = c;
        buildLayoutTree(c);
    }

    private void refreshUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static ZQFocusNewsFragmentView newZQFocusNewsFragmentView(Context c) {
        ZQFocusNewsFragmentView rlt = new ZQFocusNewsFragmentView(c);
        return rlt;
    }

    protected void fixToolbar(Toolbar toolbar) {
        // Below KitKat the toolbar keeps its margins; from KitKat on it gets a top margin equal to
        // the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = getStatusBarHeight(mContext);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar
                    .getLayoutParams();
            mlp.setMargins(0, statusHeight, 0, 0);
        }
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the status_bar_height resource id by reflection from the platform's internal
            // dimen class, then converts it to pixels for this context.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(o)
                    .toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    private void buildLayoutTree(Context c) {
        View v = View.inflate(mContext, R.layout.zq_focus_news_layout, null);
        addView(v, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        fixToolbar(toolbar);
        mViewPager = (ViewPager) findViewById(R.id.zqFocusNewsViewPager);
        adapter = new ZQFocusNewsPagerAdapter();
        mViewPager.setAdapter(adapter);
        expandedTabLayout = (ExpandedTabLayout) findViewById(R.id.expanded_tablayout);
        mViewPager.setPageTransformer(true, ZQUtils.getPagerTransformer());
        expandedTabLayout.setupWithViewPager(mViewPager);
        // The first query is sent during construction, so loading starts as soon as the view
        // exists.
        dispatchQueryIfNeeded();
    }

    protected void dispatchQueryIfNeeded() {
		/*关注新闻*/
        ZQThreadDispatcher.dispatch(new QryFirstColumnInfosAction(mContext,
                ActionConstant.phone_number, From_tag_enum.INFORMATION,
                new QryInnerNewsActionListener()));
    }

    protected class QryInnerNewsActionListener extends ActionListenerStub {
        @Override
        public void OK(Object obj) {
            final ArrayList<NewEnterpriseInfo> tempNewEnterpriseList = (ArrayList<NewEnterpriseInfo>) obj;
            mH.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing before rebuilding makes a repeated query replace tabs rather than
                    // stack them; tabs appended from an earlier nav reply are dropped until the
                    // next nav reply arrives.
                    tabItemsList.clear();
                    if (tempNewEnterpriseList != null
                            && !tempNewEnterpriseList.isEmpty()) {
                        for (NewEnterpriseInfo tempNewEnterpriseInfo : tempNewEnterpriseList) {
                            if (tempNewEnterpriseInfo != null) {
                                FocusNewsTabItem tempFocusNewsTabItem = new FocusNewsTabItem();
                                tempFocusNewsTabItem
                                        .setNewsType(0);
                                // The column id becomes a string by concatenation, for example 12
                                // becomes "12"; type 0 routes the page to InnerNewsListView.
                                tempFocusNewsTabItem
                                        .setFocusNewsColumnId(""
                                                + tempNewEnterpriseInfo.columnId);
                                tempFocusNewsTabItem
                                        .setTitle(tempNewEnterpriseInfo.columnName);
                                tabItemsList.add(tempFocusNewsTabItem);
                            }
                        }
                    }

                    refreshUI();
                    // The nav-list query is sent only after the column tabs are in place, so its
                    // tabs are appended after them.
                    ZQThreadDispatcher.dispatch(new GetNewsNavListAction(
                            mContext, new GetNewsNavListActionListener()));
                }
            });
        }

    }

    protected class GetNewsNavListActionListener extends ActionListenerStub {
        @Override
        public void OK(final Object obj) {
            mH.post(new Runnable() {
                @Override
                public void run() {
                    List<FocusNewsTabItem> tempItemsList = (List<FocusNewsTabItem>) obj;
                    if (tempItemsList != null) {
                        tabItemsList.addAll(tempItemsList);
                    }
                    // The bounds check skips selection when no tabs exist, for example when both
                    // replies are empty and the index is 0.
                    if (currentSelectedIndex < tabItemsList.size()) {
                        tabItemsList.get(currentSelectedIndex)
                                .setSelected(true);
                    }
                    refreshUI();
                }
            });
        }

        /**
         * Failures of the nav-list query are ignored, which leaves only the column tabs.
         */
        @Override
        public void ERROR(int resultCode, String message) {
        }

        @Override
        public void HTTPERROR(int statusCode) {
        }
    }

    protected class ZQFocusNewsPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Pages that implement Destroyable are destroyed when they leave the pager;
            // isDestroyed prevents a second destroy, and a DestroyFailedException is swallowed.
            if (object instanceof Destroyable) {
                Destroyable destroyable = (Destroyable) object;
                if (!destroyable.isDestroyed()) {
                    try {
                        destroyable.destroy();
                    } catch (DestroyFailedException e) {
                    }
                }

            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page key is the page view itself, because instantiateItem returns the view.
            return view == object;
        }

        @Override
        public int getCount() {
            return tabItemsList == null ? 0 : tabItemsList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItemsList.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager pViewPager = ((ViewPager) container);

            FocusNewsTabItem tempItem = tabItemsList.get(position);

            View pageView;

            // Type-0 tabs get an InnerNewsListView given an Intent with the column id under both
            // column_id and newId and the title under column_name; other types build a
            // FocusNewsListView from the tab item.
            if (tempItem.getNewsType() == 0) {
                InnerNewsListView temp = InnerNewsListView.newInnerNewsListView(mContext);
                ZQBinder.BinderData binderData = new ZQBinder.BinderData();
                Intent intent = new Intent();
                intent.putExtra("column_id", tempItem.getFocusNewsColumnId());
                intent.putExtra("column_name", tempItem.getTitle());
                intent.putExtra("newId", tempItem.getFocusNewsColumnId());
                binderData.setObject(intent);
                temp.handleInitData(binderData);

                pageView = temp;
            } else {
                pageView = FocusNewsListView.newFocusNewsListView(
                        mContext, tabItemsList.get(position));
            }
            // This addView is paired with removeView in destroyItem, and the returned view is the
            // key that isViewFromObject compares.
            pViewPager.addView(pageView);
            return pageView;
        }
    }

}
