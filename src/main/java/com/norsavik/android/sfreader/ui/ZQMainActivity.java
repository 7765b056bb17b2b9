/*
 * Hosts the app's five-tab home screen: a ViewPager kept in step with a bottom navigation bar in
 * both directions. It also acts as the central router for numbered pop events, each of which opens
 * a screen, retries a login, refreshes a badge or closes the activity. Start-up runs
 * handleInitData inside onCreate, which registers broadcast receivers, starts the background
 * service, uploads pending reading records and pulls the server's list, schedules recurring
 * events, and logs in to the NIM messaging SDK with retries. Network callbacks go back to the main
 * thread through mH, getUIHandler or runOnUiThread before they touch views. The receivers, the
 * play listener and the track DAO connection acquired during start-up are released in onDestroy.
 */
package com.norsavik.android.sfreader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.cpacm.FloatingMusicMenu;
import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.Manifest;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.account.ZQAboutActivity;
import com.norsavik.android.sfreader.account.ZQPushSetActivity;
import com.norsavik.android.sfreader.account.ZQQrcodeActivity;
import com.norsavik.android.sfreader.account.ZQUserExperienceActivity;
import com.norsavik.android.sfreader.account.ZQUserSignActivity;
import com.norsavik.android.sfreader.account.ZQUserTaskActivity;
import com.norsavik.android.sfreader.account.message.ZQUserMessageActivity;
import com.norsavik.android.sfreader.account.userinfo.ZQUserInfoActivity;
import com.norsavik.android.sfreader.activity.MyNoteListActivity;
import com.norsavik.android.sfreader.activity.ZQCloudReadActivity;
import com.norsavik.android.sfreader.activity.ZQWifiTransferActivity;
import com.norsavik.android.sfreader.book.ZQBookSpecialActivity;
import com.norsavik.android.sfreader.dialog.RestoreNetworkDialog;
import com.norsavik.android.sfreader.dialog.SignInPopupWindow;
import com.norsavik.android.sfreader.dialog.SingleSignOnDialog;
import com.norsavik.android.sfreader.info.ZQNewsInfoActivity;
import com.norsavik.android.sfreader.info.ZQSystemNoticeActivity;
import com.norsavik.android.sfreader.launcher.ShortcutBadger;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQReaderTrackDao;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimPreferences;
import com.norsavik.android.sfreader.nim.utils.ZQNimTeamCreateHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.play.PlayManager;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.service.KernelService;
import com.norsavik.android.sfreader.ui.city.ZQCityRecommendMoreActivity;
import com.norsavik.android.sfreader.ui.club.ZQClubInformationMoreActivity;
import com.norsavik.android.sfreader.ui.club.ZQClubMagazineMoreActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.profile.ReadFootPrintActivity;
import com.norsavik.android.sfreader.ui.shelf.ShelfFragment;
import com.norsavik.android.sfreader.ui.shelf.ZQEyeProtectDialog;
import com.norsavik.android.sfreader.ui.shelf.ZQShelfPopWindow;
import com.norsavik.android.sfreader.utils.DateUtils;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.norsavik.android.sfreader.widget.TagImageView;
import com.quavivex.android.sfreader.cache.DataCache;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.quavivex.android.sfreader.util.QASNetStat;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.team.helper.TeamHelper;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brarovan.httpsdk.bean.CloudReadFile;
import com.brarovan.httpsdk.bean.UserIntegrationInfo;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.ZQQueryWhetherHasNewMsgAction;
import com.brarovan.httpsdk.http.face.norsavik.AddReadBookAction;
import com.brarovan.httpsdk.http.face.norsavik.DelReadBookAction;
import com.brarovan.httpsdk.http.face.norsavik.QryReadBookListAction;
import com.brarovan.httpsdk.http.face.norsavik.QryUnReadTotalAction;
import com.brarovan.httpsdk.http.face.drm.DrmAuthenticateAction;
import com.brarovan.httpsdk.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logic.action.AddReadTimeAction;
import logic.action.AddViewPointAction;
import logic.bean.ReadBook;
import logic.dao.external.BookMarks_Dao;
import logic.util.AppConfig;
import logic.util.FileUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tab listener so that a tapped tab moves the pager, and the play listener so that
 * the floating music menu follows playback. The inner listener and receiver classes use the outer
 * fields directly, so mBookMarksDb and mPrefs must be assigned during start-up before any of them
 * runs.
 */
public class ZQMainActivity extends BaseBusinessActivity implements BottomNavigationBar.OnTabSelectedListener, PlayManager.OnPlayListener {

    /**
     * Reading-record DAO for the signed-in user. It is created in mInitRunnable just before
     * handleInitData, because the sync that method starts reads from it straight away.
     */
    BookMarks_Dao mBookMarksDb;
    /**
     * Created on first use by ZQLoginReceiver and then reused. Repeated broadcasts only update its
     * login time and never stack a second dialog.
     */
    SingleSignOnDialog mSingleSignOnDialog;
    /**
     * Created on first use by ZQNetWorkReceiver and reused. It is shown again only after it has
     * been closed.
     */
    RestoreNetworkDialog mRestoreNetwordDialog;

    /**
     * These receivers are created and registered in initSomeReceiver, and each one is unregistered
     * in onDestroy.
     */
    ZQLoginReceiver mLoginReceiver;
    ZQUserSyncReceiver mUserSyncReceiver;
    ZQSystemSyncReceiver mSystemSyncReceiver;

    /**
     * Kept so that onBackPressed can dismiss the daily sign-in popup before the exit check. It
     * stays null on days when the popup was not opened.
     */
    private SignInPopupWindow signInPopupWindow;

    ZQNetWorkReceiver mNetworkReceiver;
    ZQApkUpdateReceiver mApkUpdateReceiver;

    /**
     * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
     * current time minus this value is far above 3000 on the first press, so that press shows the
     * toast.
     */
    long mThePointWhenTapBack = 0l;
    Context mContext;
    /**
     * Preferences scoped to ActionConstant.user_id. Assigned in handleInitData.
     */
    SESharedPerferencesUtil mPrefs;
    /**
     * Exit hint shown on the first back press. It is built once in handleInitData with the app
     * name inserted.
     */
    String mToastStringWhenTapBack;

    private ViewPager viewPager;
    private MainFragmentAdapter mainFragmentAdapter;
    private BottomNavigationBar bottomNavigationBar;
    private TagImageView tag;
    private TagImageView nimTag;

    /**
     * Pager positions of the messaging and profile tabs. They match the order in which
     * initBottomNavi adds items: 0 shelf, 1 news, 2 bookstore, 3 communication, 4 profile.
     * Selecting either page hides its badge.
     */
    private int NIM_MESSAGE = 3;
    private int USER_CENTER = 4;
    /**
     * Floating music menu. onPlayStateChanged shows it only while something is playing.
     */
    private FloatingMusicMenu fmm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_main);

        // Registers this activity with ZQUtils and initialises the read-time and view-point
        // actions before any records are queued. The track DAO connection opened here is closed in
        // onDestroy.
        ZQUtils.setMainActivity(this);
        AddReadTimeAction.init(this);
        AddViewPointAction.init(this);
        ZQReaderTrackDao.getInstance(this).openConnection();

        // The pager and its adapter must exist before initBottomNavi runs, because that method
        // attaches a page listener to the pager and selects page 2 on it.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainFragmentAdapter);
        viewPager.setPageTransformer(true, ZQUtils.getPagerTransformer());

        initBottomNavi();
        // Called on the main thread, runOnUiThread runs the runnable at once, so handleInitData
        // completes inside onCreate, before tag and nimTag below are looked up. The badge updates
        // it starts are posted to the main looper, so they run after onCreate returns and find
        // both views set.
        runOnUiThread(mInitRunnable);

        tag = (TagImageView) findViewById(R.id.zqAccountUserTag);
        nimTag = (TagImageView) findViewById(R.id.zqNimMsgTag);

        fmm = (FloatingMusicMenu) findViewById(R.id.fmm);
    }

    /**
     * Builds five tabs whose indices equal the pager page indices, then links the two directions.
     * A tab tap moves the pager through onTabSelected, and a page swipe selects the tab through
     * the listener below.
     */
    private void initBottomNavi() {
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);

        BottomNavigationItem shelf = new BottomNavigationItem(R.drawable.navigate_shelf_focus, R.string.shelf);
        shelf.setInactiveIconResource(R.drawable.navigate_shelf_normal);
        shelf.setInActiveColor(R.color.black_alpha_more);
        bottomNavigationBar.addItem(shelf);

        BottomNavigationItem news = new BottomNavigationItem(R.drawable.navigate_news_focus, R.string.news);
        news.setInactiveIconResource(R.drawable.navigate_news_normal);
        news.setInActiveColor(R.color.black_alpha_more);
        bottomNavigationBar.addItem(news);

        BottomNavigationItem city = new BottomNavigationItem(R.drawable.navigate_city_focus, R.string.bookstore);
        city.setInactiveIconResource(R.drawable.navigate_city_normal);
        city.setInActiveColor(R.color.black_alpha_more);
        bottomNavigationBar.addItem(city);

        BottomNavigationItem club = new BottomNavigationItem(R.drawable.navigate_nim_focus, R.string.communication);
        club.setInactiveIconResource(R.drawable.navigate_nim_normal);
        club.setInActiveColor(R.color.black_alpha_more);
        bottomNavigationBar.addItem(club);

        BottomNavigationItem profile = new BottomNavigationItem(R.drawable.navigate_profile_focus, R.string.profile);
        profile.setInactiveIconResource(R.drawable.navigate_profile_normal);
        profile.setInActiveColor(R.color.black_alpha_more);
        bottomNavigationBar.addItem(profile);

        // Colours are passed as resource ids. All items and settings are in place before
        // initialise(), which builds the bar from them.
        bottomNavigationBar.setActiveColor(R.color.black_normal)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar.setAutoHideEnabled(false);
        bottomNavigationBar.initialise();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step when the user swipes between pages.
                bottomNavigationBar.selectTab(position);
                // Opening the profile page hides the account badge set by initTagData. Opening the
                // messaging page hides the NIM unread badge set by updateNimTag. Neither badge
                // returns until its method runs again.
                if (position == USER_CENTER) {
                    tag.setVisibility(View.GONE);
                } else if (position == NIM_MESSAGE) {
                    nimTag.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the bookstore page, index 2. It matches neither badge branch, so the listener
        // touches neither tag, even though tag and nimTag are only assigned later in onCreate.
        viewPager.setCurrentItem(2, true);
    }

    /**
     * Lets the page fill the space the bar used by setting the pager's bottom margin to 0. The
     * cast requires the pager's parent to be a CoordinatorLayout.
     */
    public void hideBottomNavigationBar() {
        bottomNavigationBar.setVisibility(View.GONE);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.bottomMargin = 0;

        viewPager.setLayoutParams(layoutParams);
    }

    public void showBottomNavigationBar() {
        bottomNavigationBar.setVisibility(View.VISIBLE);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        // Restores room for the bar using its measured height, which is 0 if the bar has not been
        // measured yet.
        layoutParams.bottomMargin = bottomNavigationBar.getMeasuredHeight();

        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Logs in to the NIM server with the account and token held in ActionConstant. Each callback
     * posts its work through mH so that it runs on the main thread.
     */
    protected void tryToLoginNimServer() {
        final Context c = mContext;
        LoginInfo info = new LoginInfo(ActionConstant.nim_accid, ActionConstant.nim_token);
        AbortableFuture<LoginInfo> request = NIMClient.getService(AuthService.class).login(info);
        request.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // Records the logged-in state and saves the account, key team and token
                        // before enabling notifications and building the caches, so later reads
                        // from ZQNimUtils and ZQNimPreferences see the new session.
                        ZQNimUtils.setLoginStatus();

                        ZQNimUtils.setAccount(ActionConstant.nim_accid);
                        ZQNimUtils.setKeyTeam(ActionConstant.nim_key_team);
                        ZQNimPreferences.saveUserToken(ActionConstant.nim_token);
                        ZQNimPreferences.saveUserAccount(ActionConstant.nim_accid);

                        NIMClient.toggleNotification(true);
                        DataCacheManager.buildDataCacheAsync();
                        TeamDataCache.getInstance().fetchTeamMemberList(ZQNimUtils.getKeyTeam(), null);

                        // Replays the activity's launch intent as event 2 with no delay, so a
                        // message notification that started the app opens its chat once login has
                        // succeeded.
                        ZQBinder.dispatchPopEvent(c, 2, new ZQBinder.BinderData().setObject(ZQMainActivity.this.getIntent()), 0);
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // handlePopEvent's branch 3 calls this method again, so a failed login
                        // keeps being retried at 5 * 1000 = 5000 ms intervals.
                        ZQBinder.dispatchPopEvent(c, 3, null, 5 * 1000);
                    }
                });
            }

            @Override
            public void onException(Throwable exception) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // An exception is handled the same way as a failure code: retry after 5000
                        // ms.
                        ZQBinder.dispatchPopEvent(c, 3, null, 5 * 1000);
                    }
                });
            }
        });
    }

    @Override
    public void onTabSelected(int position) {
        // Animates the pager to the tapped tab. The page listener then hides that page's badge if
        // it is one of the two badge pages.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Runs once, from mInitRunnable during onCreate. Receivers are registered before the service
     * starts and the sync begins, so data-change broadcasts sent after that point reach them.
     */
    protected void handleInitData() {

        initSomeReceiver();
        startMessageService();

        trySyncDataFromServer();

        Resources r = getResources();
        mPrefs = SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id);
        // Builds the exit toast text by inserting the app name into the click_back_again format
        // string.
        mToastStringWhenTapBack = r.getString(R.string.click_back_again, r.getString(R.string.app_name));

        // Schedules the start-up events. Event 4224 starts the badge polling loop after 1000 ms.
        // Event 0 replays the launch intent after 1000 ms for notification and QR code routing.
        // Push event 56 follows after 500 ms. Event 1 starts the periodic System.gc() cycle of 5 *
        // 60000 = 300000 ms.
        ZQBinder.dispatchPopEvent(this, 4224, null, 1000);
        ZQBinder.dispatchPopEvent(this, 0, new ZQBinder.BinderData().setObject(getIntent()), 1000);
        ZQBinder.dispatchPushEvent(this, 56, null, 500);
        ZQBinder.dispatchPopEvent(this, 1, null, 5 * 60000);

        // DRM registration runs only while no code is stored. The OK callback caches the returned
        // code in DataCache and saves it to preferences, so later launches skip the request. A
        // failed request leaves the stored value empty, so the next launch asks again.
        if (Utils.isEmpty(mPrefs.getDRM_Authenticate())) {
            ZQThreadDispatcher.dispatch(new DrmAuthenticateAction(this, "http://203.0.113.10:80/ReadPlatform_Drm/authenticate",
                    new ActionListenerStub() {
                        @Override
                        public void OK(Object obj) {
                            String regcode = (String) obj;
                            DataCache.getInstance().setRegCode(regcode);
                            mPrefs.setDRMAuthenticate(regcode);
                        }
                    }));
        }

        // The popup requires both the sign-in support flag, read from the preferences of user 0,
        // and the current user's own auto-pop setting.
        if (SESharedPerferencesUtil.getInstance(mContext, 0L).getIsSupportSignin()
                && SESharedPerferencesUtil.getInstance(mContext, ActionConstant.user_id).getAutoPopSignin()) {
            //每日自动弹出签到页面
            long lastTime = SESharedPerferencesUtil.getInstance(mContext, ActionConstant.user_id).getSignInTime();
            // The full-screen popup, anchored on the pager, opens only when the last recorded
            // sign-in time falls on a day other than today.
            if (!DateUtils.isToday(lastTime)) {
                signInPopupWindow = new SignInPopupWindow(this);
                signInPopupWindow.showFullScreen(viewPager);
            }
        }

        // NIM login and the account-badge query start last, and both finish asynchronously.
        tryToLoginNimServer();

        initTagData();

    }

    /**
     * Asks the server whether system or enterprise messages are waiting, and shows the profile-tab
     * badge when either field is "y" in any letter case. For example,
     * {"systemMsg":"N","enterpriseMsg":"y"} shows it. This method only ever makes the badge
     * visible; opening the profile page hides it.
     */
    private void initTagData() {
        ZQThreadDispatcher.dispatch(new ZQQueryWhetherHasNewMsgAction(mContext, new ActionListenerStub() {
            @Override
            public void OK(Object o) {
                final JSONObject json = (JSONObject) o;
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing field makes getString throw JSONException. The exception is
                        // swallowed and the badge is left as it was.
                        try {
                            String systemMsg = json.getString("systemMsg");
                            String enterpriseMsg = json.getString("enterpriseMsg");
                            if (systemMsg.compareToIgnoreCase("y") == 0 || enterpriseMsg.compareToIgnoreCase("y") == 0) {
                                tag.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // 暂时不提示
                        }
                    }
                });
            }
        }));
        mH.sendEmptyMessage(0);
    }

    protected void startMessageService() {
        // Passes the platform's boot-completed action string as an ordinary extra under the key
        // ".service.ui.action.". No boot broadcast is involved.
        Intent serviceIntent = new Intent(this, KernelService.class);
        serviceIntent.putExtra(".service.ui.action.", Intent.ACTION_BOOT_COMPLETED);
        startService(serviceIntent);
    }

    /**
     * Registers five receivers and the play listener. onDestroy unregisters each of them, so
     * anything registered here must also be removed there.
     */
    protected void initSomeReceiver() {
        mLoginReceiver = new ZQLoginReceiver();
        registerReceiver(mLoginReceiver, new IntentFilter("zqsw_exception_login_string"));

        mUserSyncReceiver = new ZQUserSyncReceiver();
        // ZQUserSyncReceiver and ZQSystemSyncReceiver listen to the same action, so both receive
        // every such broadcast. They act on different flag values: 1 and 3 for user records, 4 for
        // system records.
        registerReceiver(mUserSyncReceiver, new IntentFilter("com.sfread.android.datachange"));

        mSystemSyncReceiver = new ZQSystemSyncReceiver();
        registerReceiver(mSystemSyncReceiver, new IntentFilter("com.sfread.android.datachange"));

        mNetworkReceiver = new ZQNetWorkReceiver();
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mApkUpdateReceiver = new ZQApkUpdateReceiver();
        // Only senders holding the app's signature permission can hand it a package to install.
        registerReceiver(mApkUpdateReceiver, new IntentFilter("android.intent.action.updateapk"), Manifest.permission.RECEIVE_MSG, null);

        // Adds this activity as a play listener so the floating menu follows playback. The
        // listener is removed in onDestroy.
        PlayManager.getInstance(this).addListener(this);
    }

    /**
     * A new intent reaching the running activity is routed like the launch intent. Event 2 handles
     * NIM message notifications at once, and event 0 handles the other notification and QR code
     * cases after 1000 ms.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ZQBinder.dispatchPopEvent(this, 2, new ZQBinder.BinderData().setObject(intent), 0);
        ZQBinder.dispatchPopEvent(this, 0, new ZQBinder.BinderData().setObject(intent), 1000);
    }

    /**
     * Public entry point for push events. handlePopEvent also calls it directly for event 60, with
     * null data.
     */
    public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
        mainFragmentAdapter.handleEvent(nEvent, data);
    }

    /**
     * Opens the reader for a book notification using the bookName, bookContentId and
     * bookContentType extras. The same three values are copied into a ZQBookInfo passed alongside,
     * with an empty string and false for the remaining reader arguments.
     */
    protected void handle_from_noti_d(Intent intent) {
        Bundle bundle = intent.getExtras();
        String contentName = bundle.getString("bookName");
        String contentId = bundle.getString("bookContentId");
        String contentType = bundle.getString("bookContentType");

        ZQBookInfo info = new ZQBookInfo();
        info.bookId = contentId;
        info.name = contentName;
        info.type = contentType;
        BaseReaderActivity.openReader(this, contentId, contentName, contentType, "", false, info);
    }

    /**
     * Branches on the event code through one if-else chain, and codes not listed are ignored. data
     * may be null for codes that do not read it, such as 1 and 3.
     */
    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {

        // Event 0 routes an entry intent. A book notification takes priority over a generic
        // notification, which takes priority over a pending QR code book. A null intent does
        // nothing.
        if (0 == nEvent) {
            Intent intent = (Intent) data.getObject();
            if (null != intent) {
                boolean b_from_noti_n = intent.getBooleanExtra("zq_from_noti_n", false);
                boolean b_from_noti_d = intent.getBooleanExtra("zq_from_noti_d", false);
                if (b_from_noti_d) {
                    handle_from_noti_d(intent);
                } else if (b_from_noti_n) {
                    // Generic notifications carry the activity to open as a nested parcelable
                    // intent. If it is absent, nothing starts.
                    Intent _intent = (Intent) intent.getParcelableExtra("zq_intent_noti");
                    if (null != _intent) {
                        startActivity(_intent);
                    }
                } else if (null != ZQUtils.getQrcodeBookInfo()) {
                    ZQBinder.BinderData d = new ZQBinder.BinderData();
                    d.setString("");
                    d.setObject(ZQUtils.getQrcodeBookInfo());
                    ZQUtils.startZQBookInfoActivity(this, d);
                    // The QR code book info is cleared after use, so the same result opens the
                    // book page only once.
                    ZQUtils.setQrcodeBookInfo(null);
                }
            }
        } else if (1 == nEvent) {
            // Requests garbage collection and queues event 1 again with 300000 ms. The single
            // dispatch in handleInitData therefore becomes a recurring five-minute cycle.
            System.gc();
            ZQBinder.dispatchPopEvent(this, 1, null, 5 * 60000);
        } else if (2 == nEvent) {
            Intent intent = (Intent) data.getObject();
            // Only intents from NIM message notifications carry this extra. Push event 10 with
            // value 4 is sent before the list is checked. A null or empty list stops there;
            // otherwise the first message decides whether a one-to-one chat or a team chat opens.
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                ZQBinder.dispatchPushEvent(this, 10, new ZQBinder.BinderData().setInt(4), 100);

                ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if ((messages == null) || (1 > messages.size())) {
                    return;
                }
                IMMessage message = messages.get(0);
                if (SessionTypeEnum.P2P == message.getSessionType()) {
                    ZQNimSessionHelper.startP2PSession(this, message.getSessionId());
                } else if (SessionTypeEnum.Team == message.getSessionType()) {
                    ZQNimSessionHelper.startTeamSession(this, message.getSessionId());
                }
            }
        } else if (3 == nEvent) {
            // Retry target for the failure and exception paths in tryToLoginNimServer.
            tryToLoginNimServer();
        } else if (18 == nEvent) {
            finish();
        } else if (12 == nEvent) {
            Intent intent = new Intent(this, ZQLoginActivity.class);
            startActivity(intent);
        } else if (20 == nEvent) {
            Intent intent = new Intent(this, ZQNewsInfoActivity.class);
            intent.putExtra("zq_web_url", data.getString());
            startActivity(intent);
        } else if (22 == nEvent) {
            ;
        } else if (23 == nEvent) {
            Intent intent = new Intent(this, ZQUserInfoActivity.class);
            // The request codes used in this method are 12305 here, then 12301, 12306, 12303,
            // 12304, 12311, 12310, 12298 and 12312. They come back through onActivityResult, which
            // forwards each one as a push event.
            startActivityForResult(intent, 12305);
        } else if (37 == nEvent) {
            Intent intent = new Intent(this, ZQUserExperienceActivity.class);
            startActivity(intent);
        } else if (30 == nEvent) {
            Intent intent = new Intent(this, ZQPushSetActivity.class);
            startActivity(intent);
        } else if (32 == nEvent) {
            Intent intent = new Intent(this, ZQAboutActivity.class);
            startActivity(intent);
        } else if (26 == nEvent) {
            // The shelf popup is closed before the next screen or dialog opens, here and for event
            // 27.
            ZQShelfPopWindow.dismiss();
            Intent intent = new Intent(this, ZQWifiTransferActivity.class);
            startActivityForResult(intent, 12301);
        } else if (27 == nEvent) {
            ZQShelfPopWindow.dismiss();
            // The eye-protection dialog opens only when both settings permissions are already
            // granted. Otherwise checkRelatedPermission has sent the user to the settings screens,
            // and event 27 must be triggered again.
            if (checkRelatedPermission(this)) {
                ZQEyeProtectDialog.show(this);
            }
        } else if (34 == nEvent) {
            Intent intent = new Intent(this, ZQCityRecommendMoreActivity.class);
            intent.putExtra("zq_column_id", data.getInt());
            // The sort id travels in the long slot and is narrowed to int, so only values within
            // int range arrive unchanged.
            intent.putExtra("zq_sort_id", (int) data.getLong());
            intent.putExtra("zq_column_name", data.getString());
            startActivity(intent);
        } else if (39 == nEvent) {
            Intent intent = new Intent(this, ZQCloudReadActivity.class);
            intent.putExtra("CloudReadFile", (CloudReadFile) data.getObject());
            // Both numbers are passed as strings. For example, getLong() 42 and getInt() 7 become
            // "42" and "7".
            intent.putExtra("targetValue", data.getLong() + "");
            intent.putExtra("commentNum", "" + data.getInt());

            startActivityForResult(intent, 12306);
        } else if (41 == nEvent) {
            Intent intent = new Intent(this, ZQClubInformationMoreActivity.class);
            intent.putExtra("column_id", data.getString());
            // The column id comes from the string slot and the name from the object slot, which
            // must hold a String or the cast throws.
            intent.putExtra("column_name", (String) data.getObject());

            startActivity(intent);
        } else if (42 == nEvent) {
            Intent intent = new Intent(this, ZQEnterpriseInformationInfoActivity.class);
            intent.putExtra("message_id", data.getString());

            startActivity(intent);
        } else if (43 == nEvent) {
            Intent intent = new Intent(this, ZQClubMagazineMoreActivity.class);
            startActivity(intent);
        } else if (44 == nEvent) {
            ZQUtils.startZQBookInfoActivity(this, data);
        } else if (47 == nEvent) {
            Intent intent = new Intent(this, ZQUserMessageActivity.class);
            startActivityForResult(intent, 12303);
        } else if (46 == nEvent) {
            Intent intent = new Intent(this, ZQBookSpecialActivity.class);
            // The from-page marker comes from the string slot, the column name from the object
            // slot and the web URL from the second object slot.
            intent.putExtra("zq_frompage", data.getString());
            intent.putExtra("zq_column_name", (String) data.getObject());
            intent.putExtra("zq_web_url", (String) data.getObject2());
            startActivityForResult(intent, 12304);
        } else if (49 == nEvent) {
            UserIntegrationInfo mUserIntegrationInfo = (UserIntegrationInfo) data.getObject();
            Intent intent = new Intent(this, ZQUserSignActivity.class);
            // The total passed on is consumed plus remaining. For example, 30 consumed and 70
            // remaining give zq_left_integral 70 and zq_total_integral 100.
            intent.putExtra("zq_left_integral", mUserIntegrationInfo.getRemainIntegration());
            intent.putExtra("zq_total_integral", mUserIntegrationInfo.getConsumeIntegration() + mUserIntegrationInfo.getRemainIntegration());
            startActivityForResult(intent, 12311);
        } else if (50 == nEvent) {
            Intent intent = new Intent(this, ZQUserTaskActivity.class);
            startActivityForResult(intent, 12310);
        } else if (52 == nEvent) {
            Intent intent = new Intent(this, MyNoteListActivity.class);
            startActivityForResult(intent, 12298);
        } else if (60 == nEvent) {
            // Sends event 60 to the fragments with null data before opening the player. The video
            // info and message id extras are each added only when present.
            handlePushEvent(nEvent, null);
            Intent intent = new Intent(this, VideoPlayActivity.class);
            ZQVideo videoInfo = (ZQVideo) data.getObject();
            if (null != videoInfo) {
                intent.putExtra("videoinfo", videoInfo);
            }
            String id = data.getString();
            if (null != id) {
                intent.putExtra("message_id", id);
            }
            startActivity(intent);
        } else if (53 == nEvent) {
            Intent intent = new Intent(this, ZQQrcodeActivity.class);
            startActivity(intent);
        } else if (57 == nEvent) {
            Intent intent = new Intent(this, ZQSystemNoticeActivity.class);
            intent.putExtra("notice", data.getString());
            startActivity(intent);
        } else if (4224 == nEvent) {
            // Each run of the badge query queues 4224 again, so the badge refreshes about once a
            // minute.
            dispatchQueryLauncherBadgeIfNeeded();
        } else if (68 == nEvent) {
            Intent intent = new Intent(this, ReadFootPrintActivity.class);
            startActivity(intent);
        } else if (63 == nEvent) {
            // Opens contact selection for creating a team, passing 50 to the option helper. The
            // chosen accounts return under request 12312 and are turned into a team in
            // onActivityResult.
            ContactSelectActivity.Option advancedOption = TeamHelper.getCreateContactSelectOption(null, 50);
            NimUIKit.startContactSelect(this, advancedOption, 12312);
        }
    }

    /**
     * Shows the messaging-tab badge for any positive NIM unread count. Zero or a negative count
     * hides it.
     */
    private void updateNimTag(int count) {
        if (count > 0) {
            nimTag.setVisibility(View.VISIBLE);
        } else {
            nimTag.setVisibility(View.GONE);
        }
    }

    /**
     * Below API 23, no check is made and the method returns true. From API 23 on, it checks
     * permission to write system settings and to draw overlays. For each one not granted, it opens
     * the matching settings screen for this package in a new task.
     */
    protected boolean checkRelatedPermission(final Context c) {
        boolean b = true;
        if (Build.VERSION.SDK_INT >= 23) {
            boolean pm_modify_settings = android.provider.Settings.System.canWrite(c);
            if (!pm_modify_settings) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + c.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }

            // Both checks run even when the first fails, so a user missing both permissions gets
            // two settings screens launched back to back.
            boolean pm_window_float = android.provider.Settings.canDrawOverlays(c);
            if (!pm_window_float) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + c.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }

            // True only when both permissions were already granted at call time. Granting them on
            // the screens just opened does not change this result.
            b = pm_modify_settings && pm_window_float;
        }

        return b;
    }

    /**
     * A successful contact selection creates an advanced team from the returned accounts. Every
     * result, including cancelled ones, is then forwarded as a push event keyed by its request
     * code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 12312) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            ZQNimTeamCreateHelper.createAdvancedTeam(this, selected);
        }

        ZQBinder.dispatchPushEvent(this, requestCode, null, 0);
    }

    /**
     * Sends push event 31 on every focus change, whether focus is gained or lost. The hasFocus
     * value is not passed on.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ZQBinder.dispatchPushEvent(this, 31, null, 0);
    }

    /**
     * Back presses are consumed in a fixed order: close an open shelf folder, then leave shelf
     * edit mode, then dismiss the sign-in popup, and only then apply the double-press exit rule.
     */
    @Override
    public void onBackPressed() {
        if (closeFolder()) {
            //收起打开的文件夹
            return;
        }

        if (exitEditMode()) {
            //退出编辑模式
            return;
        }

        if (null != signInPopupWindow && signInPopupWindow.isShowing()) {
            signInPopupWindow.dismiss();
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Exiting needs two presses within 3000 ms. For example, a press at 10000 shows the toast
        // and stores 10000. A press at 12500 (gap 2500) exits. A press at 14000 instead (gap 4000)
        // shows the toast again and stores 14000.
        if (currentTime - mThePointWhenTapBack > 3000) {
            mThePointWhenTapBack = currentTime;
            Toast.makeText(this, mToastStringWhenTapBack, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases what start-up acquired: the five receivers, the play listener, the player state,
     * the network statistics helper and the track DAO connection opened in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mLoginReceiver);
        unregisterReceiver(mNetworkReceiver);
        unregisterReceiver(mUserSyncReceiver);
        unregisterReceiver(mSystemSyncReceiver);
        unregisterReceiver(mApkUpdateReceiver);
        PlayManager.getInstance(this).removeListener(this);
        ZQUtils.clearPlayerState(this);
        QASNetStat.getInstance().exit();
        ZQReaderTrackDao.getInstance(this).closeConnection();
    }

    /**
     * Combines the server's unread count with the NIM unread count for the launcher badge. It is
     * driven by event 4224, so each call schedules the next one.
     */
    protected void dispatchQueryLauncherBadgeIfNeeded() {
        final ZQMainActivity activity = this;
        ZQThreadDispatcher.dispatch(new QryUnReadTotalAction(this, new ActionListenerStub() {
            @Override
            public void OK(final Object o) {
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The server count arrives as an object whose text is parsed as an
                        // integer. The launcher badge shows server plus NIM unread, for example 3
                        // + 5 = 8, while nimTag reflects only the NIM part (5).
                        int msgCount = Integer.parseInt(o.toString());
                        int nimCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                        ShortcutBadger.with(activity).count(msgCount + nimCount);
                        // Push event 4224 is sent once the new counts have been applied.
                        ZQBinder.dispatchPushEvent(activity, 4224, null, 0);

                        updateNimTag(nimCount);
                    }
                });
            }
        }));

        // Queued right after the request rather than on its result, so polling continues every 60
        // * 1000 = 60000 ms even when a request brings no answer.
        ZQBinder.dispatchPopEvent(this, 4224, null, 60 * 1000);
    }

    @Override
    public void onLoading(PlayManager.PlayingInfo info) {

        if (null != info.mBook) {
            // Loads the book cover at 128 x 128 without a target view, cropped to fit, and hands
            // the bitmap to the floating menu when loading completes. A null bitmap leaves the
            // previous cover in place.
            ImageSize targetSize = new ImageSize(128, 128);
            ImageAware imageAware = new NonViewAware(targetSize, ViewScaleType.CROP);
            ImageLoader.getInstance().displayImage(info.mBook.cover, imageAware, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (null != loadedImage) {
                        fmm.setMusicCover(loadedImage);
                    }
                }
            });
        }
    }

    @Override
    public void onPlayStateChanged(final PlayManager.PlayingInfo info) {
        // While playing, the menu is shown and its first child opens the player for this info. The
        // click listener is replaced on every state change, so it always carries the latest info.
        if (info.mIsPlaying) {
            fmm.setVisibility(View.VISIBLE);
            fmm.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerActivity.start(ZQMainActivity.this, info);
                }
            });
            fmm.start();
        } else {
            fmm.stop();
            fmm.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChapterChanged(final PlayManager.PlayingInfo info) {
    }

    @Override
    public void onBuffering(PlayManager.PlayingInfo info) {

    }

    @Override
    public void onProgress(PlayManager.PlayingInfo info) {
        if (fmm.getVisibility() == View.VISIBLE) {
            // Percent complete using integer arithmetic. For example, position 30000 of duration
            // 120000 gives 30000 * 100 / 120000 = 25. Nothing is updated while the menu is hidden.
            int progress = info.mPositon * 100 / info.mDuration;
            fmm.setProgress(progress);
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * Pushes local changes first, then requests the server's reading list. The request is made
     * only when the network is up and the user is signed in with a phone number and a positive
     * user id.
     */
    public void trySyncDataFromServer() {

        commitUserData();
        commitSystemData();

        long serverId = 0;
        Context c = mContext;
        if (NetWorkUtil.isNetAvailable(c) &&
                Util.isNotEmpty(ActionConstant.phone_number) &&
                ActionConstant.user_id > 0) {
            // The largest stored server id is sent as the query start and kept in SyncListener,
            // which uses it to decide how to treat the reply.
            serverId = mBookMarksDb.getMaxServerId(ActionConstant.user_id);
            ZQThreadDispatcher.dispatch(new QryReadBookListAction(c,
                    ActionConstant.phone_number,
                    serverId,
                    0,
                    0,
                    2,
                    new SyncListener(serverId)));
        }
    }

    /**
     * Sends the user's pending reading records to the server, one request per record.
     */
    protected void commitUserData() {
        Context c = mContext;
        List<ReadBook> list = mBookMarksDb.getSyncBooks(ActionConstant.user_id);
        if ((null != list) && !list.isEmpty()) {
            for (ReadBook bean : list) {

                // Skips incomplete records unless bookType2 is 2. A record is incomplete if it has
                // a missing or "0" book id, a zero start or end time, or is an online book without
                // a chapter id and name. For example, bookType2 1, isOnline 1 and chapterId 0 is
                // skipped, while the same record with bookType2 2 is processed.
                if ((2 != bean.bookType2) &&
                        (TextUtils.isEmpty(bean.bookId) ||
                                bean.bookId.equals("0") ||
                                (bean.startTime == 0) ||
                                (bean.endTime == 0) ||
                                ((1 == bean.isOnline) && ((bean.chapterId == 0L) || Util.isEmpty(bean.chapterName))))) {
                    continue;
                }

                // syncStatus 0 marks a record not yet uploaded and 2 marks one deleted locally.
                // Other values are left alone.
                if (0 == bean.syncStatus) {
                    // A status of 3 makes the upload report the book as offline. The change is
                    // made only on this record object.
                    if ((3 == bean.status) && (1 == bean.isOnline)) {
                        bean.isOnline = 0;
                    }

                    // Only records with styleId 2 are uploaded. The final argument is 2 here,
                    // where commitSystemData passes 1.
                    if (2 == bean.styleId) {
                        ZQThreadDispatcher.dispatch(new AddReadBookAction(c,
                                ActionConstant.phone_number,
                                bean.bookId,
                                bean.isOnline,
                                bean.startTime,
                                bean.endTime,
                                "2",
                                bean.chapterId,
                                bean.chapterName,
                                2,
                                new addUserReadBookListener(bean)));
                    }
                } else if (2 == bean.syncStatus) {
                    ZQThreadDispatcher.dispatch(new DelReadBookAction(c,
                            ActionConstant.phone_number,
                            bean.bookId,
                            2,
                            new DelReadBookListener(bean.bookId)));
                }
            }
        }
    }

    /**
     * Uploads reading records kept by the track DAO. Unlike commitUserData, every record needs a
     * chapter id and name unless bookType2 is 2, whatever isOnline says. No syncStatus check is
     * made here, since the DAO's list decides what is pending.
     */
    protected void commitSystemData() {
        Context c = mContext;
        ArrayList<ReadBook> list = ZQReaderTrackDao.getInstance(c).getSystemSyncBooks();
        if ((null != list) && !list.isEmpty()) {
            for (ReadBook bean : list) {
                if ((2 != bean.bookType2) &&
                        (TextUtils.isEmpty(bean.bookId) ||
                                bean.bookId.equals("0") ||
                                (bean.startTime == 0) ||
                                (bean.endTime == 0) ||
                                (bean.chapterId == 0L) ||
                                Util.isEmpty(bean.chapterName))) {
                    continue;
                }

                ZQThreadDispatcher.dispatch(new AddReadBookAction(c,
                        ActionConstant.phone_number,
                        bean.bookId,
                        bean.isOnline,
                        bean.startTime,
                        bean.endTime,
                        "2",
                        bean.chapterId,
                        bean.chapterName,
                        1,
                        new addSystemReadBookListener(bean)));
            }
        }
    }

    /**
     * Finds the shelf page so that back handling can close its folder or leave edit mode.
     */
    private ShelfFragment getShelfFragment() {
        Fragment fragment = null;

        if (null != mainFragmentAdapter) {
            // With the adapter present, the shelf is its page 0.
            fragment = (ShelfFragment) mainFragmentAdapter.getItem(0);
        } else {
            // Without an adapter, the fragment manager's list is searched and the first
            // ShelfFragment is taken.
            List<Fragment> list = this.getSupportFragmentManager().getFragments();
            if (null != list) {
                for (Fragment f : list) {
                    if (f instanceof ShelfFragment) {
                        fragment = f;
                        break;
                    }
                }
            }
        }

        // Returns null rather than throwing when no shelf is found, and callers then do nothing.
        if (fragment instanceof ShelfFragment) {
            return (ShelfFragment) fragment;
        }

        return null;
    }

    /*
    * 退出编辑模式
    * */
    public boolean exitEditMode() {
        // Returns true only when the shelf was in edit mode and has just left it, so onBackPressed
        // stops at this step.
        boolean b = false;
        ShelfFragment fragment = getShelfFragment();
        if (null != fragment) {
            if (fragment.isEditMode()) {
                fragment.setEditMode(false);
                b = true;
            }
        }

        return b;
    }

    /*
    * 关闭打开的文件夹
    * */
    public boolean closeFolder() {
        // Returns true only when a shelf folder was open and has just been closed, so
        // onBackPressed stops at this step.
        boolean b = false;
        ShelfFragment fragment = getShelfFragment();
        if (null != fragment) {
            if (fragment.isFolderOpen()) {
                fragment.closeFolder();
                b = true;
            }
        }

        return b;
    }

    /**
     * On a successful upload, marks the record as synced (1) and writes that through mBookMarksDb
     * for the current user, so commitUserData no longer treats it as pending (state 0).
     */
    protected class addUserReadBookListener extends ActionListenerStub {
        ReadBook bookBean;

        public addUserReadBookListener(ReadBook bookBean) {
            this.bookBean = bookBean;
        }

        @Override
        public void OK(Object obj) {
            bookBean.syncStatus = 1;
            mBookMarksDb.updateSyncStatus(ActionConstant.user_id, bookBean);
        }
    }

    /**
     * On a successful upload, moves to the main thread, marks the record as synced and lets the
     * track DAO remove its local record for that book id.
     */
    protected class addSystemReadBookListener extends ActionListenerStub {
        ReadBook bookBean;

        public addSystemReadBookListener(ReadBook bookBean) {
            this.bookBean = bookBean;
        }

        @Override
        public void OK(Object obj) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bookBean.syncStatus = 1;
                    //成功提交同步数据后，设置同步状态并清除本地记录的数据
                    ZQReaderTrackDao.getInstance(mContext).deleteReaderRecordIfNeeded(bookBean.bookId);
                }
            });
        }
    }

    /**
     * After the server confirms a deletion, removes the book locally on the main thread: the
     * database row, the remembered chapter and the downloaded online files.
     */
    protected class DelReadBookListener extends ActionListenerStub {
        String mId;

        public DelReadBookListener(String book_id) {
            mId = book_id;
        }

        @Override
        public void OK(Object obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String id = mId;
                    mBookMarksDb.deleteBook(ActionConstant.user_id, id);

                    // Resets the remembered current chapter for that book id to an empty string.
                    mPrefs.setCurrentChapterId(id, "");

                    // Deletes the book's online cache folder only when it exists. An IOException
                    // is only printed, and the database row has already been removed by then.
                    String path = FileUtil.OnlinePath(mContext, id);
                    try {
                        if (new File(path).exists()) {
                            FileUtil.deleteFolderFile(path, false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Handles the server's reading list. mServerId is the start id the query was sent with.
     */
    protected class SyncListener extends ActionListenerStub {
        long mServerId;

        SyncListener(long serverId) {
            super();
            mServerId = serverId;
        }

        @Override
        public void OK(final Object obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<ReadBook> data = (List<ReadBook>) obj;
                    // The reply is a list of ReadBook. A null or empty list changes nothing.
                    if ((null != data) && !data.isEmpty() && (data.size() > 0)) {
                        // An incremental query (start id above 0) that returns records clears
                        // every local book and restarts the sync, which reads the start id again
                        // from the emptied table. A full query (start id 0) stores the list for
                        // the user and sends push event 4202.
                        if (0 < mServerId) {
                            mBookMarksDb.deleteAllBooks();
                            trySyncDataFromServer();
                        } else {
                            mBookMarksDb.syncBooks(ActionConstant.user_id, data);
                            ZQBinder.dispatchPushEvent(mContext, 4202, null, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Acts only for a signed-in user and only for broadcasts whose packageName extra equals this
     * app's package. Any flag other than 3 or 1, including the -1 default, is ignored.
     */
    protected class ZQUserSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!Util.isEmpty(ActionConstant.phone_number) && (ActionConstant.user_id > 0)) {
                String packageName = intent.getStringExtra("packageName");
                if (Util.isNotEmpty(packageName) && packageName.equals(AppConfig.getPackageName())) {
                    int flag = intent.getIntExtra("flag", -1);
                    // Flag 3 uploads user records when online. Push event 4202 is sent at once
                    // either way.
                    if (3 == flag) {  // UserBook标志位
                        if (NetWorkUtil.isNetAvailable(c)) {
                            commitUserData();
                        }
                        ZQBinder.dispatchPushEvent(mContext, 4202, null, 0);
                    } else if (1 == flag) {  // delete标志位
                        // Flag 1 reads the book id as a serializable extra, cast to String, and
                        // deletes that book on the server when online. Push event 4202 follows
                        // after 100 ms even when offline.
                        String bookId = (String) intent.getSerializableExtra("bookId");
                        if (NetWorkUtil.isNetAvailable(c)) {
                            ZQThreadDispatcher.dispatch(new DelReadBookAction(c,
                                    ActionConstant.phone_number,
                                    bookId,
                                    2,
                                    new DelReadBookListener(bookId)));
                        }
                        ZQBinder.dispatchPushEvent(mContext, 4202, null, 100);
                    }
                }
            }
        }
    }

    /**
     * Shares the data-change action with ZQUserSyncReceiver, with the same signed-in and package
     * checks. It reacts only to flag 4, and only when the network is available.
     */
    protected class ZQSystemSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!Util.isEmpty(ActionConstant.phone_number) && (ActionConstant.user_id > 0)) {
                String packageName = intent.getStringExtra("packageName");
                if (Util.isNotEmpty(packageName) && packageName.equals(AppConfig.getPackageName())) {
                    int flag = intent.getIntExtra("flag", -1);
                    if ((4 == flag) && NetWorkUtil.isNetAvailable(c)) {
                        commitSystemData();
                    }
                }
            }
        }
    }

    /**
     * Ignores broadcasts whose packageName extra is empty or belongs to another package.
     */
    protected class ZQLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra("packageName");
            if (!Util.isNotEmpty(packageName) || !packageName.equals(AppConfig.getPackageName())) {
                return;
            }

            // Only broadcasts carrying a tag extra, received while the app considers itself
            // online, show the single sign-on dialog. The login time defaults to the moment of
            // receipt when the extra is absent.
            if (intent.hasExtra("tag") && ZQUtils.getOnLineStatus()) {
                long time = intent.getLongExtra("ase_login_time", System.currentTimeMillis());
                if (null == mSingleSignOnDialog) {
                    mSingleSignOnDialog = new SingleSignOnDialog(context);
                }
                mSingleSignOnDialog.setLogin_time(time);
                if (!mSingleSignOnDialog.isShowing()) {
                    mSingleSignOnDialog.show();
                }
            }
        }
    }

    /**
     * Hands the updateApkFile path from the broadcast to Utils.setupApp when the action matches.
     */
    protected class ZQApkUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals("android.intent.action.updateapk")) {
                String filePath = intent.getStringExtra("updateApkFile");
                Utils.setupApp(c, filePath);
            }
        }
    }

    /**
     * On a connectivity change, shows the restore-network dialog when the app considers itself
     * offline but a network is now available. Nothing happens in the other cases.
     */
    protected class ZQNetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!ZQUtils.getOnLineStatus() && NetWorkUtil.isNetAvailable(c)) {
                    if (null == mRestoreNetwordDialog) {
                        mRestoreNetwordDialog = new RestoreNetworkDialog(c);
                    }
                    if (!mRestoreNetwordDialog.isShowing()) {
                        mRestoreNetwordDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Runs handleInitData through runOnUiThread from onCreate. The DAO is created first because
     * the sync started inside handleInitData reads it.
     */
    protected Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            mBookMarksDb = new BookMarks_Dao(mContext);
            handleInitData();
        }
    };

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * Runnables posted through it run on the main thread. Its handleMessage does nothing; network
     * callbacks use it to post view updates.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
}
