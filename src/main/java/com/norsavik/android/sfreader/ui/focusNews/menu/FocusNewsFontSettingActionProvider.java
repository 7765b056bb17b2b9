/*
 * Builds the action view for a menu item: an icon that is w*2 wide and w tall, with its image kept
 * to the left w-by-w square by right padding. A tap on the icon is forwarded to whatever listener
 * was last given to setOnClickListener, so the provider can be created before the handler that
 * reacts to it is known.
 */
package com.norsavik.android.sfreader.ui.focusNews.menu;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;

public class FocusNewsFontSettingActionProvider extends ActionProvider {

    /**
     * Read at click time rather than captured when the view is built, so a listener set after
     * onCreateActionView still receives taps; while it is null, taps are ignored.
     */
    private View.OnClickListener onClickListener;

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public FocusNewsFontSettingActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // w is whatever ZQUtils.dp2px returns for 20; the view is twice that wide, and the right
        // padding of w leaves the drawable only the left square, which CENTER_CROP then fills.
        int w = ZQUtils.dp2px(20);
        int h = w;
        Context context = getContext();
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(w * 2, h);
        ImageView fontSettingIcon = new ImageView(context);
        fontSettingIcon.setLayoutParams(frameLayoutParams);
        fontSettingIcon.setImageResource(R.drawable.focus_news_font_setting_icon);
        fontSettingIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fontSettingIcon.setContentDescription("");
        fontSettingIcon.setPadding(0, 0, w, 0);
        fontSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
            }
        });
        return fontSettingIcon;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
