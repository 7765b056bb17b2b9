package com.norsavik.android.sfreader.ui.nim;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.nim.utils.ZQNimPreferences;
import com.norsavik.android.sfreader.nim.utils.ZQNimReminderManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimSystemMessageUnreadManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ZQQueryNimTeamConfigure;

import java.util.List;

/**
 * Tab host for the messaging screen. The pager adapter and the SDK observers are created on first
 * visibility, not in onCreateView.
 */
public class NimFragment extends ViewPagerFragment {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager nimVp;
    private NimFragmentAdapter nimAdapter;
    private View nimFn;

    protected Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Only statuses after which the SDK will not log in again by itself end the session
            // here. Other status changes are ignored.
            if (code.wontAutoLogin()) {
                kickOut(code);
            }
        }
    };

    public static NimFragment newInstance() {
        NimFragment fragment = new NimFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so initView runs only while rootView
        // is still null.
        if (rootView == null) {
            rootView = inflater.inflate(com.norsavik.android.sfreader.R.layout.fragment_nim, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        // 初始化toolbar
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        fixToolbar(toolbar);

        tabLayout = (TabLayout) rootView.findViewById(R.id.nim_tab);
        nimVp = (ViewPager) rootView.findViewById(R.id.nim_viewpager);
        nimFn = rootView.findViewById(R.id.zqNimAdvancedFn);
        nimFn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(getActivity(), 63, null, 0L);
            }
        });
        tabLayout.setupWithViewPager(nimVp);
        //查询是否有自定义群的权限
        ZQThreadDispatcher.dispatch(new ZQQueryNimTeamConfigure(getActivity(), new ActionListenerStub() {
            @Override
            public void OK(final Object o) {
                // The request goes through ZQThreadDispatcher, so the visibility change is posted
                // to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button keeps its layout visibility unless the response is exactly
                        // the string "true". The cast assumes the result is a String.
                        if (((String) o).equals("true"))
                            nimFn.setVisibility(View.VISIBLE);
                    }
                });

            }
        }));
    }

    @Override
    protected void onFragmentVisible(boolean isVisible, boolean isFirst) {
        // Setup happens only on the first visible pass. A fragment that is never shown does no
        // adapter or SDK work, and later visibility changes do not register the observers twice.
        if (isVisible && isFirst) {
            nimAdapter = new NimFragmentAdapter(getChildFragmentManager());
            nimVp.setAdapter(nimAdapter);
            observersRegister(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the same observer instances that were registered, so the SDK can match them and
        // remove them.
        observersRegister(false);
    }

    /**
     * 注册/注销监听
     */
    protected void observersRegister(boolean register) {
        // One flag drives both registration and removal, so both paths always use the same three
        // observer objects.
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
        NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountChangedObserver, register);

    }

    /**
     * 未读消息数量观察者实现
     */
    protected Observer<Integer> sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer unreadCount) {
            ZQNimReminderManager.getInstance().updateContactUnreadNum(unreadCount);
            ZQNimSystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unreadCount);
        }
    };

    /**
     * 其他端在线状态观察者
     */
    protected Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {

        }
    };



    /**
     * 被踢出时清除token并登出
     */
    protected void kickOut(StatusCode code) {

        // The saved token is cleared first, and then the SDK session is ended.
        ZQNimPreferences.saveUserToken("");
        ZQNimUtils.logout();
    }


}
