/*
 * Binds IconItemPO rows into list items with an icon and a label, and highlights the row whose
 * name equals the voicer string, using night or day drawables and colors. The highlighted row's
 * view and label sit in shared fields, so a later click on any row can put that row back to the
 * plain look before the clicked row is highlighted. Each click then passes the row position, view
 * and label to the listener from setListener, which must be set before any row is tapped.
 */
package com.pelrotra.sfreader.soundreader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.pelrotra.sfreader.ui.adapter.BaseListArrayAdapter;
import com.pelrotra.sfreader.ui.adapter.ViewHolder;

import java.util.List;

public class IconItemAdapter extends BaseListArrayAdapter<IconItemPO> {
    private final static String TAG = "IconItemAdapter";
    private boolean isNight = false;

    /**
     * Label and view of the row drawn as the preset choice; shared by all holders and cleared once
     * a click has restored them.
     */
    private TextView mDefaultText;
    private View mDefaultView;

    private IconChooseListener mListener;
    private final Context ctx;

    public void setListener(IconChooseListener listener) {
        mListener = listener;
    }

    /**
     * Name of the preset selection. A click that restores the preset row sets it to the empty
     * string, after which clicks skip the restore step.
     */
    private String voicer;

    public IconItemAdapter(Context context, int textViewResourceId, List<IconItemPO> objects, boolean isNight,
                           String voicer) {
        super(context, textViewResourceId, objects);
        this.ctx = context;
        this.isNight = isNight;
        this.voicer = voicer;
    }

    @Override
    protected ViewHolder view2Holder(View view) {
        return new InnerViewHolder(view);
    }

    @Override
    protected void bindView(ViewHolder holder, IconItemPO item) {
        InnerViewHolder innerHolder = (InnerViewHolder) holder;
        innerHolder.initData(item);
    }

    public class InnerViewHolder extends ViewHolder {
        private final View mItem;
        private final ImageView mIcon;
        private final TextView mText;

        public InnerViewHolder(View view) {
            mItem = get(view, R.id.choose_voice_rl);
            mIcon = (ImageView) get(view, R.id.choose_voice);
            mText = (TextView) get(view, R.id.choose_voice_tv);
        }

        public void initData(IconItemPO item) {
            // Captured at bind time and read later by the click handler, so the listener receives
            // the position from the row's most recent bind.
            final int position = getCurrentPosition();
            // An id of zero or below means no icon, so a fixed placeholder drawable is shown.
            if (item.getResId() > 0) {
                mIcon.setImageResource(item.getResId());
            } else {
                mIcon.setImageResource(R.drawable.user_header_secret);
            }
            if (item.getStringId() > 0) {
                mText.setText(ctx.getText(item.getStringId()));
            } else {
                mText.setText("");
            }
            // If several bound rows match, the shared fields end up pointing at the last one
            // bound.
            if (item.getName().equals(voicer)) {
                mDefaultView = mItem;
                if (isNight) {
                    mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.voice_choose_bg_night));
                } else {
                    mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.voice_choose_bg));
                }
                mText.setTextColor(ctx.getResources().getColor(R.color.color_0078fe));
                mDefaultText = mText;
            } else {
                if (isNight) {
                    mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_black));
                    mText.setTextColor(ctx.getResources().getColor(R.color.black_mode_gray));
                } else {
                    mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_white));
                    mText.setTextColor(ctx.getResources().getColor(R.color.common_text_black));
                }
            }
            mItem.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The restore runs only while a preset name is set and its row has been bound.
                    // Clearing the fields afterwards makes it run at most once.
                    if (!TextUtils.isEmpty(voicer)) {
                        if (mDefaultView != null && mDefaultText != null) {
                            if (isNight) {
                                mDefaultView.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_black));
                                mDefaultText.setTextColor(ctx.getResources().getColor(R.color.black_mode_gray));
                            } else {
                                mDefaultView.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_white));
                                mDefaultText.setTextColor(ctx.getResources().getColor(R.color.common_text_black));
                            }
                            voicer = "";
                            mDefaultView = null;
                            mDefaultText = null;
                        }
                    }
                    // The clicked row is highlighted whether or not a restore ran. The adapter
                    // does not unhighlight rows marked by earlier clicks; it hands this view and
                    // label to the listener.
                    if (isNight) {
                        mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.voice_choose_bg_night));
                    } else {
                        mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.voice_choose_bg));
                    }
                    mText.setTextColor(ctx.getResources().getColor(R.color.color_0078fe));

                    mListener.chooseIcon(position, mItem, mText);
                }
            });

        }

    }

}
