/*
 * Lists stored search terms from the SharedPreferences store in SearchUtils, under one header row
 * that carries a clear button. Position 0 is the header and position n shows history entry n-1,
 * both when binding and when clicked. Clearing wipes the store and reads it again, which empties
 * the list, header included.
 */
package com.norsavik.android.sfreader.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnHistoryItemListener onHistoryItemListener;
    /**
     * Snapshot read from preferences; only the constructor and update refresh it.
     */
    private List<String> history;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        history = SearchUtils.getSearchHistory(context);
    }

    public void update() {
        this.history = SearchUtils.getSearchHistory(context);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.recyclerviw_search_header, parent, false);
            holder = new HeaderViewHolder(headerView);
        } else {
            View contentView = LayoutInflater.from(context).inflate(R.layout.recyclerview_search_item, parent, false);
            holder = new HistoryViewHolder(contentView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
            // Shifts past the header: position 1 shows entry 0.
            String str = history.get(position - 1);
            historyViewHolder.title.setText(str);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the header at position 0, and type 1 is every history row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The header counts as one extra row, but only when history exists: 3 entries give 4 rows,
        // and no entries give 0.
        return history.size() == 0 ? 0 : history.size() + 1;
    }

    public OnHistoryItemListener getOnHistoryItemListener() {
        return onHistoryItemListener;
    }

    public void setOnHistoryItemListener(OnHistoryItemListener onHistoryItemListener) {
        this.onHistoryItemListener = onHistoryItemListener;
    }

    public interface OnHistoryItemListener {

        void onHistoryItemClick(int position, String history, View v);

    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        private View itemLayout;
        private TextView title;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            title = (TextView) itemView.findViewById(R.id.item_title);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the current list; the
                    // listener gets the history index, one less.
                    int position = getAdapterPosition();
                    String history = SearchHistoryAdapter.this.history.get(position - 1);
                    if (onHistoryItemListener != null) {
                        onHistoryItemListener.onHistoryItemClick(position - 1, history, v);
                    }
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView clearTv;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            clearTv = (TextView) itemView.findViewById(R.id.history_clear);
            clearTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the whole "search" preferences file, then reads it again, so the row
                    // count drops to 0.
                    SearchUtils.clearSearchHistory(context);
                    update();
                }
            });
        }
    }

}
