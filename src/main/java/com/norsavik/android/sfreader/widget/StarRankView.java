/*
 * Shows a 0 to 100 rating as five star images, each covering a band of 20 points: a star is
 * half-filled from the middle of its band and full at its end. setProgress blanks every star
 * first, then applies the thresholds in rising order, so a later full image replaces an earlier
 * half one.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsavik.android.sfreader.R;

public class StarRankView extends FrameLayout {

    private ImageView star20, star40, star60, star80, star100;
    private Context context;

    public StarRankView(Context context) {
        this(context, null);
    }

    public StarRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initView, which inflates the layout with it.
        this.context = context;
        initView();
    }

    private void initView(){
        // Attached to this frame so the five ImageViews become children that findViewById can
        // reach.
        LayoutInflater.from(context).inflate(R.layout.starrank_layout, this, true);
        star20 = (ImageView) findViewById(R.id.star_20);
        star40 = (ImageView) findViewById(R.id.star_40);
        star60 = (ImageView) findViewById(R.id.star_60);
        star80 = (ImageView) findViewById(R.id.star_80);
        star100 = (ImageView) findViewById(R.id.star_100);
    }


    // 0到100之间的值
    public void setProgress(int progress){
        // All five are reset first, so lowering the value clears stars set by an earlier call.
        star20.setImageResource(R.drawable.ic_star_blank);
        star40.setImageResource(R.drawable.ic_star_blank);
        star60.setImageResource(R.drawable.ic_star_blank);
        star80.setImageResource(R.drawable.ic_star_blank);
        star100.setImageResource(R.drawable.ic_star_blank);
        // Thresholds step by 10: 45 leaves the first two stars full and the rest blank, and 55
        // adds a half third star. Below 10 every star stays blank, and 100 or more fills all five.
        if(progress >= 10){
            star20.setImageResource(R.drawable.ic_star_half);
        }
        if(progress >= 20){
            star20.setImageResource(R.drawable.ic_star_full);
        }
        if(progress >= 30){
            star40.setImageResource(R.drawable.ic_star_half);
        }
        if(progress >= 40){
            star40.setImageResource(R.drawable.ic_star_full);
        }
        if(progress >= 50){
            star60.setImageResource(R.drawable.ic_star_half);
        }
        if(progress >= 60){
            star60.setImageResource(R.drawable.ic_star_full);
        }
        if(progress >= 70){
            star80.setImageResource(R.drawable.ic_star_half);
        }
        if(progress >= 80){
            star80.setImageResource(R.drawable.ic_star_full);
        }
        if(progress >= 90){
            star100.setImageResource(R.drawable.ic_star_half);
        }
        if(progress >= 100){
            star100.setImageResource(R.drawable.ic_star_full);
        }
    }
}
