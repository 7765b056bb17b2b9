/*
 * Holds the books shown as search results and binds each one into a row with cover, title, author,
 * intro and star score. SearchActivity appends pages with addBooks and empties the list with
 * clear, and addBooks, clear and setBooks each redraw the whole list. Tapping a row opens the
 * detail screen for the book bound to it.
 */
package com.norsavik.android.sfreader.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.widget.StarRankView;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.BookViewHolder> {

    private Context context;

    /**
     * Starts as an empty list owned by the adapter. setBooks swaps in the caller's list without
     * copying, so later changes to that list show here after the next redraw.
     */
    private List<ZQBookInfo> bookInfos;

    public SearchAdapter(Context context) {
        this.context = context;
        bookInfos = new ArrayList<ZQBookInfo>();
    }

    /**
     * Appends after the existing rows, so pages build up until clear is called.
     */
    public void addBooks(List<ZQBookInfo> bookInfos) {
        this.bookInfos.addAll(bookInfos);
        notifyDataSetChanged();
    }

    public void clear() {
        this.bookInfos.clear();
        notifyDataSetChanged();
    }

    public void setBooks(List<ZQBookInfo> bookInfos) {
        this.bookInfos = bookInfos;
        notifyDataSetChanged();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_search_item, parent, false);
        BookViewHolder holder = new BookViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        ZQBookInfo book = bookInfos.get(position);
        holder.loadData(book);
    }

    @Override
    public int getItemCount() {
        return bookInfos.size();
    }

    /**
     * Finds its child views once at creation; loadData refills them for each bound book.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView bookCover;
        ImageView bookTag;
        TextView bookTitle;
        StarRankView starView;
        TextView scoreView;
        View bookLayout;
        TextView bookAuthor;
        TextView bookDescription;


        public BookViewHolder(View itemView) {
            super(itemView);
            bookCover = (ImageView) itemView.findViewById(R.id.book_cover);
            bookTag = (ImageView) itemView.findViewById(R.id.book_tag);
            bookTitle = (TextView) itemView.findViewById(R.id.book_title);
            starView = (StarRankView) itemView.findViewById(R.id.star_rank);
            scoreView = (TextView) itemView.findViewById(R.id.rank_score);
            bookLayout = itemView.findViewById(R.id.book_layout);
            bookAuthor = (TextView) itemView.findViewById(R.id.book_author);
            bookDescription = (TextView) itemView.findViewById(R.id.book_description);
        }

        public void loadData(final ZQBookInfo book) {
            // A null book leaves the row showing whatever it held before.
            if (book != null) {
                ZQUtils.displayImageAsync(book.logoUrl, bookCover, false);
                bookTitle.setText(book.name);
                // Type "2" shows the audio badge. Any other type, null included, hides it, so a
                // recycled row drops the badge of an earlier book.
                if ("2".equals(book.type)) {
                    bookTag.setVisibility(View.VISIBLE);
                    bookTag.setImageResource(R.drawable.book_tag_audio);
                } else {
                    bookTag.setVisibility(View.GONE);
                }
                bookAuthor.setText(book.author);
                bookDescription.setText(book.shortIntro);
                // Made on each bind around this book, so a recycled row opens the book it now
                // shows; context must be an Activity for the cast.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZQBinder.BinderData data = new ZQBinder.BinderData().setObject(book);
                        ZQUtils.startZQBookInfoActivity((Activity) context, data);
                    }
                };
                // The mark string is parsed as a float and scaled by 10 for the stars, so "4.5"
                // gives progress 45. The text shows the raw string followed by 分.
                starView.setProgress((int) (Float.parseFloat(book.mark) * 10));
                scoreView.setText(book.mark + "分");
                bookLayout.setOnClickListener(listener);
            }
        }
    }
}
