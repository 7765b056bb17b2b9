/*
 * Title overlay with a back button, a title and a detail panel that slides in from the right. A
 * tap on back calls the listener's back(); a tap on detail calls cancelTitleHide, slides the panel
 * in and fades the title bar out. show and hide only animate views that are in a given state, and
 * a listener must be set before detail is tapped, since that path calls it without a null check.
 */
package com.norsavik.android.sfreader.videoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class VideoTitleLayout extends FrameLayout implements View.OnClickListener{

    /**
     * Length in milliseconds of every slide and fade here.
     */
    private static final int DURATION = 500;

    private TextView titleTv;
    private TextView detailTv;
    private View detailLayout;
    private TextView detailTitleView;
    private TextView detailContentView;
    private VideoTitleImp videoTitleListener;

    private View titleLayout;

    public VideoTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public VideoTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoTitleLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.video_play_title_layout, this);
        titleLayout = findViewById(R.id.title_layout);
        // Registering a click listener makes the title bar clickable, so taps on it are consumed
        // and fall into the default case.
        titleLayout.setOnClickListener(this);
        initTitleLayout();
    }

    private void initTitleLayout() {
        ImageView backView = (ImageView) titleLayout.findViewById(R.id.back);
        backView.setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.title);
        detailTv = (TextView) findViewById(R.id.detail);
        detailTv.setOnClickListener(this);

        detailLayout = findViewById(R.id.detail_layout);
        detailTitleView = (TextView) findViewById(R.id.detail_title);
        detailContentView = (TextView) findViewById(R.id.detail_content);

    }

    /**
     * A null or empty name or details leaves the existing text unchanged; the name fills both the
     * title and the detail heading.
     */
    public void setVideoInfo(String name, String details) {
        if(!TextUtils.isEmpty(name)) {
            titleTv.setText(name);
            detailTitleView.setText(name);
        }
        if (!TextUtils.isEmpty(details)) {
            detailContentView.setText(details);
        }
    }

    private void hideTitleLayout() {
        AnimationUtils.alphaHideAnimation(titleLayout, true, DURATION);
    }

    /**
     * The detail panel always slides out with animation, whatever animate says; each view is
     * animated only while it is visible.
     */
    public void hide(boolean animate) {
        if(detailLayout.getVisibility() == VISIBLE) {
            AnimationUtils.translateToScreenRightAndFixAnimation(detailLayout, DURATION);
        }
        if(titleLayout.getVisibility() == VISIBLE) {
            AnimationUtils.alphaHideAnimation(titleLayout, animate, DURATION);
        }
    }

    /**
     * Shows only the title bar; an open detail panel is not brought back.
     */
    public void show(boolean animate) {
        AnimationUtils.alphaShowAnimation(titleLayout, animate, DURATION);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (videoTitleListener != null) {
                    videoTitleListener.back();
                }
                break;
            // The panel is made visible before its slide-in starts, and the title bar fades out at
            // the same time.
            case R.id.detail:
                videoTitleListener.cancelTitleHide();
                detailLayout.setVisibility(VISIBLE);
                AnimationUtils.translateFromScreenRightAndFixAnimation(detailLayout, DURATION);
                hideTitleLayout();
                break;
            default:
                break;
        }
    }

    public VideoTitleImp getVideoTitleListener() {
        return videoTitleListener;
    }

    public void setVideoTitleListener(VideoTitleImp videoTitleListener) {
        this.videoTitleListener = videoTitleListener;
    }

    public static interface VideoTitleImp {
        public void back();

        public void cancelTitleHide();

    }
}
