/*
 * Builds the account home screen, wires each row tap to a ZQBinder pop event, and refreshes its
 * contents through the main-thread handler mH. Message 0 recomputes the image-cache size label.
 * Message 1 runs dispatchQueryIfNeeded, which first shows the profile cached in per-user
 * preferences and then dispatches several background queries. Each query callback posts its view
 * updates back through mH, so all view changes run on the handler's thread. Instances come from
 * newZQAccountMainView, whose constructor inflates the layout and queues the first refresh.
 */
package com.norsavik.android.sfreader.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.TagImageView;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.UserIntegrationInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.ZQGetUserExperienceAction;
import com.brarovan.httpsdk.http.face.ZQGetUserTaskListAction;
import com.brarovan.httpsdk.http.face.ZQQueryWhetherHasNewMsgAction;
import com.brarovan.httpsdk.http.face.norsavik.QryAccountInfoAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBookNoteListAction;
import com.brarovan.httpsdk.http.face.norsavik.UserIntegrationAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import logic.bean.MyBookNoteResult;
import logic.bean.UserBean;
import logic.bean.ZQBookNoteInfo;
import logic.util.AppConfig;
import logic.util.FileUtil;
import logic.util.ImageUtil;
import logic.util.SDcardUtil;
import logic.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 我的账户首页
 * </p>
 */
public class ZQAccountMainView extends FrameLayout {

    /** 我有客服消息图标 */
    private TagImageView messageIv;

    /**
     * Context given at construction and used for preferences, toasts and the dialog;
     * showClearCacheConfirmDialog casts it to Activity, so it must be an Activity for the
     * clear-cache path to work.
     */
    Context mContext;

    /** 基本数据 */
    private UserIntegrationInfo mUserIntegrationInfo = new UserIntegrationInfo();

    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, normally the
     * UI thread; what 0 refreshes the cache label, what 1 runs the full refresh, and any other
     * what is ignored.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int nMessage = msg.what;
            if (0 == nMessage) {
                updateCacheSize();
            } else if (1 == nMessage) {
                dispatchQueryIfNeeded();
            }
        }
    };

    /**
     * Private so that instances are created only through newZQAccountMainView.
     */
    private ZQAccountMainView(Context c) {
        super(c);
        mContext = c;
        buildLayoutTree(c);
    }

    public static ZQAccountMainView newZQAccountMainView(Context c){
        ZQAccountMainView accountView = new ZQAccountMainView(c);
        return accountView;
    }

    /**
     * The inflated tree is added as a child before any lookup, so findViewById on this FrameLayout
     * and on v both reach the same views, and either form is used below.
     */
    private void buildLayoutTree(final Context c) {
        View v = View.inflate(c, R.layout.zq_account_layout, null);
        addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        messageIv = (TagImageView)v.findViewById(R.id.zqAccountUserMessage);
        messageIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pop events carry only a numeric code and, except for the integral row, null
                // data; what each code opens is decided by the ZQBinder receivers.
                ZQBinder.dispatchPopEvent(c, 47,
                        null, 0);
            }
        });
        // The unread tag starts hidden and is shown only when the new-message query reports unread
        // messages.
        messageIv.hideTag();

        v.findViewById(R.id.zqAccountUserInfo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(c, 23,
                        null, 0);
            }
        });

        findViewById(R.id.zqAccountUserAvatar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(c, 23,
                        null, 0);
            }
        });

        v.findViewById(R.id.zqAccountPushSet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(c, 30,
                        null, 0);
            }
        });

        v.findViewById(R.id.zqAccountAbout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(c, 32,
                        null, 0);
            }
        });

        findViewById(R.id.zqAccountClearCache).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A size of zero or less (including the 0 returned when the size lookup throws)
                // gives a toast instead of the dialog; the label refresh is queued either way, and
                // it runs before the user answers the dialog, so tryToClearCache queues its own
                // refresh after deleting.
                if(0 >= confirmCacheFileSize()) {
                    Utils.showToast(c, "暂无缓存！");
                } else {
                    showClearCacheConfirmDialog();
                }
                mH.sendEmptyMessage(0);
            }
        });

        findViewById(R.id.zqAccountUserExperience).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(c, 37,
                        null, 0);
            }
        });

        findViewById(R.id.zqAccountUserIntegral).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current mUserIntegrationInfo object; until the integration query
                // succeeds this is the empty instance made by the field initializer.
                ZQBinder.dispatchPopEvent(c, 49,
                        new ZQBinder.BinderData().setObject(mUserIntegrationInfo), 0);
            }
        });

        findViewById(R.id.zqAccountUserTask).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(c, 50,
                        null, 0);
            }
        });

        findViewById(R.id.zqAccountUserNote).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQBinder.dispatchPopEvent(c, 52,
                        null, 0);
            }
        });
        v.findViewById(R.id.zqAccountCode).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZQBinder.dispatchPopEvent(c, 53,
                        null, 0);
            }
        });

        // The first full refresh is queued rather than run inline, so it runs after construction
        // has returned.
        mH.sendEmptyMessage(1);
    }

    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        // Any pending refresh is removed first, and only the listed event codes queue a new one,
        // so a burst of these events collapses into a single refresh; other codes cancel a pending
        // refresh without queuing another.
        mH.removeMessages(1);
        if (14 == nEvent) {
            mH.sendEmptyMessage(1);
        } else if(12298 == nEvent) {
            mH.sendEmptyMessage(1);
        } else if(12303 == nEvent) {
            mH.sendEmptyMessage(1);
        } else if(12305 == nEvent) {
            mH.sendEmptyMessage(1);
        } else if(12310 == nEvent) {
            mH.sendEmptyMessage(1);
        } else if(12311 == nEvent) {
            mH.sendEmptyMessage(1);
        }
    }

    /**
     * Avatar and name come only from locally cached preferences; the name falls back from NickName
     * to the login name to phoneNum, so with an empty nickname and login name the cached phone
     * number is shown.
     */
    protected void setUserInfo() {
        final Context c = mContext;
        final ImageView ivUser = (ImageView)findViewById(R.id.zqAccountUserAvatar);
        SESharedPerferencesUtil preferences = SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id);
        String faceUrl = preferences.getUserInfo("FaceUrl");
        if (!Utils.isEmpty(faceUrl)) {
            try {
                ImageUtil.loadWebUrl(faceUrl, ivUser, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded image is made round before display; the failed and cancelled
                        // callbacks do nothing, leaving the view's current image in place.
                        Bitmap b = Utils.getRoundBitmap(loadedImage);
                        ivUser.setImageBitmap(b);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } catch (Exception e) {
                // Only an exception thrown synchronously by loadWebUrl lands here; in that case,
                // and when no face URL is cached, the bundled default avatar is shown.
                ivUser.setImageResource(R.drawable.zq_user_avatar_default);
            }
        } else {
            ivUser.setImageResource(R.drawable.zq_user_avatar_default);
        }

        String userName = preferences.getUserInfo("NickName");
        if (userName.isEmpty()) {
            userName = preferences.getLoginName();
        }
        if(userName.isEmpty()) {
            userName = preferences.getUserInfo("phoneNum");
        }
        TextView tv = (TextView)findViewById(R.id.zqAccountUserName);
        tv.setText(userName);
    }

    /** 目前只是查询缓存 */
    protected long confirmCacheFileSize() {
        // Measures only the image folder; any exception is swallowed and reported as 0 bytes,
        // which the clear-cache tap treats as "no cache".
        File file = SDcardUtil.getImagePath();
        long uiSize = 0;

        try {
            uiSize= FileUtil.getFolderSize(file);
        } catch (Exception e) {
        }

        return uiSize;
    }

    protected void updateCacheSize() {
        TextView tvCacheSize = (TextView)findViewById(R.id.zqAccountCacheSize);
        // Recomputes the folder size on every call, then formats the byte count as display text.
        tvCacheSize.setText(FileUtil.FormatFileSize(confirmCacheFileSize()));
    }

    /**
     * 是否需要进行后台查询，例如刷新页面
     */
    protected void dispatchQueryIfNeeded() {
        // Cached values are shown immediately, then each query below overwrites the views as its
        // result arrives.
        setUserInfo();
        final Context c = mContext;

        //个人信息
        ZQThreadDispatcher.dispatch(new QryAccountInfoAction(c, ActionConstant.phone_number,
                AppConfig.getEnterpriseId(), new ActionListenerStub() {
            public void OK(final Object obj) {
                final UserBean user = (UserBean) obj;

                // Preference writes and view updates are posted to mH so they run on the handler's
                // thread rather than the listener's.
                mH.post(new Runnable() {

                    @Override
                    public void run() {
                        final Context c = mContext;
                        SESharedPerferencesUtil prefs = SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id);
                        // The fetched account is stored under several keys, so the next
                        // setUserInfo reads these values; sex code "1" maps to 男 and "2" to 女, and
                        // any other code stores 保密 with sex "-1".
                        prefs.setUserInfo("score", user.account);
                        prefs.setUserInfo("phoneNum", user.account);
                        prefs.setUserInfo("NickName", user.nickName);
                        if(user.sex.equals("1")) {
                            prefs.setUserInfo("Sex", "男");
                            prefs.setUserSex("1");
                        } else if(user.sex.equals("2")) {
                            prefs.setUserInfo("Sex", "女");
                            prefs.setUserSex("2");
                        } else {
                            prefs.setUserInfo("Sex", "保密");
                            prefs.setUserSex("-1");
                        }
                        prefs.setUserInfo("Age", user.age);
                        prefs.setUserInfo("Birthday", user.birthday);
                        prefs.setUserInfo("FaceUrl", user.headImage);
                        prefs.setUserInfo("account", user.account);
                        prefs.setUserInfo("closeTime", user.closeTime);

                        TextView tv = (TextView) findViewById(R.id.zqAccountUserDeadlineDate);
                        // closeTime is held as a millisecond-style long string and formatted for
                        // the deadline label.
                        tv.setText(Utils.getAccountFormatTime(Long.parseLong(user.closeTime)));

                    }
                });
            }
        }));

        //个人排名
        ZQThreadDispatcher.dispatch(new ZQGetUserExperienceAction(c, new ActionListenerStub() {
            public void OK(final Object obj) {
                final JSONObject bean = (JSONObject) obj;
                mH.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject totalObj = bean.getJSONObject("total");
                            TextView tv = (TextView) findViewById(R.id.zqAccountUserExperienceSort);
                            // Shows the rank as "NO." plus total.sortId, e.g. sortId 12 gives
                            // "NO.12"; a missing key throws JSONException, which leaves the label
                            // unchanged.
                            tv.setText("NO." + totalObj.getInt("sortId"));
                        } catch(JSONException jsonE) {

                        }
                    }
                });
            }
        }));

        //个人积分信息
        ZQThreadDispatcher.dispatch(new UserIntegrationAction(c, new ActionListenerStub() {

            @Override
            public void OK(final Object obj) {
                mH.post(new Runnable() {

                    @Override
                    public void run() {
                        // Replaces the shared object that the integral row passes on when tapped;
                        // the assignment runs on mH's thread, the same thread that handles clicks.
                        mUserIntegrationInfo = (UserIntegrationInfo) obj;
                        TextView tv = (TextView) findViewById(R.id.zqAccountUserIntegralData);
                        tv.setText(mUserIntegrationInfo.getRemainIntegration() + "积分");
                    }
                });

            }

            @Override
            public void ERROR(int resultCode, String message) {
            }

            @Override
            public void HTTPERROR(int statusCode) {
            }

        }));

        //签到显示的影藏
        if (SESharedPerferencesUtil.getInstance(mContext, 0).getIsSupportSignin()) {
            findViewById(R.id.zqAccountUserIntegral).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.zqAccountUserIntegral).setVisibility(View.GONE);
        }

        //我有笔记
        ZQThreadDispatcher.dispatch(new QryBookNoteListAction(c, ActionConstant.phone_number,
                AppConfig.getEnterpriseId(), 1, 1000, new ActionListenerStub(){

            @Override
            public void OK(final Object obj) {
                final MyBookNoteResult result = (MyBookNoteResult)obj;
                if (result != null ) {
                    mH.post(new Runnable() {

                        @Override
                        public void run() {
                            int totalNoteCount = 0;
                            ArrayList<ZQBookNoteInfo> infos = result.getBookNoteInfos();
                            for(ZQBookNoteInfo info : infos) {
                                // Each note count arrives as a string and is parsed before adding,
                                // so counts "3" and "5" give the label "8条".
                                totalNoteCount += Integer.parseInt(info.getNoteDetailCount());
                            }
                            TextView tv = (TextView) findViewById(R.id.zqAccountUserNoteNumber);
                            tv.setText(totalNoteCount + "条");

                        }
                    });
                }
            }
        }));

        //我有任务
        ZQThreadDispatcher.dispatch(new ZQGetUserTaskListAction(c, 0, 10, new ActionListenerStub() {
            public void OK(final Object obj) {
                final JSONObject bean = (JSONObject) obj;
                if (bean != null) {
                    mH.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject totalObj = bean.getJSONObject("page");
                                int taskCount = totalObj.getInt("totalNum");
                                if(taskCount > 0) {
                                    findViewById(R.id.zqAccountUserTask).setVisibility(View.VISIBLE);
                                    TextView tv = (TextView) findViewById(R.id.zqAccountUserTaskCount);
                                    tv.setText("我有" + taskCount + "个任务");
                                } else {
                                    findViewById(R.id.zqAccountUserTask).setVisibility(View.GONE);
                                }

                            } catch(JSONException jsonE) {

                            }
                        }
                    });
                }
            }
        }));

        //新消息提示
        ZQThreadDispatcher.dispatch(new ZQQueryWhetherHasNewMsgAction(c, new ActionListenerStub() {
            public void OK(final Object obj) {
                final JSONObject json = (JSONObject)obj;
                mH.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String systemMsg = json.getString("systemMsg");
                            String enterpriseMsg = json.getString("enterpriseMsg");
                            String questionMsg = json.getString("questionMsg");
                            // The tag appears when systemMsg or enterpriseMsg equals "y" in any
                            // case; all three keys are read first, so if any is missing the
                            // JSONException leaves the tag as it was.
                            if(systemMsg.compareToIgnoreCase("y") == 0 ||
                                    enterpriseMsg.compareToIgnoreCase("y") == 0) {
                                messageIv.showTag();
                            } else {
                                messageIv.hideTag();
                            }
                        } catch(JSONException e) {

                        }
                    }
                });
            }
        }));

        // Each full refresh also recalculates the cache size label.
        mH.sendEmptyMessage(0);
    }

    /**
     * Held in a field so both button listeners can dismiss the dialog; they run only after show,
     * by which time the field is set.
     */
    Dialog mConfirmDialog;
    protected void showClearCacheConfirmDialog() {
        mConfirmDialog = CommonUtil.createSpecialConfirmDialog2((Activity) mContext,
                R.string.zq_account_clearcache_confirm, new CommonUtil.ConfirmListener() {

                    @Override
                    public void onClick(View v) {
                        mConfirmDialog.dismiss();
                        tryToClearCache();
                    }
                }, new CommonUtil.CancelListener() {

                    @Override
                    public void onClick(View v) {
                        mConfirmDialog.dismiss();
                    }

                }, R.string.sure, R.string.cancel);
        mConfirmDialog.show();
    }

    protected void tryToClearCache() {
        File file = SDcardUtil.getImagePath();
        try {
            // An IOException is swallowed, so no success toast appears, but the cache label is
            // refreshed either way.
            FileUtil.deleteFolderFile(file.getPath(), false);
            Utils.showToast(mContext, "清除缓存成功！");
        } catch(IOException e) {
        }

        mH.sendEmptyMessage(0);
    }
}
