/*
 * Builds the bookstore tab: a toolbar with a search box that widens and narrows as the app bar
 * scrolls, an auto-cycling banner slider, and a swipe-refreshable list of columns and channels fed
 * by several background queries. The first time the tab becomes visible, and on each
 * pull-to-refresh, it dispatches banner, column-shelf and channel queries; the column reply then
 * chains the recommend and classify queries. Every listener posts its UI work through the shared
 * handler. Event 56 starts a version check that can open an update dialog, then a full-screen
 * popup that downloads the APK in an AsyncTask, reports progress back through the handler, and
 * lets the button label decide between cancel and install.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.book.ZQBookSpecialActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.search.SearchActivity;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.city.ZQCityRecommendMoreActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.topic.TopicActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.norsavik.android.sfreader.widget.BannerView;
import com.norsavik.android.sfreader.widget.VersionDialog;
import com.brarovan.httpsdk.bean.ChannelBean;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQCityColumnInfo;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ChannelsAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBookShelfViewAction;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseZoneBannerAction;
import com.brarovan.httpsdk.http.face.norsavik.QryNewVersionAction;
import com.brarovan.httpsdk.http.face.norsavik.QryRecommendBookListAction;
import com.brarovan.httpsdk.http.face.norsavik.QrySecondColumnsListAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import logic.action.AddViewPointAction;
import logic.bean.RecommendBook;
import logic.hzdracom.reader.bean.VersionInfo;
import logic.hzdracom.reader.bean.ZQBannerInfo;
import logic.util.AppConfig;
import logic.util.FileUtil;
import logic.util.NetWorkUtil;
import logic.util.SDcardUtil;
import logic.util.Utils;

import net.cpacm.library.SimpleSliderLayout;
import net.cpacm.library.indicator.ViewpagerIndicator.CirclePageIndicator;
import net.cpacm.library.slider.BaseSliderView;
import net.cpacm.library.slider.OnSliderClickListener;

public class BookstoreFragment extends ViewPagerFragment implements BookstoreAdapter.OnColumnActionListener,
        ChannelAdapter.OnChannelListener {
    private SimpleSliderLayout simpleSliderLayout;
    private BookstoreAdapter bookstoreAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout searchContainer;
    private FrameLayout searchLayout;
    private TextView searchTv;
    /**
     * Measured on the first expand only and zero until then, because after an expand the search
     * box's own measured width is the expanded one.
     */
    private int collapsedSearchWidth;
    /**
     * Re-measured from the container at the start of every expand; the collapse animation reuses
     * the last value.
     */
    private int expandedSearchWidth;
    /**
     * Set when an animation starts, not when it ends, so the offset listener cannot start a second
     * animation while the first is still running.
     */
    private boolean isExpended = false;
    private AppBarLayout appBarLayout;
    private CirclePageIndicator circlePageIndicator;

    /**
     * Update-popup state shared by the dialog callback, the download task and the progress
     * runnables; the progress runnables assume these were set by the force-update click first.
     */
    private PopupWindow mForceUpdatePopWin;
    private ProgressBar mUpdatePopProgress;
    private TextView mUpdatePopProgressText;
    private TextView mUpdatePopCancel;
    /**
     * Stored by the version query reply and read by the download task for the file URL.
     */
    private VersionInfo mVersionInfo;
    /**
     * Target path of the downloaded APK, reused by the install step and by the task's cancel
     * cleanup.
     */
    private String mStrApkFilePath;

    /**
     * Grows with each recommend reply and is only ever added to; the lookup in setViewPointAction
     * tests membership only, so repeated ids after a refresh do not change its result.
     */
    private List<String> recommendBookIds = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment; all network callbacks and
     * download progress post through it to reach the views.
     */
    private Handler handler = new Handler(Looper.myLooper());


    public static BookstoreFragment newInstance() {
        BookstoreFragment fragment = new BookstoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation and initView run once and later
        // calls hand back the same view tree with its listeners and adapter intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bookstore, container, false);
            initView(rootView);
        }
        return rootView;
    }

    /**
     * Wires the views once: slider with indicator, refresh layout, the list and its adapter
     * callbacks, the app bar offset listener that drives the search box animations, and the search
     * click.
     */
    private void initView(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");
        fixToolbar(toolbar);

        simpleSliderLayout = rootView.findViewById(R.id.simple_slider);
        circlePageIndicator = rootView.findViewById(R.id.circle_indicator);
        simpleSliderLayout.setCycling(true);
        simpleSliderLayout.setAutoCycling(true);
        // The indicator follows the slider's pages; initSlider later requests a relayout of it
        // after replacing the pages.
        simpleSliderLayout.setViewPagerIndicator(circlePageIndicator);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bookstoreAdapter = new BookstoreAdapter(getActivity());
        // The fragment itself receives column "more" clicks, book clicks and channel clicks from
        // the adapter.
        bookstoreAdapter.setOnColumnActionListener(this);
        bookstoreAdapter.setOnChannelListener(this);
        recyclerView.setAdapter(bookstoreAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reuses the first-visible path with both flags true, so all three initial
                // queries are dispatched again.
                onFragmentVisible(true, true);
            }
        });

        searchContainer = rootView.findViewById(R.id.search_container);
        searchLayout = rootView.findViewById(R.id.search_layout);
        searchTv = rootView.findViewById(R.id.search_hint);

        appBarLayout = rootView.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapse fraction of the app bar. With a scroll range of 200, an offset of -190
                // gives 0.95 and expands the search box, while -10 gives 0.05 and collapses it;
                // between 0.1 and 0.9 nothing changes, which keeps the box from flickering. A
                // range of 0 with offset 0 gives NaN, and neither branch runs.
                int maxScroll = appBarLayout.getTotalScrollRange();
                float percentage = (float) Math.abs(verticalOffset) / maxScroll;
                if (percentage > 0.9f && !isExpended) {
                    searchExpandAnimation();
                } else if (percentage < 0.1f && isExpended) {
                    searchCollapseAnimation();
                }
                // Pull-to-refresh is allowed only while the app bar is fully open (offset 0), so a
                // downward drag while collapsed scrolls the bar instead of refreshing.
                if (verticalOffset >= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the search-open event before leaving for the search screen.
                AddViewPointAction.start("contentSearchOpen");
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
    }

    /**
     * Animates the search box width from its collapsed width to the container's width over 300 ms,
     * switching the hint text partway through and again at the end.
     */
    public void searchExpandAnimation() {
        expandedSearchWidth = searchContainer.getMeasuredWidth();
        if (collapsedSearchWidth == 0) {
            collapsedSearchWidth = searchLayout.getMeasuredWidth();
        }
        final ViewGroup.LayoutParams layoutParams = searchLayout.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedSearchWidth, expandedSearchWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int w = (int) animation.getAnimatedValue();
                // Integer division switches the hint roughly mid-animation: with an expanded width
                // of 600, any w from 201 to 300 gives 600 / w == 2, while 200 gives 3 and 301
                // gives 1.
                if (expandedSearchWidth / w == 2) {
                    searchTv.setText(R.string.search_hint);
                }
                layoutParams.width = w;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Flagging at start lets the offset listener see the new state at once and allows
                // the collapse branch to fire even if this animation is still running.
                isExpended = true;
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Snaps to the exact final width and text, since the last animated frame or the
                // midpoint frame that sets the hint may not land on those values.
                layoutParams.width = expandedSearchWidth;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
                searchTv.setText(R.string.search_hint);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Reverse of searchExpandAnimation. It can only run after an expand has set isExpended, so
     * both widths have already been measured when it starts.
     */
    public void searchCollapseAnimation() {
        final ViewGroup.LayoutParams layoutParams = searchLayout.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedSearchWidth, collapsedSearchWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int w = (int) animation.getAnimatedValue();
                // Same midpoint test as the expand, reached from the other side as w shrinks
                // toward the collapsed width.
                if (expandedSearchWidth / w == 2) {
                    searchTv.setText(R.string.search_collapse_hint);
                }
                layoutParams.width = w;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared at start so the expand branch can fire again right away if the user
                // scrolls back up.
                isExpended = false;
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Final snap to the stored collapsed width and collapsed hint, matching what the
                // first expand measured.
                layoutParams.width = collapsedSearchWidth;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
                searchTv.setText(R.string.search_collapse_hint);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Only the first visibility, or a pull-to-refresh that passes true twice, dispatches the
     * banner, column-shelf and channel queries; the recommend and classify queries follow from the
     * column reply. Becoming hidden just stops the spinner, and becoming visible again without
     * isFirst does nothing.
     */
    @Override
    protected void onFragmentVisible(boolean isVisible, boolean isFirst) {
        if (isVisible && isFirst) {
            ZQThreadDispatcher.dispatch(new QryEnterpriseZoneBannerAction(getContext(), ActionConstant.phone_number,
                    "-1", From_tag_enum.BANNER, new BannerActionListener()));
            ZQThreadDispatcher.dispatch(new QryBookShelfViewAction(getContext(), ActionConstant.phone_number, 3, 6,
                    From_tag_enum.BOOKREADSHELF, new ColumnActionListener()));
            ZQThreadDispatcher.dispatch(new ChannelsAction(getContext(), new ChannelListener()));
        } else if (!isVisible) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces all slider pages with one BannerView per banner, in list order, loading each image
     * asynchronously.
     */
    private void initSlider(List<ZQBannerInfo> bannerInfo) {
        simpleSliderLayout.removeAllSlider();
        for (int i = 0; i < bannerInfo.size(); i++) {
            final ZQBannerInfo bean = bannerInfo.get(i);
            // The loop index is captured per page so the click handler can tag the source with the
            // banner's position.
            final int index = i;
            BannerView sliderView = new BannerView(getActivity().getApplicationContext(), bean.getType());
            ZQUtils.displayImageAsync(bean.getImgUrl(), sliderView.getImageView(), false);
            simpleSliderLayout.addSlider(sliderView);

            sliderView.setOnSliderClickListener(new OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    handleClickBanner(bean, index);
                }
            });
        }
        // Relayout so the indicator reflects the new page count.
        circlePageIndicator.requestLayout();
    }

    /**
     * Requires a network connection, otherwise it only shows a toast. With a connection it always
     * logs the banner-open event first, then acts on the banner type: 3 opens the first book in
     * its list, 4 opens the special page with the banner content as its web URL, 6 plays its
     * video, 7 opens a topic detail and 8 opens an info page, both keyed by the banner's book id.
     * Any other type opens nothing.
     */
    protected void handleClickBanner(ZQBannerInfo bannerInfo, int index) {
        if (!NetWorkUtil.isNetAvailable(getContext())) {
            Utils.showToast(getContext(), "网络未连接，请检查网络设置！");
        } else {
            // Strips semicolons from the banner tag, then appends the position. For a tag such as
            // "T;" at index 2, this gives "T_2;".
            String from = From_tag_enum.BANNER.getValue().replace(";", "") + "_" + index + ";";
            AddViewPointAction.start("bannerContentOpen_" + bannerInfo.getBannerId());
            if (3 == bannerInfo.getType()) {
                // An empty or missing book list is reported as an off-shelf book rather than
                // opening anything, though the open event has already been logged.
                if (bannerInfo.getBooks() != null && bannerInfo.getBooks().size() > 0) {
                    ZQBookInfo bookInfo = (ZQBookInfo) bannerInfo.getBooks().get(0);
                    ZQUtils.startZQBookInfoActivity(getActivity(), new ZQBinder.BinderData().setString(from).setObject(bookInfo));
                } else {
                    Utils.showToast(getContext(), "该书已下架");
                }
            } else if (4 == bannerInfo.getType()) {
                Intent intent = new Intent(getActivity(), ZQBookSpecialActivity.class);
                intent.putExtra("zq_frompage", from);
                intent.putExtra("zq_column_name", bannerInfo.getBannerName());
                intent.putExtra("zq_web_url", bannerInfo.getContent());
                // Started for a result with request code 12304; this fragment has no result
                // handler of its own.
                startActivityForResult(intent, 12304);
            } else if (6 == bannerInfo.getType()) {
                ZQVideo videoInfo = bannerInfo.getVideo();
                if (videoInfo == null) {
                    Utils.showToast(getContext(), "该视频已下架");
                } else {
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("videoinfo", videoInfo);
                    startActivity(intent);
                }

            } else if (7 == bannerInfo.getType()) {
                // The numeric book id becomes a string by concatenation and is passed as the topic
                // id.
                TopicDetailActivity.start(getActivity(), bannerInfo.getBookId() + "", bannerInfo.getBannerName());
            } else if (8 == bannerInfo.getType()) {
                //走公众消息
                Intent intent = new Intent(getActivity(), ZQEnterpriseInformationInfoActivity.class);
                intent.putExtra("message_id", bannerInfo.getBookId() + "");
                intent.putExtra("message", "forTopic");
                startActivity(intent);
            }
        }
    }

    // 推荐/频道 栏目点击更多
    @Override
    public void onColumnMoreClick(int columnId, long columnSortId, String columnName) {
        // Opens the "more" list for a column. The sort id is narrowed to int, so a long value
        // outside the int range arrives wrapped. The view point is logged after the activity
        // starts.
        Intent i = new Intent(getActivity(), ZQCityRecommendMoreActivity.class);
        i.putExtra("zq_column_id", columnId);
        i.putExtra("zq_sort_id", (int) columnSortId);
        i.putExtra("zq_column_name", columnName);
        startActivity(i);
        AddViewPointAction.start("contentColumnMoreOpen_" + columnId);
    }

    @Override
    public void onBookClick(ZQBookInfo book) {
        ZQBinder.BinderData data = new ZQBinder.BinderData().setString(From_tag_enum.BOOKCITY.getValue()).setObject(book);
        ZQUtils.startZQBookInfoActivity(getActivity(), data);
        setViewPointAction(book.bookId);
    }

    /**
     * Linear scan over every id collected from recommend replies. If "42" was in a recommend
     * reply, clicking book "42" logs recommendContentOpen_42; any other id logs
     * contentColumnContentOpen_. A null stored id throws inside the try, which is caught and
     * printed, and the scan continues.
     */
    private void setViewPointAction(String bookId) {
        boolean isRecommend = false;

        for (int i = 0; i < recommendBookIds.size(); i++) {
            try {
                if (recommendBookIds.get(i).equals(bookId)) {
                    isRecommend = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isRecommend) {
            AddViewPointAction.start("recommendContentOpen_" + bookId);
        } else {
            AddViewPointAction.start("contentColumnContentOpen_" + bookId);
        }
    }

    @Override
    public void gotoChannel(int channelId, String title, ArrayList<ChannelBean> channels) {
        if (channelId == -5) {
            BookShopActivity.start(getActivity(), title);
        } else if (channelId == -6) {
            TopicActivity.start(getActivity(), title);
            AddViewPointAction.start("specialTopicOpen");
        } else if (channels != null && channels.size() > 0) {
            ChannelDetailActivity.start(getContext(), channelId, title, channels);
        } else {
            ChannelSubDetailActivity.start(getContext(), channelId, title);
        }
    }

    @Override
    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        switch (nEvent) {
            case 56:
                handleCheckVersion();
                break;
            default:
                break;
        }
    }

    /**
     * Queries for a new version and, on the handler thread, shows a non-cancelable update dialog
     * only when the reply is non-null, flags a new version, and carries a version code above the
     * installed one. The download task later reads mVersionInfo, which is set here before anything
     * is posted.
     */
    protected void handleCheckVersion() {
        final Context context = getActivity();
        ZQThreadDispatcher.dispatch(new QryNewVersionAction(context, "", new ActionListenerStub() {
            @Override
            public void OK(Object o) {
                mVersionInfo = (VersionInfo) o;
                final VersionInfo versionInfo = (VersionInfo) o;
                handler.post(new Runnable() {
                    public void run() {
                        // A null reply or an up-to-date version shows nothing at all.
                        if (versionInfo != null) {
                            //如果当前版本小于更新版本,可以升级,提示信息
                            if (AppConfig.getCurApkVersion() < versionInfo.versionCode2 && versionInfo.hasNewVersion) {
                                ZQUtils.setNewVersionCome();
                                VersionDialog versionDialog = new VersionDialog(context);
                                versionDialog.setVersionInfo(versionInfo);
                                versionDialog.setCancelable(false);
                                versionDialog.SetForceUpdateClick(new VersionDialog.ForceUpdateClickListener() {
                                    @Override
                                    public void ForceUpdateClick(final String FilePath) {
                                        // The path chosen by the dialog becomes the download
                                        // target and, later, the install source.
                                        mStrApkFilePath = FilePath;
                                        mForceUpdatePopWin = new PopupWindow(context);
                                        final PopupWindow popup = mForceUpdatePopWin;
                                        //设置点击popupWindow外触摸事件
                                        popup.setTouchInterceptor(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                // Swallows touches outside the popup, so it cannot
                                                // be dismissed by tapping around it;
                                                // updateDownloadProgress enables outside touches
                                                // only once the download completes.
                                                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });
                                        //获取布局
                                        View UpdateVersionView = View.inflate(context, R.layout.update_version_popwindow, null);
                                        popup.setContentView(UpdateVersionView);

                                        // 取消下载监听事件
                                        mUpdatePopCancel = (TextView) UpdateVersionView.findViewById(R.id.update_version_text_cancel);
                                        mUpdatePopCancel.setSelected(false);

                                        //更新下载进度条
                                        mUpdatePopProgress = (ProgressBar) UpdateVersionView.findViewById(R.id.update_version_pop_progressbar);
                                        mUpdatePopProgress.setMax(100);

                                        mUpdatePopProgressText = (TextView) UpdateVersionView.findViewById(R.id.update_version_text_progress);

                                        // A full-screen, transparent-backed popup that acts as a
                                        // modal overlay over the whole fragment.
                                        popup.setWidth(ZQUtils.getScreenWidth());
                                        popup.setHeight(ZQUtils.getScreenHeight());
                                        popup.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

                                        //设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
                                        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

                                        //标记升级没有完成
                                        SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id)
                                                .setUpdateVersionDownLoadComplete(false);
                                        // The completion flag is cleared before the download
                                        // starts, so an interrupted or failed download stays
                                        // marked incomplete; downLoadApk sets it back to true only
                                        // after the whole stream is written.
                                        final ZQForceUpdateTask UpdateTask = new ZQForceUpdateTask();
                                        UpdateTask.execute(FilePath);
                                        mUpdatePopCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // The button's current label selects the action.
                                                // updateDownloadProgress rewrites it to "下载失败" on
                                                // failure or "升级" on completion, while any other
                                                // label does nothing.
                                                String Value = ((TextView) v).getText().toString();
                                                if (("下载失败".equals(Value)) || ("取消".equals(Value))) {
                                                    mForceUpdatePopWin.dismiss();
                                                    //取消异步下载任务
                                                    UpdateTask.cancel(true);

                                                    // Removes the partial file, with a name built from
                                                    // the home path, the channel type and the new
                                                    // version code.
                                                    FileUtil.delFile(SDcardUtil.getHomePath(context) +
                                                            File.separator + AppConfig.getKeyChannelType() +
                                                            versionInfo.versionCode2 + ".apk");

                                                } else if ("升级".equals(Value)) {
                                                    popup.dismiss();
                                                    // Installs from the path captured by the
                                                    // force-update click.
                                                    forceSetupApp(mStrApkFilePath);
                                                }

                                            }
                                        });
                                    }
                                });
                                versionDialog.show();
                            }
                        }
                    }
                });

            }
        }));
    }

    /**
     * Runs on the task's background thread. It streams the URL to the file in 50 KB chunks and
     * posts percentages, where -1 means failure. Progress is capped at 99 until the stream ends,
     * so 100 is only ever sent after the full download. Both streams are closed in finally, and
     * close errors are ignored.
     */
    protected void downLoadApk(String strUrl, String pathwithName) {
        URL url;
        byte[] buf;
        int n;
        int numread;
        InputStream is = null;
        FileOutputStream ouputStream = null;

        try {
            buf = new byte[50 * 1024];
            url = new URL(strUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            ouputStream = new FileOutputStream(new File(pathwithName));

            // Can be -1 when the server sends no length; then no intermediate progress is posted,
            // only the final 100.
            int totalNum = conn.getContentLength();
            numread = 0;
            while ((n = is.read(buf)) > 0) {
                numread += n;
                ouputStream.write(buf, 0, n);
                if (totalNum > 0) {
                    // The 100L forces long arithmetic: 30,000,000 bytes times 100 would overflow
                    // an int. With a total of 2,000,000 and 1,500,000 read, this gives 75; if more
                    // arrives than the declared length, it stays at 99.
                    int progress = (int) Math.min(numread * 100L / totalNum, 99L);
                    updateDownloadProgress(progress);
                }
            }
            updateDownloadProgress(100);
            //标记下载完成
            SESharedPerferencesUtil.getInstance(getActivity(), ActionConstant.user_id)
                    .setUpdateVersionDownLoadComplete(true);
        } catch (Exception e) {
            // Any failure, from a bad URL to a write error, is reported as -1, which turns the
            // popup button into the failure label.
            updateDownloadProgress(-1);
        } finally {
            if (ouputStream != null) {
                try {
                    ouputStream.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Posts every update through the handler, so the popup widgets are changed on the handler's
     * looper and not on the download thread. -1 shows the failure label, 0 to 99 show the
     * percentage, and 100 switches to the install state.
     */
    private void updateDownloadProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mUpdatePopProgress.setProgress(progress);
                //下载失败
                if (-1 == progress) {
                    mUpdatePopCancel.setText("下载失败");
                }
                // 如果进度小于100则显示下载百分比
                else if (100 > progress) {
                    mUpdatePopProgressText.setText("已下载(" + progress + "%)");
                } else {
                    //下载完成后显示“升级”按钮
                    mUpdatePopCancel.setText("升级");
                    // Marks the button as selected and lets outside touches reach the popup, now
                    // that the download is finished.
                    mUpdatePopCancel.setSelected(true);
                    mUpdatePopProgress.setProgress(100);
                    mUpdatePopProgressText.setText("下载完成");
                    mForceUpdatePopWin.setOutsideTouchable(true);
                }
            }
        });
    }

    //强制升级
    protected void forceSetupApp(String filepath) {
        // Launches the system installer with a file URI only when a path is known, then dispatches
        // popup event 18 whether or not an install was started.
        Context context = getActivity();
        // 调用本机自带的应用来安装刚下载的文件
        if (!TextUtils.isEmpty(filepath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(filepath)),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

        ZQBinder.dispatchPopEvent(context, 18, null, 0L);
    }

    //强制升级异步任务
    protected class ZQForceUpdateTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Downloads the file URL from the stored version info to the path given at execute. If no
         * version info is stored it does nothing, and it always returns null.
         */
        @Override
        protected Integer doInBackground(String... params) {
            if (mVersionInfo != null) {
                downLoadApk(mVersionInfo.fileUrl, params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
        }

        @Override
        protected void onCancelled() {
            // Runs after cancel(true), once doInBackground returns, in place of onPostExecute, and
            // deletes the download target.
            new File(mStrApkFilePath).delete();
            super.onCancelled();
        }
    }

    /**
     * Adds the classify column to the adapter on the handler thread. Either kind of error only
     * stops the refresh spinner.
     */
    class BookstoreClassifyQueryListener extends ActionListenerStub {

        @Override
        public void OK(Object object) {
            // Unchecked cast, so the reply must be a list of ZQClassifyInfo or the adapter will
            // fail later.
            final ArrayList<ZQClassifyInfo> obj = (ArrayList<ZQClassifyInfo>) object;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bookstoreAdapter.addClassifyColumn(obj);
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }

        @Override
        public void HTTPERROR(int statusCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Overrides only the success path, passing a non-null channel list to the adapter on the
     * handler thread; a null reply is ignored.
     */
    class ChannelListener extends ActionListenerStub {

        @Override
        public void OK(Object obj) {
            if (obj != null) {
                final List<ChannelBean> channels = (List<ChannelBean>) obj;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bookstoreAdapter.setChannelData(channels);
                    }
                });
            }
        }
    }

    //推荐栏目
    class RecommendActionListener extends ActionListenerStub {

        /**
         * Wraps the recommended books into a column with id -1 and a fixed title, records each
         * book id for setViewPointAction, and ends the refresh. A null list does neither, so the
         * spinner keeps going; errors stop it.
         */
        @Override
        public void OK(Object obj) {
            final List<RecommendBook> books = (List<RecommendBook>) obj;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (books != null) {
                        ZQCityColumnInfo zqCityColumnInfo = new ZQCityColumnInfo();
                        zqCityColumnInfo.columnId = -1;
                        zqCityColumnInfo.columnName = "精品推荐";
                        ArrayList<ZQBookInfo> list = new ArrayList<ZQBookInfo>();
                        for (RecommendBook book : books) {
                            // Each book is converted before its id is recorded, so both the list
                            // and the id set follow reply order.
                            list.add(book.parseZQBook());
                            try {
                                recommendBookIds.add(book.bookId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        zqCityColumnInfo.bookInfos = list;
                        bookstoreAdapter.addRecommendColumn(zqCityColumnInfo);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }

        @Override
        public void HTTPERROR(int statusCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    //频道书架
    class ColumnActionListener extends ActionListenerStub {
        /**
         * On the handler thread it replaces the adapter's columns when the reply is non-null, then
         * dispatches the recommend and classify queries. These follow-ups therefore start only
         * after the shelf reply, even when that reply is null. Errors stop the spinner and show a
         * network toast without starting them.
         */
        @Override
        public void OK(final Object o) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (o != null) {
                        final ArrayList<ZQCityColumnInfo> columns = (ArrayList<ZQCityColumnInfo>) o;
                        bookstoreAdapter.setColumns(columns);
                    }
                    // Uses the application context so the query does not hold on to the activity.
                    ZQThreadDispatcher.dispatch(new QryRecommendBookListAction(
                            getContext().getApplicationContext(), ActionConstant.phone_number,
                            0, 0, 0L, new RecommendActionListener()));
                    ZQThreadDispatcher.dispatch(new QrySecondColumnsListAction(getContext(),
                            ActionConstant.phone_number, new BookstoreClassifyQueryListener()));
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(R.string.network_error);
                }
            });

        }

        @Override
        public void HTTPERROR(int statusCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(R.string.network_error);
                }
            });
        }
    }

    /**
     * Overrides only the success path and rebuilds the slider on the handler thread from the
     * banner list it receives.
     */
    class BannerActionListener extends ActionListenerStub {
        @Override
        public void OK(Object o) {
            final ArrayList<ZQBannerInfo> r = (ArrayList<ZQBannerInfo>) o;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initSlider(r);
                }
            });
        }
    }

}
