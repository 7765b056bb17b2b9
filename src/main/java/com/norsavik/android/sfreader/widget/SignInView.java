/*
 * Shows one sign-in entry in one of three inflated sub-layouts, with one visible at a time. Each
 * mode method sets the visibility of the three layouts and repoints dayTv and pointTv at the day
 * and point text views inside the one it shows, so text written afterwards lands in the visible
 * layout. setMode picks the layout from a mode code and an isToday flag, then writes the day and
 * point text. setSignPoint writes raw strings into whichever pair was picked last.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class SignInView extends RelativeLayout {

    /**
     * Mode codes taken by setMode; the three layout methods also store these constants in mode.
     */
    private static final int CHECK_MODE = 0;
    private static final int UNCHECK_MODE = 1;
    private static final int SIGN_MODE = 2;

    private int mode;

    private View checkLayout, signLayout, uncheckLayout;

    /**
     * Point at the text views of the currently shown layout; each mode method reassigns them.
     */
    private TextView dayTv, pointTv;

    public SignInView(Context context) {
        super(context);
        initView(context, null);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SignInView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs){
        // Inflated with this as the parent and attached, so findViewById finds the three
        // sub-layouts as descendants.
        LayoutInflater.from(context).inflate(R.layout.signin_check_layout, this);
        checkLayout = findViewById(R.id.check_layout);
        signLayout = findViewById(R.id.sign_layout);
        uncheckLayout = findViewById(R.id.uncheck_layout);
        // Starts in the uncheck layout so dayTv and pointTv are set before any setMode or
        // setSignPoint call.
        unCheckMode();
    }


    public void setMode(int mode, int point, String day, boolean isToday){
        // Stays empty for an unknown mode code, which keeps the current layout and writes an empty
        // point text.
        String p = "";
        switch (mode){
            case CHECK_MODE:
                // Only a CHECK_MODE entry for today shows the sign layout with the 积分 suffix
                // (point 5 gives +5积分); other days show the uncheck layout with just +5.
                if(isToday){
                    signMode();
                    p = "+" + String.valueOf(point) +"积分";
                }else{
                    unCheckMode();
                    p = "+" + String.valueOf(point);
                }
                break;
            case UNCHECK_MODE:
                // An UNCHECK_MODE code shows the check layout, and SIGN_MODE below shows the
                // uncheck layout.
                checkMode();
                p = "+" + String.valueOf(point);
                break;
            case SIGN_MODE:
                unCheckMode();
                p = "+" + String.valueOf(point);
                break;
            default:
                break;
        }
        // Written after the switch because the mode methods above choose which text views these
        // are.
        dayTv.setText(day);
        pointTv.setText(p);
    }

    public void unCheckMode(){
        mode = UNCHECK_MODE;
        uncheckLayout.setVisibility(VISIBLE);
        checkLayout.setVisibility(GONE);
        signLayout.setVisibility(GONE);
        dayTv = (TextView) findViewById(R.id.uncheck_day);
        pointTv = (TextView) findViewById(R.id.uncheck_point);
    }

    public void checkMode(){
        mode = CHECK_MODE;
        uncheckLayout.setVisibility(GONE);
        checkLayout.setVisibility(VISIBLE);
        signLayout.setVisibility(GONE);
        dayTv = (TextView) findViewById(R.id.check_day);
        pointTv = (TextView) findViewById(R.id.check_point);
    }

    public void signMode(){
        mode = SIGN_MODE;
        uncheckLayout.setVisibility(GONE);
        checkLayout.setVisibility(GONE);
        signLayout.setVisibility(VISIBLE);
        dayTv = (TextView) findViewById(R.id.sign_day);
        pointTv = (TextView) findViewById(R.id.sign_point);
    }

    /**
     * Writes into the pair chosen by the last mode call, with no prefix added.
     */
    public void setSignPoint(String day, String point){
        dayTv.setText(day);
        pointTv.setText(point);
    }


}
