package com.norsavik.android.sfreader.widget.asyncimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsavik.android.sfreader.main.ZQUtils;

/**
 * ImageView that loads its picture from a URL in the background (through the app's image
 * loader, cached on disk). An empty URL keeps the current picture.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        ZQUtils.displayImageAsync(url, this, false);
    }
}
