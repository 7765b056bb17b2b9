/*
 * A slider page for a banner carousel: getSliderView inflates banner_layout, keeps its picture and
 * video-mask views in fields and passes the view to bindSliderToPager. Callers load pictures
 * through getImageView, which returns null until that inflation has run.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norsavik.android.sfreader.R;

import net.cpacm.library.slider.BaseSliderView;

public class BannerView extends BaseSliderView {
    private ImageView imageView;
    private ImageView videoMaskView;
    /**
     * The caller's banner type; the code only compares it with 6 to choose the mask visibility.
     */
    private int type;

    public BannerView(Context context, int type) {
        super(context);
        this.type = type;
        if (videoMaskView != null) {
            // type 6 marks a video banner, which shows the play mask
            videoMaskView.setVisibility(6 == type ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getSliderView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, null);
        imageView = (ImageView) v.findViewById(R.id.banner_image);
        videoMaskView = (ImageView) v.findViewById(R.id.banner_mask_videoplay);
        bindSliderToPager(v);
        return v;
    }

    public ImageView getImageView(){
        return imageView;
    }
}
