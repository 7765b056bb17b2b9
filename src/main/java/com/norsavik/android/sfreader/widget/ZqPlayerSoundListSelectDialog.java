package com.norsavik.android.sfreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

/**
 * Episode range picker of the audio player: the book's episodes are split into ranges of 20
 * ("1-20", "21-40", ...), three per row. Tapping a range closes the dialog and hands its first
 * and last episode (1-based) to the listener.
 */
public class ZqPlayerSoundListSelectDialog extends Dialog {

    public interface SoundListSelectClickListener {
        void SoundListSelectClick(int start, int end);
    }

    private static final int RANGE_SIZE = 20;
    private static final int COLUMNS = 3;

    private final Context mContext;
    private SoundListSelectClickListener mListener;

    public ZqPlayerSoundListSelectDialog(Context context, int count) {
        super(context, R.style.common_dialog);
        mContext = context;
        setCanceledOnTouchOutside(true);
        buildViews(count);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    private void buildViews(int count) {
        ScrollView scroll = new ScrollView(mContext);
        scroll.setBackgroundColor(0xffffffff);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout row = null;
        int index = 0;
        for (int start = 1; start <= count; start += RANGE_SIZE) {
            final int s = start;
            final int e = Math.min(count, start + RANGE_SIZE - 1);
            if (index % COLUMNS == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(row);
            }
            TextView tv = new TextView(mContext);
            tv.setText(s + "-" + e);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(0xff333333);
            tv.setPadding(dp(10), dp(8), dp(10), dp(8));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.SoundListSelectClick(s, e);
                    }
                }
            });
            row.addView(tv, new LinearLayout.LayoutParams(dp(90), LinearLayout.LayoutParams.WRAP_CONTENT));
            index++;
        }
        scroll.addView(root);
        setContentView(scroll);
        getWindow().setLayout(dp(90) * COLUMNS + 2 * pad, index > 3 * COLUMNS ? dp(200)
                : LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setSoundListSelectClick(SoundListSelectClickListener listener) {
        mListener = listener;
    }
}
