/*
 * Full-screen daily sign-in popup. showFullScreen fetches sign-in details in the background, then
 * after a one-second delay stores them in info, fills eight day views through initData and shows
 * the window. Tapping the circle while today is unsigned sets todaySign, starts the frame
 * animation and sends a sign-in request. On success, storeSignData updates today's view, the
 * streak and the stored timestamp, and showTipAnimation then runs and dismisses the popup when it
 * ends. On failure, a toast shows the message and todaySign is cleared. The network callbacks
 * reach these shared fields only through uiHandler posts.
 */
package com.norsavik.android.sfreader.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.SignInView;
import com.brarovan.httpsdk.bean.UserSignDetailInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.UserSignInAction;
import com.brarovan.httpsdk.http.face.norsavik.UserSignInDetailsAction;

import java.util.ArrayList;
import java.util.List;

public class SignInPopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private View closeView;
    private TextView continueDay;
    private List<SignInView> signList;
    private View circularView;
    private ImageView gifView;
    private TextView signTv;
    private AnimationDrawable anim;
    private TextView tipTv;
    private CheckBox checkBox;
    private ValueAnimator tipAnimator;

    /**
     * When true, no sign-in request can be sent. A tap sets it before the request so repeated taps
     * cannot send a second one.
     */
    private boolean todaySign;
    /**
     * Index of today's unsigned entry. It stays -1 unless initData finds one, and storeSignData
     * indexes with it.
     */
    private int todayIndex = -1;
    private UserSignDetailInfo info;
    /**
     * Points for today's entry; storeSignData shows them in the tip as "+N积分".
     */
    private int todayPoint = 0;
    private int continueSign = 0;
    /**
     * Bound to the looper of the thread that builds the popup; network callbacks post their view
     * work here.
     */
    private Handler uiHandler = new Handler();

    public SignInPopupWindow(Context context) {
        super(context);
        this.context = context;
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_signin, null);
        setContentView(contentView);
        signList = new ArrayList<SignInView>();
        initView();
        setAnimationStyle(R.style.popwin_push_anim);

        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        // With clipping off, the window may extend past the screen edges, which the status-bar
        // offset used when showing relies on.
        setClippingEnabled(false);
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        closeView = contentView.findViewById(R.id.sign_close);
        continueDay = (TextView) contentView.findViewById(R.id.sign_continue_day);
        signTv = (TextView) contentView.findViewById(R.id.sign_text);
        circularView = contentView.findViewById(R.id.sign_circular);
        gifView = (ImageView) contentView.findViewById(R.id.sign_gif);
        gifView.setBackgroundResource(R.drawable.signin_animation);
        tipTv = (TextView) contentView.findViewById(R.id.sign_tip);
        checkBox = (CheckBox) contentView.findViewById(R.id.sign_checkbox);

        // Eight day slots in layout order, and initData fills at most eight entries to match.
        signList.add((SignInView) contentView.findViewById(R.id.sign1));
        signList.add((SignInView) contentView.findViewById(R.id.sign2));
        signList.add((SignInView) contentView.findViewById(R.id.sign3));
        signList.add((SignInView) contentView.findViewById(R.id.sign4));
        signList.add((SignInView) contentView.findViewById(R.id.sign5));
        signList.add((SignInView) contentView.findViewById(R.id.sign6));
        signList.add((SignInView) contentView.findViewById(R.id.sign7));
        signList.add((SignInView) contentView.findViewById(R.id.sign8));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        circularView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored once today is signed or a request is already pending.
                if(!todaySign) {
                    todaySign = true;
                    signIn();
                    // The background is reset before getBackground so a fresh AnimationDrawable
                    // starts from its first frame.
                    gifView.setBackgroundResource(R.drawable.signin_animation);
                    anim = (AnimationDrawable) gifView.getBackground();
                    anim.start();
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The auto-pop preference is saved as soon as the box toggles, including when
                // initData sets it.
                SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).
                        autoPopSignin(isChecked);
            }
        });
    }

    private void initData() {
        if(info == null) {
            return;
        }
        continueSign = info.getContinuityDayCount();
        continueDay.setText(String.valueOf(continueSign)+"天");
        List<UserSignDetailInfo.SignDayDetailsBean> been = info.getSignDayDetails();
        // Today counts as signed unless an entry is marked today with status 0. For example, if
        // the third entry is today with status 0, todayIndex becomes 2, todayPoint takes that
        // entry's integration and todaySign becomes false.
        todaySign = true;
        // Stops at the smaller of the list size and 8, so extra entries are ignored and a short
        // list leaves the remaining views untouched.
        for(int i = 0; i < been.size() && i < 8; i ++) {
            UserSignDetailInfo.SignDayDetailsBean bean = been.get(i);
            if(bean.isToday() && bean.getSignStatus() == 0) {
                todayIndex = i;
                todayPoint = bean.getIntegration();
                todaySign = false;
            }
            signList.get(i).setMode(bean.getSignStatus(), bean.getIntegration(), bean.getDayDesc(), bean.isToday());
        }
        signTv.setText(todaySign ? "已签到" : "签到");
        boolean auto = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).getAutoPopSignin();
        checkBox.setChecked(auto);
        // When already signed, the current time is recorded as the sign-in time, the same as after
        // a successful sign-in.
        if(todaySign) {
            SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setSignInInfo(System.currentTimeMillis());
        }

    }

    private void requestData(ActionListenerStub listenerStub) {
        ZQThreadDispatcher.dispatch(new UserSignInDetailsAction(context, listenerStub));
    }

    private void signIn() {
        // Views change only after the server confirms. Both callbacks post to uiHandler before
        // touching views or flags.
        ZQThreadDispatcher.dispatch(new UserSignInAction(context, new ActionListenerStub() {

            @Override
            public void OK(final Object obj) {
                super.OK(obj);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        storeSignData();
                        showTipAnimation();
                    }
                });
            }

            @Override
            public void ERROR(int resultCode, final String resultMsg) {
                super.ERROR(resultCode, resultMsg);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                        // Clearing the flag lets the user tap the circle again to retry.
                        todaySign = false;
                    }
                });

            }
        }));
    }

    /**
     * Expects info to be loaded and todayIndex to point at today's entry; initData sets both
     * whenever it leaves todaySign false.
     */
    private void storeSignData() {
        todaySign = true;
        tipTv.setText("+"+todayPoint+"积分");
        UserSignDetailInfo.SignDayDetailsBean bean = info.getSignDayDetails().get(todayIndex);
        // Only the local copy is marked signed (status 1), and the day view is redrawn from it.
        bean.setSignStatus(1);
        signList.get(todayIndex).setMode(bean.getSignStatus(), bean.getIntegration(), bean.getDayDesc(), bean.isToday());
        // The streak is advanced locally, for example 3 becomes 4, without fetching the details
        // again.
        continueSign ++;
        info.setContinuityDayCount(continueSign);
        continueDay.setText(String.valueOf(continueSign)+"天");
        SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setSignInInfo(System.currentTimeMillis());
        signTv.setText(todaySign ? "已签到" : "签到");
    }

    public void showFullScreen(final View parent) {

        // Only the OK callback is overridden, so the popup is shown only after a successful fetch.
        requestData(new ActionListenerStub() {
            @Override
            public void OK(final Object obj) {
                super.OK(obj);
                // The delay is 1000 ms; info is assigned inside the posted runnable, so initData
                // runs on the handler's thread.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        info = (UserSignDetailInfo) obj;
                        initData();
                        // CENTER gravity with a y offset equal to the status bar height.
                        showAtLocation(parent, Gravity.CENTER, 0, getStatusBarHeight());
                    }
                }, 1000);
            }
        });
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen status_bar_height by name and returns 0 when the id is not
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 展示获得奖励动画
     */
    public void showTipAnimation() {
        // Half the vertical distance from the tip to the circle. For example, a circle at y 600
        // and a tip at y 400 give 100.
        final float offsetY = (circularView.getY() - tipTv.getY() ) / 2;

        // Any running tip animation is cancelled so that two animators never drive tipTv at once.
        if(tipAnimator != null) {
            tipAnimator.cancel();
        }
        tipAnimator = new ValueAnimator();
        // The value runs -1 to 0 to 0.5 over 2000 ms with deceleration.
        tipAnimator.setFloatValues(-1f , 0f, 0.5f);
        tipAnimator.setTarget(tipTv);
        tipAnimator.setDuration(2000);
        tipAnimator.setInterpolator(new DecelerateInterpolator());
        tipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // While the value is negative, translation goes from 0 at -1 to offsetY at 0.
                // After that, alpha fades from 1 at 0 to 0 at 0.5.
                if(value < 0) {
                    tipTv.setTranslationY(offsetY * (1 + value));
                }else {
                    tipTv.setAlpha(1 - value * 2);
                }
            }
        });
        tipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tipTv.setAlpha(1);
                tipTv.setTranslationY(0);
                tipTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tipTv.setAlpha(0);
                tipTv.setTranslationY(0);
                tipTv.setVisibility(View.INVISIBLE);
                // Dismissing at the end means a successful sign-in closes the popup on its own.
                dismiss();
            }
        });
        tipAnimator.start();
    }




}
