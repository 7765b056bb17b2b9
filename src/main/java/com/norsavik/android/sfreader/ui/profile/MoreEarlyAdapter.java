/*
 * Shows a list of ReadBook entries in a RecyclerView, one row per book with a cover image, an
 * optional audio tag and the title. setData swaps the backing list and redraws every row. Each
 * bound row forwards a click on its book layout to the OnOpenBookListener given to setOnListener.
 * That listener is read at click time, so it may be set before or after binding. Cover images go
 * through the universal image loader with one set of display options built in the constructor.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import logic.bean.ReadBook;

public class MoreEarlyAdapter extends RecyclerView.Adapter<MoreEarlyAdapter.MoreEarlyViewHolder> {

  private Context mContext;
  /**
   * Starts as an empty list so getItemCount is 0 before setData; setData then keeps the caller's
   * list object itself.
   */
  private List<ReadBook> mReadBooks;
  private DisplayImageOptions option;
  private OnOpenBookListener mListener;

  public MoreEarlyAdapter(Context context) {
    this.mContext = context;
    this.mReadBooks = new ArrayList<>();

    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    // The default cover is shown while loading, on failure and for an empty URL; images are cached
    // on disk but not in memory.
    option = builder
        .showImageOnLoading(R.drawable.zq_book_cover_default)
        .showImageOnFail(R.drawable.zq_book_cover_default)
        .showImageForEmptyUri(R.drawable.zq_book_cover_default)
        .cacheInMemory(false).cacheOnDisk(true).build();
  }

  public void setData(List<ReadBook> list) {
    // notifyDataSetChanged redraws every row, since no finer change information is tracked.
    mReadBooks = list;
    this.notifyDataSetChanged();
  }

  public void setOnListener(OnOpenBookListener onListener) {
    mListener = onListener;
  }

  @Override
  public MoreEarlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(mContext)
        .inflate(R.layout.recycler_read_footprint_more_early_item, parent, false);
    MoreEarlyViewHolder holder = new MoreEarlyViewHolder(itemView);
    return holder;
  }

  @Override
  public void onBindViewHolder(MoreEarlyViewHolder holder, int position) {
    ReadBook readBook = mReadBooks.get(position);
    // A null entry leaves the recycled row's views as they were from its previous binding.
    if (readBook != null) {
      ImageLoader.getInstance().displayImage(readBook.logoUrl,
          holder.bookCover, option);
      // Both branches set visibility because rows are recycled: without the GONE branch, a row
      // that once showed the tag would keep it for a book whose bookType2 is not 2.
      if (readBook.bookType2 == 2) {
        holder.bookTag.setVisibility(View.VISIBLE);
        holder.bookTag.setImageResource(R.drawable.book_tag_audio);
      } else {
        holder.bookTag.setVisibility(View.GONE);
      }

      holder.bookTitle.setText(readBook.name);
      // The click listener is replaced on each bind, so a recycled row opens the book now at its
      // position.
      holder.bookLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            mListener.openBook(readBook);
          }
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return mReadBooks.size();
  }

  /**
   * Looks up the four child views once per inflated row, so binding only sets their content.
   */
  class MoreEarlyViewHolder extends RecyclerView.ViewHolder {

    private View bookLayout;
    private ImageView bookCover;
    private ImageView bookTag;
    private TextView bookTitle;

    public MoreEarlyViewHolder(View itemView) {
      super(itemView);

      bookLayout = itemView.findViewById(R.id.book_layout);
      bookCover = (ImageView) itemView.findViewById(R.id.book_cover);
      bookTag = (ImageView) itemView.findViewById(R.id.book_tag);
      bookTitle = (TextView) itemView.findViewById(R.id.book_title);
    }
  }

}
