/*
 * Shows the user's points and a row of eight daily sign-in slots, and lets the user sign in for
 * today. On creation, a GET_DETAIL_INTEGRAL message to mH starts the sign-in details request. The
 * point totals come from intent extras, or from a points request when the total extra is 0. Each
 * network callback posts its work to mH, so view updates run on the thread that created the
 * activity. Tapping sign-in sends SIGN_BUTTON, and on success storeSignData adds the points that
 * initDetailData recorded for today, so the details must load before signing in for today's slot
 * and points to change.
 */
package com.norsavik.android.sfreader.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.SignInView;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.UserIntegrationInfo;
import com.brarovan.httpsdk.bean.UserSignDetailInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.UserIntegrationAction;
import com.brarovan.httpsdk.http.face.norsavik.UserSignInAction;
import com.brarovan.httpsdk.http.face.norsavik.UserSignInDetailsAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户积分签到界面
 */
public class ZQUserSignActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Intent extra keys a caller uses to pass remaining and total points; initTotalData reads both
     * with a default of 0.
     */
    public static final String ZQ_USER_LEFT_INTEGRAL = "zq_left_integral";
    public static final String ZQ_USER_TOTAL_INTEGRAL = "zq_total_integral";

    //“我的总积分”跳转到“积分流水”
    private LinearLayout signIntegralLayout;
    //今日签到-->签到按钮
    private Button signBtn;
    //今日签到-->CheckBox
    private CheckBox checkBox;
    //今日可用总积分
    private TextView signIntegralTv;
    //今日已消耗积分
    private TextView signIntegralInstruction;
    //连续签到总天数
    private TextView signDayCount;
    /**
     * Opens ZQUserIntegralRuleActivity when tapped (see onClick).
     */
    private TextView rightTitleBtn;
    /**
     * Set to this in initView and used to look up the per-user preferences.
     */
    Context mContext;

    //用户的总积分
    private int total;
    //用户的剩余积分
    private int left;
    //连续签到的总天数
    private int continueSign;
    /**
     * Message codes handled by mH; they share values with UN_SIGN/SIGN_FINISHED but are never
     * compared with them.
     */
    private final int GET_DETAIL_INTEGRAL = 0;
    private final int SIGN_BUTTON = 1;
    /**
     * Per-day sign status values compared against SignDayDetailsBean.getSignStatus().
     */
    private final int UN_SIGN = 0;
    private final int SIGN_FINISHED = 1;

    //获取连续签到天数，分，积分数据
    private UserSignDetailInfo mUserSignDetailInfo = new UserSignDetailInfo();

    //用户签到天数列表
    private List<SignInView> signList;

    //当天签到索引
    private int todayIndex = -1;
    //当天签到积分
    private int todayPoint = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_user_sign_layout);
        // Wires views, starts the details request and fills the point totals.
        initToolBar(getResources().getString(R.string.zq_account_integral));
        initView();

    }


    private void initView() {
        mContext = this;
        rightTitleBtn = (TextView) findViewById(R.id.zq_user_sign_right_btn);
        rightTitleBtn.setOnClickListener(this);
        signIntegralLayout = (LinearLayout) findViewById(R.id.sign_integral_layout);
        signIntegralLayout.setOnClickListener(this);

        signDayCount = (TextView) findViewById(R.id.sign_integral_days);
        signIntegralTv = (TextView) findViewById(R.id.sign_integral_tv);
        signIntegralInstruction = (TextView) findViewById(R.id.sign_integral_used_instruction);

        // Slot i in signList shows entry i of the sign day details, so the order here fixes which
        // day each view shows.
        signList = new ArrayList<>();
        SignInView sign1 = (SignInView) findViewById(R.id.sign1);
        signList.add(sign1);
        SignInView sign2 = (SignInView) findViewById(R.id.sign2);
        signList.add(sign2);
        SignInView sign3 = (SignInView) findViewById(R.id.sign3);
        signList.add(sign3);
        SignInView sign4 = (SignInView) findViewById(R.id.sign4);
        signList.add(sign4);
        SignInView sign5 = (SignInView) findViewById(R.id.sign5);
        signList.add(sign5);
        SignInView sign6 = (SignInView) findViewById(R.id.sign6);
        signList.add(sign6);
        SignInView sign7 = (SignInView) findViewById(R.id.sign7);
        signList.add(sign7);
        SignInView sign8 = (SignInView) findViewById(R.id.sign8);
        signList.add(sign8);

        signBtn = (Button) findViewById(R.id.zq_sign_btn);
        signBtn.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.sign_checkbox);
        // The checkbox state is stored per user, keyed by ActionConstant.user_id.
        boolean is = SESharedPerferencesUtil.getInstance(mContext, ActionConstant.user_id).getAutoPopSignin();
        checkBox.setChecked(is);

        // The listener is attached after setChecked, so restoring the saved value does not write
        // it back.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SESharedPerferencesUtil.getInstance(mContext, ActionConstant.user_id)
                        .autoPopSignin(isChecked);
            }
        });


        // The progress view is hidden by hideProgress on success and on both failure paths of
        // dispatchIntegralQuery.
        findViewById(R.id.zqUserIntegralDetailLoadProgress).setVisibility(View.VISIBLE);
        // Queued on mH instead of called directly, so the request is dispatched after initView
        // returns.
        mH.sendEmptyMessage(GET_DETAIL_INTEGRAL);

        // Runs independently of the details request; the two results can arrive in either order.
        initTotalData();
    }


    /**
     * Routes the two message codes to their request methods; other codes are ignored.
     */
    protected Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case GET_DETAIL_INTEGRAL:
                    dispatchIntegralQuery();
                    break;
                case SIGN_BUTTON:
                    dispatchSignQuery();
                    break;
            }

        }
    };

    /**
     * 总积分和消耗的积分
     */
    private void initTotalData() {
        Intent intent = getIntent();
        left = intent.getIntExtra(ZQ_USER_LEFT_INTEGRAL, 0);
        total = intent.getIntExtra(ZQ_USER_TOTAL_INTEGRAL, 0);
        // A total of 0 means the caller passed no totals, so they are fetched. Otherwise, with
        // left 30 and total 100, the screen shows "30" and 累计获得100积分，已消费70积分.
        if (total == 0) {
            refreshTotalData();
        } else {
            setTotalData();
        }
    }

    /**
     * 设置，累计获得积分，已消耗积分
     */
    private void setTotalData() {
        signIntegralTv.setText(left + "");
        StringBuffer sb = new StringBuffer();
        sb.append("累计获得").append(total).append("积分，已消费").append((total - left)).append("积分");
        signIntegralInstruction.setText(sb.toString());
    }

    /**
     * 更新用户积分
     */
    private void refreshTotalData() {
        // The response gives remaining and consumed points, and the total is their sum: remaining
        // 30 plus consumed 70 gives 100.
        ZQThreadDispatcher.dispatch(new UserIntegrationAction(this, new ActionListenerStub() {
            @Override
            public void OK(final Object obj) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        UserIntegrationInfo mUserIntegrationInfo = (UserIntegrationInfo) obj;
                        left = mUserIntegrationInfo.getRemainIntegration();
                        total = mUserIntegrationInfo.getConsumeIntegration() + left;
                        setTotalData();
                    }
                });
            }

            @Override
            public void ERROR(int errCode, String e) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only a toast is shown, and left/total keep the intent values.
                        ToastUtil.showToast(ZQUserSignActivity.this, R.string.comment_fail_text);
                    }
                });
            }

            @Override
            public void HTTPERROR(int responseCode) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(ZQUserSignActivity.this, R.string.comment_fail_text);
                    }
                });
            }
        }));
    }


    /**
     * 初始化签到详情
     */
    private void initDetailData() {
        // Reads the continuous-day count, then fills up to eight slots and finds today's entry.
        if (mUserSignDetailInfo != null) {
            continueSign = mUserSignDetailInfo.getContinuityDayCount();
            signDayCount.setText(continueSign + "");
            List<UserSignDetailInfo.SignDayDetailsBean> details = mUserSignDetailInfo.getSignDayDetails();
            if (details != null) {
                // The loop runs to min(size, 8): 10 entries fill slots 0 to 7, while 5 entries
                // leave slots 5 to 7 untouched.
                for (int i = 0; i < (details.size() < 8 ? details.size() : 8); i++) {
                    UserSignDetailInfo.SignDayDetailsBean bean = details.get(i);
                    //获取要签到的索引
                    if (bean.isToday() && bean.getSignStatus() == UN_SIGN) {
                        todayIndex = i;
                        todayPoint = bean.getIntegration();
                        //已签到
                    } else if (bean.isToday() && bean.getSignStatus() == SIGN_FINISHED) {
                        signBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.zq_user_sign_integral_on));
                        signBtn.setText(getResources().getString(R.string.zq_account_signed));
                        signBtn.setClickable(false);
                    }
                    signList.get(i).setMode(bean.getSignStatus(), bean.getIntegration(), bean.getDayDesc(),
                            bean.isToday());
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initView.
        if (v == rightTitleBtn) {
            Intent intent = new Intent(this, ZQUserIntegralRuleActivity.class);
            startActivity(intent);
        } else if (v == signIntegralLayout) {
            //去 积分详情
            Intent intent = new Intent(this, ZQUserIntegralDetailActivity.class);
            startActivity(intent);
        } else if (v == signBtn) {
            //签到
            signBtn.setClickable(false);
            findViewById(R.id.zqUserIntegralDetailLoadProgress).setVisibility(View.VISIBLE);
            mH.sendEmptyMessage(SIGN_BUTTON);
        }
    }

    /**
     * 获取积分详情
     */
    private void dispatchIntegralQuery() {
        // Captured for the toasts, because inside the anonymous classes `this` refers to the
        // listener or runnable.
        final Context activity = this;
        ZQThreadDispatcher.dispatch(new UserSignInDetailsAction(this, new ActionListenerStub() {
            @Override
            public void OK(final Object obj) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {

                        // Replaces the empty default object so initDetailData and storeSignData
                        // read the server's data.
                        mUserSignDetailInfo = (UserSignDetailInfo) obj;

                        initDetailData();
                        hideProgress();
                    }
                });
            }

            @Override
            public void ERROR(int errCode, String e) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity, R.string.comment_fail_text);
                        hideProgress();
                    }
                });

            }

            @Override
            public void HTTPERROR(int responseCode) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity, R.string.comment_fail_text);
                        hideProgress();
                    }
                });

            }
        }));
    }

    /**
     * Called on every completion path of both requests.
     */
    private void hideProgress() {
        findViewById(R.id.zqUserIntegralDetailLoadProgress).setVisibility(View.GONE);
    }

    /**
     * 签到回传数据
     */
    private void dispatchSignQuery() {
        final Context activity = this;
        ZQThreadDispatcher.dispatch(new UserSignInAction(this, new ActionListenerStub() {
            @Override
            public void OK(final Object obj) {

                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // Catching here keeps hideProgress below running if storeSignData throws.
                        try {
                            storeSignData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so the progress view is hidden even when
                        // storeSignData fails.
                        hideProgress();
                    }
                });
            }

            @Override
            public void ERROR(int errCode, String e) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables the button so the user can retry after a failed sign-in.
                        signBtn.setClickable(true);
                        ToastUtil.showToast(activity, R.string.comment_fail_text);
                        hideProgress();
                    }
                });

            }

            @Override
            public void HTTPERROR(int responseCode) {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        signBtn.setClickable(true);
                        ToastUtil.showToast(activity, R.string.comment_fail_text);
                        hideProgress();
                    }
                });
            }
        }));
    }


    /**
     * 签到之后，本地存储
     */
    private void storeSignData() {
        // Example: with todayPoint 5, left 30 and total 100, the result is left 35 and total 105,
        // and consumed stays 70. If today's unsigned entry was never found, todayIndex stays -1
        // and todayPoint stays 0, so the totals and slots are unchanged but the day count still
        // rises by one.
        signBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.zq_user_sign_integral_on));
        signBtn.setText(getResources().getString(R.string.zq_account_signed));


        //总积分,和已消耗积分
        left += todayPoint;
        total += todayPoint;
        setTotalData();

        if (todayIndex >= 0) {
            UserSignDetailInfo.SignDayDetailsBean bean = mUserSignDetailInfo.getSignDayDetails().get(todayIndex);
            // 1 is SIGN_FINISHED; the bean is updated so the slot redraws as signed.
            bean.setSignStatus(1);
            signList.get(todayIndex).setMode(bean.getSignStatus(), bean.getIntegration(), bean.getDayDesc(), bean.isToday());
        }

        //连续签到
        continueSign++;
        // The new count is written into the info object, so it matches the label.
        mUserSignDetailInfo.setContinuityDayCount(continueSign);
        signDayCount.setText(String.valueOf(continueSign));

        //当天签到状态
        SESharedPerferencesUtil.getInstance(mContext, ActionConstant.user_id)
                .setSignInInfo(System.currentTimeMillis());

    }


}
