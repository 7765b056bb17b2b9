/*
 * Feeds a RecyclerView of top-level channels, each drawn with a background chosen by position and
 * with margins that depend on whether it is first, last or in between. setData splits a flat list
 * into the top-level channels shown as rows and per-parent child lists. A tap hands the channel's
 * id, name and child list to the registered OnChannelListener. The same Context supplies both the
 * item inflater and the dp-to-pixel conversion.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.brarovan.httpsdk.bean.ChannelBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Top-level channels only (parent id 0), in input order; these are the rows.
     */
    private List<ChannelBean> channels;
    /**
     * Child channels grouped by parent id. A parent with no children has no key, so its lookup
     * gives null.
     */
    private Map<Integer, ArrayList<ChannelBean>> channelMap;
    private OnChannelListener onChannelListener;
    private Context context;
    /**
     * Eight backgrounds, used in turn by row position.
     */
    @DrawableRes
    private
    int[] ids = {R.drawable.channel_blue,
            R.drawable.channel_yellow,
            R.drawable.channel_red,
            R.drawable.channel_burlywood,
            R.drawable.channel_turquoise,
            R.drawable.channel_yg,
            R.drawable.channel_purple,
            R.drawable.channel_green};

    public ChannelAdapter(Context context) {
        this.context = context;
        channels = new ArrayList<>();
        channelMap = new HashMap<>();
    }

    /**
     * Rebuilds both collections from scratch. Children are grouped regardless of input order, so a
     * child may come before its parent. Children whose parent id matches no top-level channel are
     * stored but never reached from a row.
     */
    public void setData(List<ChannelBean> lists) {
        channels.clear();
        channelMap.clear();
        for (ChannelBean channelBean : lists) {
            int parentId = channelBean.getParentId();
            if (parentId == 0) {
                channels.add(channelBean);
            } else {
                ArrayList<ChannelBean> childBeans = channelMap.get(parentId);
                // A list is created for a parent's first child; later children extend the stored
                // list.
                if (childBeans == null && !channelMap.containsKey(parentId)) {
                    childBeans = new ArrayList<>();
                }
                childBeans.add(channelBean);
                channelMap.put(parentId, childBeans);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_channel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final ChannelBean bean = channels.get(position);
        holder.channelName.setText(bean.getName());
        // Backgrounds repeat every eight rows: position 9 gives 9 % 8 = 1, the yellow background.
        int i = position % ids.length;
        holder.channelBg.setImageResource(ids[i]);
        // Margins are set again on every bind because holders move between positions.
        holder.measureMargin();
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChannelAdapter.this.onChannelListener != null) {
                    // The child list is null when the channel has no children.
                    ChannelAdapter.this.onChannelListener.gotoChannel(bean.getId(), bean.getName(), channelMap.get(bean.getId()));
                }
            }
        });
    }

    /**
     * Only one listener is kept. A later call replaces it, and null turns taps off.
     */
    public void setOnChannelListener(OnChannelListener onChannelListener) {
        this.onChannelListener = onChannelListener;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout layout;
        private ImageView channelBg;
        private TextView channelName;

        ChannelViewHolder(View itemView) {
            super(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.channel_layout);
            channelBg = (ImageView) itemView.findViewById(R.id.channel_bg);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
        }

        /**
         * Row 0 gets a 16dp left and 8dp right margin, the last row 0dp left and 16dp right, and
         * all others 0dp and 8dp. With a single row the first-row case wins. getItemCount here is
         * the adapter's.
         */
        void measureMargin() {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == 0) {
                addFirstMargin();
            } else if (adapterPosition == getItemCount() - 1) {
                addLastMargin();
            } else {
                restoreMargin();
            }
        }

        void addFirstMargin() {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
            layoutParams.leftMargin = dp2px(16);
            layoutParams.rightMargin = dp2px(8);
            layout.setLayoutParams(layoutParams);
        }

        void addLastMargin() {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
            layoutParams.leftMargin = dp2px(0);
            layoutParams.rightMargin = dp2px(16);
            layout.setLayoutParams(layoutParams);
        }

        void restoreMargin() {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
            layoutParams.leftMargin = dp2px(0);
            layoutParams.rightMargin = dp2px(8);
            layout.setLayoutParams(layoutParams);
        }

        /**
         * Converts dp to pixels using the screen density and truncates the result, so 16dp at
         * density 1.5 gives 24px.
         */
        int dp2px(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }

    public interface OnChannelListener {
        void gotoChannel(int id, String channelName, ArrayList<ChannelBean> childBean);
    }
}
