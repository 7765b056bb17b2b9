/*
 * Lists ranked books in a RecyclerView with two row layouts. Positions 0 to 2 get a rich row with
 * a medal badge, cover, author and description; later positions get a compact row with a 1-based
 * rank and the title. onCreateViewHolder picks the layout from getItemViewType, and
 * onBindViewHolder hands off to the holder's loadData, which reads its own entry from the shared
 * list. Taps on a row or its title go to the optional OnItemActionListener.
 */
package com.norsavik.android.sfreader.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.util.List;

public class ReadBookTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The list is kept by reference, so changes made to it elsewhere appear on the next bind; null
     * is read as an empty list.
     */
    private List<ZQBookInfo> list;
    private Context context;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnItemActionListener onItemActionListener;

    public ReadBookTopAdapter(Context context, List<ZQBookInfo> list) {
        this.context = context;
        this.list = list;
    }

    public OnItemActionListener getOnItemActionListener() {
        return onItemActionListener;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 or 1, so one of the two branches always replaces this
        // null.
        ColumnViewHolder holder = null;
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_read_book_top_item1, parent, false);
            holder = new ReadBookTopAdapter.TopThreeViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_read_book_top_item2, parent, false);
            holder = new ReadBookTopAdapter.TopOtherViewHolder(itemView);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by this adapter is a ColumnViewHolder, so this check always passes.
        // The position argument is not used; each holder looks up its own adapter position
        // instead.
        if (holder instanceof ReadBookTopAdapter.ColumnViewHolder) {
            ReadBookTopAdapter.ColumnViewHolder viewHolder = (ReadBookTopAdapter.ColumnViewHolder) holder;
            viewHolder.loadData();
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // Splits the list at the medal rows: position 2 gives type 0 (top-three layout), and
        // position 3 gives type 1 (compact layout).
        if (position < 3) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }


    /**
     * Shared base so onBindViewHolder can bind either row type through the single loadData call.
     */
    protected abstract class ColumnViewHolder extends RecyclerView.ViewHolder {

        public ColumnViewHolder(View itemView) {
            super(itemView);
        }

        abstract void loadData();
    }

    public interface OnItemActionListener {

        void onBookClick(ZQBookInfo bookInfo);

    }

    private class TopThreeViewHolder extends ColumnViewHolder {
        View itemLayout;
        ImageView itemCover;
        ImageView itemType;
        TextView itemTitle;
        TextView itemAuthor;
        TextView itemDescription;

        public TopThreeViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ItemLayout);
            itemCover = (ImageView) itemView.findViewById(R.id.ItemCover);
            itemType = (ImageView) itemView.findViewById(R.id.ItemType);
            itemTitle = (TextView) itemView.findViewById(R.id.ItemTitle);
            itemAuthor = (TextView) itemView.findViewById(R.id.ItemAuthor);
            itemDescription = (TextView) itemView.findViewById(R.id.ItemDescription);
        }

        @Override
        void loadData() {
            // During binding the adapter position equals the position being bound, so it serves
            // both as the list index and to pick the medal.
            int position = getAdapterPosition();
            final ZQBookInfo bookInfo = list.get(position);
            // A null entry skips all binding for that row.
            if (bookInfo != null) {
                // This holder only receives positions 0 to 2, so one of the three medal drawables
                // is always chosen.
                if (position == 0) {
                    itemType.setBackgroundResource(R.drawable.read_book_top_1);
                } else if (position == 1) {
                    itemType.setBackgroundResource(R.drawable.read_book_top_2);
                } else if (position == 2) {
                    itemType.setBackgroundResource(R.drawable.read_book_top_3);
                }
                itemType.setVisibility(View.VISIBLE);
                ZQUtils.displayImageAsync(bookInfo.logoUrl, itemCover, false);
                itemTitle.setText(bookInfo.name);
                itemAuthor.setText(bookInfo.author);
                itemDescription.setText(bookInfo.shortIntro);
                // The listener captures the final bookInfo, so a tap reports the book that was
                // bound here, not whatever the position later holds.
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The getter and the field hold the same value, so this null check covers
                        // the call below.
                        if (getOnItemActionListener() != null) {
                            onItemActionListener.onBookClick(bookInfo);
                        }
                    }
                };
                itemLayout.setOnClickListener(l);
                // The title gets the same listener, so a tap on either the row or the title
                // reports the same book.
                itemTitle.setOnClickListener(l);
            }
        }
    }

    private class TopOtherViewHolder extends ColumnViewHolder {
        View itemLayout;
        TextView itemIndex;
        TextView itemTitle;

        public TopOtherViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ItemLayout);
            itemIndex = (TextView) itemView.findViewById(R.id.ItemIndex);
            itemTitle = (TextView) itemView.findViewById(R.id.ItemTitle);
        }

        @Override
        void loadData() {
            final ZQBookInfo bookInfo = list.get(getAdapterPosition());
            if (bookInfo != null) {
                // Turns the 0-based position into the rank shown, so position 3, the first compact
                // row, shows "4".
                int position = getAdapterPosition() + 1;
                itemIndex.setText(String.valueOf(position));
                itemTitle.setText(bookInfo.name);
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getOnItemActionListener() != null) {
                            onItemActionListener.onBookClick(bookInfo);
                        }
                    }
                };
                itemLayout.setOnClickListener(l);
                itemTitle.setOnClickListener(l);
            }
        }
    }
}
