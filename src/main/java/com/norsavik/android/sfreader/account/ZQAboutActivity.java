/*
 * Runs the About screen: it shows the app name, slogan and an update badge, and offers version
 * checking, feedback and a hidden build-info popup. Tapping the check-update row dispatches
 * QryNewVersionAction with a VersionListener. The listener stores any result in versionInfo and
 * posts a message code to mH, whose handler compares versions and either shows VersionDialog with
 * the badge or toasts that the app is current. A long press on the version text opens a popup
 * listing the lines collected in allItemsTitle. handlePopEvent maps event numbers to closing the
 * screen, opening feedback or opening login.
 */
package com.norsavik.android.sfreader.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.login.ZQLoginActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.VersionDialog;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryNewVersionAction;

import java.util.ArrayList;

import logic.hzdracom.reader.bean.VersionInfo;
import logic.util.AppConfig;
import logic.util.Utils;

public class ZQAboutActivity extends ToolBarActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Written by VersionListener.OK and read by mH's handler, which gives the result to the
     * dialog.
     */
    private VersionInfo versionInfo;

    private TextView tvNewVersion;
    private RelativeLayout rlCheckUpdate;
    private RelativeLayout rlMessageBack;
    private VersionDialog versionDialog;

    private PopupWindow mPopupWindow;
    private TextView tvAboutVerson;

    private ListView mListView;

    private ArrayList<String> allItemsTitle = new ArrayList<String>();

    private ListAdapter mAdapter;

    private TextView tvAboutName;
    private TextView tvSolo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_about_reader);
        initView();
    }

    private void initView() {
        tvNewVersion = (TextView) findViewById(R.id.version_update_icon);
        rlCheckUpdate = (RelativeLayout) findViewById(R.id.about_check_update_rl);
        rlMessageBack = (RelativeLayout) findViewById(R.id.about_message_back_rl);
        tvAboutVerson = (TextView) findViewById(R.id.about_verson_tv);
        tvAboutName = (TextView) findViewById(R.id.about_name_tv);
        tvAboutName.setText(AppConfig.getAppName());
        tvSolo = (TextView) findViewById(R.id.company_slogan);
        tvSolo.setText(AppConfig.getAboutAdv());
        // The build-detail lines are collected once here; every popup opened later reuses this
        // same list.
        allItemsTitle.add("内部版本号： " + AppConfig.getCurApkVersion());
        allItemsTitle.add("SVN版本号： " + AppConfig.getSvnVersion());
        allItemsTitle.add("版本标识：" + AppConfig.getEnterpriseId());
        allItemsTitle.add("服务器地址：" + AppConfig.getServerPath());

        versionDialog = new VersionDialog(this);
        versionDialog.setManualUpdate();
        addListener();
        // The badge starts from the update status saved by an earlier check, which mH updates
        // after each new check.
        if (ZQUtils.getUpdateStatus()) {
            tvNewVersion.setVisibility(View.VISIBLE);
        } else {
            tvNewVersion.setVisibility(View.INVISIBLE);
        }

        initToolBar(R.string.zq_account_about);
    }

    private void addListener() {
        rlCheckUpdate.setOnClickListener(this);
        rlMessageBack.setOnClickListener(this);
        tvAboutVerson.setOnLongClickListener(this);
    }

    /**
     * Only event numbers 18, 33 and 12 lead to an action; any other number is ignored.
     */
    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
        if (18 == nEvent) {
            ZQAboutActivity.this.finish();
        } else if (33 == nEvent) {
            Intent intent = new Intent(ZQAboutActivity.this, ZQFeedBackActivity.class);
            startActivity(intent);
        } else if (12 == nEvent) {

            Intent intent = new Intent(ZQAboutActivity.this, ZQLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_check_update_rl:
                startCheckVersion();
                break;
            case R.id.about_message_back_rl:
                Intent intent = new Intent(ZQAboutActivity.this, ZQFeedBackActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    void startCheckVersion() {
        // The current version goes to the query as a string; the outcome comes back through
        // VersionListener rather than as a return value.
        ZQThreadDispatcher.dispatch(new QryNewVersionAction(this,
                String.valueOf(AppConfig.getCurApkVersion()),
                new VersionListener()));
    }

    /**
     * Each long press builds a new ListView and PopupWindow around allItemsTitle. The popup closes
     * on a touch outside it or on a tap on any item.
     */
    private void queryVersionCode() {

        mListView = new ListView(this);
        mListView.setFocusable(true);
        mListView.setFocusableInTouchMode(true);
        mListView.setDivider(new ColorDrawable(Color.GRAY));
        mListView.setSelector(android.R.drawable.list_selector_background);

        // A zero cache-colour hint (transparent) keeps the list from drawing a solid colour behind
        // its rows while scrolling over the popup background.
        mListView.setCacheColorHint(0);
        mListView.setDividerHeight(1);
        //填充数据
        mAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, allItemsTitle);
        mListView.setAdapter(mAdapter);
        // The final true makes the popup focusable, so it takes key and touch focus while it is
        // open.
        mPopupWindow = new PopupWindow(mListView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        //加入背景
        mPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.contact_change_popup_window_bg));
        mPopupWindow.setOutsideTouchable(true);
        //加入TOUCH事件,使点击外边后可以解散
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        //居中弹出
        mPopupWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
        //加入监听事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.about_verson_tv:
                queryVersionCode();
                break;
        }
        // Returning false reports the long press as not consumed, even after the popup has been
        // shown.
        return false;
    }


    class VersionListener implements ActionListener {

        @Override
        public void OK(Object obj) {
            // The result is stored before posting, so the handler reads it when it runs; a null
            // result is later treated as being up to date.
            versionInfo = (VersionInfo) obj;
            // 4162: version check succeeded
            mH.sendEmptyMessage(4162);
        }

        @Override
        public void ERROR(int resultCode, String desc) {
            // 4163: version check failed
            mH.sendEmptyMessage(4163);
        }

        @Override
        public void HTTPERROR(int erroStatus) {
            mH.sendEmptyMessage(4163);
        }
    }

    /**
     * Created during field initialisation, so it handles messages on the thread that built the
     * activity. Only code 4162 leads to an action.
     */
    Handler mH = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 4162:
                    // A null result, a server versionCode2 not above the current version, or a
                    // false hasNewVersion all count as up to date. For example, with current
                    // version 120 and versionCode2 125, the dialog opens only when hasNewVersion
                    // is true; otherwise the toast shows.
                    if (versionInfo == null) {
                        Utils.showToast(ZQAboutActivity.this, "您使用的已是最新版本，谢谢使用");
                        // Clearing the saved status keeps the badge hidden the next time this
                        // screen opens, since initView reads the same status.
                        ZQUtils.setUpdateStatus(false);
                        tvNewVersion.setVisibility(View.INVISIBLE);
                    } else if (AppConfig.getCurApkVersion() < versionInfo.versionCode2
                            && versionInfo.hasNewVersion) {
                        // Saving true makes the badge show on later visits even before another
                        // check runs.
                        ZQUtils.setUpdateStatus(true);
                        tvNewVersion.setVisibility(View.VISIBLE);
                        versionDialog.setVersionInfo(versionInfo);
                        versionDialog.show();
                    } else {
                        Utils.showToast(ZQAboutActivity.this, "您使用的已是最新版本，谢谢使用");
                        ZQUtils.setUpdateStatus(false);
                        tvNewVersion.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
