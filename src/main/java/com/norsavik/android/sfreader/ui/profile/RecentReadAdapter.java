/*
 * Lists the recent-section books, one row per book with cover, title, author and last chapter.
 * Audio books are labelled with a listen action and an episode number, and all other books with a
 * read action and a chapter number. Only the action text forwards a tap, through the listener set
 * by ReadFootPrintAdapter, to openBook in the activity.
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
import com.norsavik.android.sfreader.main.ZQUtils;

import java.util.ArrayList;
import java.util.List;

import logic.bean.ReadBook;

public class RecentReadAdapter extends RecyclerView.Adapter<RecentReadAdapter.RecentReadViewHolder>
{
	private Context mContext;

	private List<ReadBook> mReadBooks;

	/**
	 * Keeps the given list as it is rather than copying it, then redraws every row.
	 */
	public void setData(List<ReadBook> readBooks)
	{
		mReadBooks = readBooks;
		notifyDataSetChanged();
	}

	private OnOpenBookListener mListener;

	public RecentReadAdapter(Context context)
	{
		mContext = context;
		// Starts empty so getItemCount works before any data arrives.
		mReadBooks = new ArrayList<>();
	}

	public void setOnListener(OnOpenBookListener listener){
		mListener = listener;
	}

	@Override
	public RecentReadViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_read_footprint_recent_month_item, parent, false);
		return new RecentReadViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecentReadViewHolder holder, int position)
	{
		final ReadBook readBook = mReadBooks.get(position);
		// A null entry leaves the holder showing whatever it was last bound to.
		if(readBook != null){
			// The default cover is set first so a recycled row does not show the previous book's
			// image while the new one loads asynchronously.
			holder.bookCover.setImageBitmap(ZQUtils.getDefaultBookCover());
			ZQUtils.displayImageAsync(readBook.logoUrl, holder.bookCover, false);
			// bookType2 2 marks an audio book; for example, chapterId 5 shows "第5集" for an audio
			// book and "第5章" for any other book.
			if (readBook.bookType2 == 2)
			{
				holder.bookRead.setText("收听");
				holder.bookTag.setVisibility(View.VISIBLE);
				holder.bookTag.setImageResource(R.drawable.book_tag_audio);
				holder.bookChapterId.setText("第"+String.valueOf(readBook.chapterId)+"集");
			} else
			{
				holder.bookRead.setText("阅读");
				holder.bookTag.setVisibility(View.GONE);
				holder.bookChapterId.setText("第"+String.valueOf(readBook.chapterId)+"章");
			}
			holder.bookTitle.setText(readBook.name);
			holder.bookAuthor.setText(readBook.author);
			holder.bookChapterName.setText(readBook.chapterName);
			// A new click listener is attached on every bind, so a recycled row always opens the
			// book it currently shows.
			holder.bookRead.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Without a registered listener the tap does nothing.
					if(mListener != null){
						mListener.openBook(readBook);
					}
				}
			});

		}
	}

	@Override
	public int getItemCount()
	{
		return mReadBooks.size();
	}

	class RecentReadViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView bookCover;
		private ImageView bookTag;
		private TextView bookTitle;
		private TextView bookChapterId;
		private TextView bookChapterName;
		private TextView bookAuthor;
		private TextView bookRead;

		public RecentReadViewHolder(View itemView)
		{
			super(itemView);
			bookCover = (ImageView) itemView.findViewById(R.id.book_cover);
			bookTag = (ImageView) itemView.findViewById(R.id.book_tag);
			bookTitle = (TextView) itemView.findViewById(R.id.book_title);
			bookChapterId = (TextView) itemView.findViewById(R.id.book_chapterId);
			bookChapterName = (TextView) itemView.findViewById(R.id.book_chapterName);
			bookAuthor = (TextView) itemView.findViewById(R.id.book_author);
			bookRead = (TextView) itemView.findViewById(R.id.book_read);
		}
	}
}
