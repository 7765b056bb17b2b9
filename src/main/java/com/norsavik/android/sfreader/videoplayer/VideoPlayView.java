package com.norsavik.android.sfreader.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video surface of the player screen. VideoPlayer drives it through the VideoView API; here the
 * picture keeps its aspect ratio and is centred in the space it gets.
 */
public class VideoPlayView extends VideoView {

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
