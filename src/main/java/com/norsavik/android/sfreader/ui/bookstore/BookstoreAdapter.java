/*
 * Builds the bookstore home list as one RecyclerView: a channel strip at position 0, one row per
 * column after it, and an optional classify row at the end. getItemViewType picks each row's
 * layout from its position and the column's book count. onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder calls loadData, which reads the shared columns and classifyInfos
 * lists. The column holders form an inheritance chain in which each loadData fills its parent's
 * slots first and then its own. Book and "more" taps on columns go to the OnColumnActionListener,
 * while classify taps start BookstoreClassifyActivity directly.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.brarovan.httpsdk.bean.ChannelBean;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQCityColumnInfo;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;

import java.util.ArrayList;
import java.util.List;

public class BookstoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Used to inflate every row layout and, in the classify row, to start
     * BookstoreClassifyActivity with plain intents.
     */
    private Context context;

    // 渠道菜单adapter
    private ChannelAdapter channelAdapter;
    // 栏目列表
    private List<ZQCityColumnInfo> columns;
    // 分类
    private List<ZQClassifyInfo> classifyInfos;

    // 栏目点击回调接口
    public interface OnColumnActionListener {
        /**
         * Fired only for columns whose columnId and firstSortId are non-negative and whose name is
         * non-empty, since the "more" link is hidden otherwise.
         */
        void onColumnMoreClick(int columnId, long sortId, String columnName);
        /**
         * Receives the book that was bound to the tapped slot when the row was last bound, not a
         * fresh lookup.
         */
        void onBookClick(ZQBookInfo bookInfo);
    }
    // 栏目点击回调
    private OnColumnActionListener onColumnActionListener;

    /**
     * The channel adapter is created once here and shared by every ChannelViewHolder. columns
     * starts empty so getItemCount works before setColumns is called. classifyInfos stays null,
     * which getItemCount and getItemViewType both treat as having no classify row.
     */
    public BookstoreAdapter(Context context) {
        this.context = context;
        channelAdapter = new ChannelAdapter(context);
        columns = new ArrayList<ZQCityColumnInfo>();
    }

    /**
     * 设置栏目
     * @param columns
     */
    public void setColumns(List<ZQCityColumnInfo> columns) {
        // Stores the caller's list itself rather than a copy, so a later addRecommendColumn
        // inserts into that same list. A null list would make getItemCount throw when it calls
        // size().
        this.columns = columns;
        notifyDataSetChanged();
    }

    /**
     * 添加上面展示栏目
     */
    public void addRecommendColumn(ZQCityColumnInfo zqCityColumnInfo){
        // Index 0 puts this column at adapter position 1, the only position whose view type is the
        // full book count rather than one capped at 3. For example, a 6-book column inserted here
        // gets the six-cover layout.
        columns.add(0, zqCityColumnInfo);
        notifyDataSetChanged();
    }

    /**
     * 添加下面栏目
     * @param classifyInfos
     */
    public void addClassifyColumn(List<ZQClassifyInfo> classifyInfos){
        // A non-empty list adds one row after the last column. A null or empty list means no
        // classify row, because getItemCount and getItemViewType both check for that.
        this.classifyInfos = classifyInfos;
        notifyDataSetChanged();
    }

    /**
     * 设置渠道数据
     * @param channels
     */
    public void setChannelData(List<ChannelBean> channels) {
        // No notify on this adapter is needed here: its own rows do not change, and the channel
        // row's inner RecyclerView shows channelAdapter's data directly.
        channelAdapter.setData(channels);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the view types from getItemViewType to layouts. Values 1 to 5 match the number of
        // covers, every value of 6 or more uses the six-cover layout, -2 is an empty column and -1
        // is the classify row.
        RecyclerView.ViewHolder holder = null;
        View view;

        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_channel, parent, false);
            holder = new ChannelViewHolder(view);

        } else if (viewType == 1) { // 大图样式
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_item1, parent, false);
            holder = new ColumnViewHolder1(view);

        } else if (viewType == 2) { // 横排二图样式
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_item2, parent, false);
            holder = new ColumnViewHolder2(view);

        } else if (viewType == 3) { // 横排三图样式
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_item3, parent, false);
            holder = new ColumnViewHolder3(view);

        } else if (viewType == 4) { // 横排四图样式
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_item4, parent, false);
            holder = new ColumnViewHolder4(view);

        } else if (viewType == 5) { // 横排五图样式
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_item5, parent, false);
            holder = new ColumnViewHolder5(view);

        } else if (viewType >= 6) { // 横排六图样式
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_item6, parent, false);
            holder = new ColumnViewHolder6(view);

        } else if (viewType == -2) { // 空栏目
            // Empty columns get an anonymous holder around a plain View. onBindViewHolder skips it
            // because it is neither a column holder nor a classify holder.
            holder = new RecyclerView.ViewHolder(new View(context)) {};

        }else if (viewType == -1) { // 分类样式
            view = LayoutInflater.from(context).inflate(R.layout.recycler_bookstore_classify, parent, false);
            holder = new ClassifyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ColumnViewHolder) {
            ColumnViewHolder columnViewHolder = (ColumnViewHolder)holder;
            columnViewHolder.loadData();

        } else if(holder instanceof ClassifyViewHolder) {
            ClassifyViewHolder classifyViewHolder = (ClassifyViewHolder) holder;
            classifyViewHolder.loadData();
        }
    }

    /**
     * 渠道
     */
    private class ChannelViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        /**
         * A horizontal list wired to the shared channelAdapter, so every channel holder shows the
         * same channel data without needing a bind step.
         */
        ChannelViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(channelAdapter);
        }
    }

    /**
     * 栏目 ViewHolder 基类
     */
    private abstract class ColumnViewHolder extends RecyclerView.ViewHolder {
        public ColumnViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * This is the contract for the chain. Each implementation binds its slots and returns the
         * column's book list, or returns null when a slot's book was null so that subclasses stop
         * filling further slots.
         */
        abstract List<ZQBookInfo> loadData();
    }

    // 推荐分类
    private class ClassifyViewHolder extends RecyclerView.ViewHolder {
        private TextView columnMore;
        private View layout1;
        private View layout2;
        private ImageView cover1;
        private ImageView cover2;
        private TextView title1;
        private TextView title2;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            columnMore = (TextView) itemView.findViewById(R.id.column_more);
            layout1 = itemView.findViewById(R.id.classify_layout1);
            layout2 = itemView.findViewById(R.id.classify_layout2);
            cover1 = (ImageView) itemView.findViewById(R.id.classify_cover1);
            cover2 = (ImageView) itemView.findViewById(R.id.classify_cover2);
            title1 = (TextView) itemView.findViewById(R.id.classify_title1);
            title2 = (TextView) itemView.findViewById(R.id.classify_title2);
            // Set once in the constructor because it does not depend on the bound entry. It opens
            // the classify screen with -1 as the "id" extra.
            columnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, BookstoreClassifyActivity.class);
                    intent.putExtra("id", -1);
                    context.startActivity(intent);
                }
            });

        }
        /**
         * Shows at most the first two classify entries. get(0) is safe because getItemViewType
         * gives this row its type only when classifyInfos is non-empty.
         */
        public void loadData() {
            int size = classifyInfos.size();

            final ZQClassifyInfo info1 = classifyInfos.get(0);
            ZQUtils.displayImageAsync(info1.imageUrl, cover1, false);
            title1.setText(info1.name);

            View.OnClickListener onBookClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, BookstoreClassifyActivity.class);
                    context.startActivity(intent);
                }
            };

            // The listener captures info1 at bind time, so it passes the id of the entry shown
            // now, even after the holder is recycled and rebound.
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, BookstoreClassifyActivity.class);
                    intent.putExtra("id", info1.id);
                   context.startActivity(intent);
                }
            });

            // With a single entry, the second slot becomes INVISIBLE rather than GONE, so the row
            // keeps its width and layout1 does not shift.
            if(size < 2){
                layout2.setVisibility(View.INVISIBLE);
                return;
            }
            final ZQClassifyInfo info2 = classifyInfos.get(1);
            // Visibility is reset here because a recycled holder may have been hidden by an
            // earlier bind with only one entry.
            layout2.setVisibility(View.VISIBLE);
            ZQUtils.displayImageAsync(info2.imageUrl, cover2, false);
            title2.setText(info2.name);
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, BookstoreClassifyActivity.class);
                    intent.putExtra("id", info2.id);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 栏目1图样式 对应布局 R.layout.recycler_bookstore_item1
     */
    private class ColumnViewHolder1 extends ColumnViewHolder {
        TextView columnTitle;
        TextView columnMore;

        ImageView bookCover;
        ImageView bookTag;
        TextView bookTitle;

        View bookLayout;
        View bookDetailLayout;

        TextView bookAuthor;
        TextView bookDescription;

        /**
         * Looks up the first slot's views. Subclasses run this constructor on their own layouts,
         * so views such as bookAuthor, bookDescription and bookDetailLayout are null when a layout
         * lacks those ids, as findViewById returns null for a missing id.
         */
        ColumnViewHolder1(View itemView) {
            super(itemView);
            columnTitle = (TextView)itemView.findViewById(R.id.column_title);
            columnMore = (TextView)itemView.findViewById(R.id.column_more);
            bookCover = (ImageView)itemView.findViewById(R.id.book_cover);
            bookTag = (ImageView)itemView.findViewById(R.id.book_tag);
            bookTitle = (TextView)itemView.findViewById(R.id.book_title);
            bookLayout = itemView.findViewById(R.id.book_layout);
            bookDetailLayout = itemView.findViewById(R.id.book_detail_layout);
            bookAuthor = (TextView)itemView.findViewById(R.id.book_author);
            bookDescription = (TextView)itemView.findViewById(R.id.book_description);
        }

        public List<ZQBookInfo> loadData() {
            // Subtracts 1 because position 0 is the channel row. For example, position 3 binds
            // columns.get(2). The title and the "more" link are set before the first book is
            // checked, so a column whose first book is null still shows its header.
            final ZQCityColumnInfo columnInfo = columns.get(getAdapterPosition() - 1);
            columnTitle.setText(columnInfo.columnName);
            if (columnInfo.columnId < 0 || columnInfo.firstSortId < 0
                    || TextUtils.isEmpty(columnInfo.columnName)) {
                // 如果columnId、firstSortId不合法，或columnName为空，则隐藏“更多”
                hideMoreTag();
            } else {
                showMoreTag();
                // The listener reads onColumnActionListener at tap time, so a listener set after
                // binding is still used, and no listener means the tap does nothing.
                columnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getOnColumnActionListener() != null) {
                            onColumnActionListener.onColumnMoreClick(columnInfo.columnId, columnInfo.firstSortId,
                                    columnInfo.columnName);
                        }
                    }
                });
            }
            // get(0) needs at least one book. getItemViewType sends null or empty lists to the
            // placeholder type, so a column holder always sees a non-empty list.
            List<ZQBookInfo> books = columnInfo.bookInfos;
            final ZQBookInfo book = books.get(0);
            // Returning null tells every subclass in the chain to stop, which leaves their slots
            // showing whatever a previous bind put there.
            if (book == null) {
                return null;
            }

            ZQUtils.displayImageAsync(book.logoUrl, bookCover, false);
            bookTitle.setText(book.name);

            // Type "2" gets the audio tag. The tag is also explicitly hidden in the other branch,
            // because recycled holders keep the visibility from their last bind.
            if ("2".equals(book.type)) {
                bookTag.setVisibility(View.VISIBLE);
                bookTag.setImageResource(R.drawable.book_tag_audio);

            } else {
                bookTag.setVisibility(View.GONE);

            }

            // These views exist only in some layouts, so they are filled only when findViewById
            // found them.
            if (bookAuthor != null) {
                bookAuthor.setText(book.author);
            }
            if (bookDescription != null) {
                bookDescription.setText(book.shortIntro);
            }

            // A single listener covers the slot's layout, title and detail area, so a tap on any
            // of them reports the same captured book.
            View.OnClickListener onBookClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            };

            bookLayout.setOnClickListener(onBookClickListener);
            bookTitle.setOnClickListener(onBookClickListener);
            if (bookDetailLayout != null) {
                bookDetailLayout.setOnClickListener(onBookClickListener);
            }
            // Returning the list lets ColumnViewHolder2 fill index 1 from it without looking up
            // the column again.
            return books;
        }

        void hideMoreTag() {
            columnMore.setVisibility(View.GONE);
        }

        void showMoreTag() {
            columnMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 栏目2图样式 对应布局 R.layout.recycler_bookstore_item2
     */
    private class ColumnViewHolder2 extends ColumnViewHolder1 {
        ImageView bookCover2;
        ImageView bookTag2;
        TextView bookTitle2;

        View bookLayout2;
        View bookDetailLayout2;

        TextView bookAuthor2;
        TextView bookDescription2;

        ColumnViewHolder2(View itemView) {
            super(itemView);
            bookCover2 = (ImageView)itemView.findViewById(R.id.book_cover2);
            bookTag2 = (ImageView)itemView.findViewById(R.id.book_tag2);
            bookTitle2 = (TextView)itemView.findViewById(R.id.book_title2);
            bookLayout2 = itemView.findViewById(R.id.book_layout2);
            bookDetailLayout2 = itemView.findViewById(R.id.book_detail_layout2);
            bookAuthor2 = (TextView)itemView.findViewById(R.id.book_author2);
            bookDescription2 = (TextView)itemView.findViewById(R.id.book_description2);
        }

        /**
         * Each holder N is created only for view type N or higher. Those types come from a column
         * with at least N books, so here books.get(1) always has a second entry: type 2 means
         * exactly two books, and type 3 or more means at least three.
         */
        public List<ZQBookInfo> loadData() {
            List<ZQBookInfo> books = super.loadData();
            // A null from super means an earlier slot's book was null. Passing null on makes the
            // deeper holders stop as well.
            final ZQBookInfo book = books == null ? null : books.get(1);
            if (book == null) {
                return null;
            }

            ZQUtils.displayImageAsync(book.logoUrl, bookCover2, false);
            bookTitle2.setText(book.name);

            // Same audio-tag rule as slot one, reset in both branches for recycled holders.
            if ("2".equals(book.type)) {
                bookTag2.setVisibility(View.VISIBLE);
                bookTag2.setImageResource(R.drawable.book_tag_audio);

            } else {
                bookTag2.setVisibility(View.GONE);

            }

            if (bookAuthor2 != null) {
                bookAuthor2.setText(book.author);
            }
            if (bookDescription2 != null) {
                bookDescription2.setText(book.shortIntro);
            }

            View.OnClickListener onBookClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            };

            bookLayout2.setOnClickListener(onBookClickListener);
            bookTitle2.setOnClickListener(onBookClickListener);
            if (bookDetailLayout2 != null) {
                bookDetailLayout2.setOnClickListener(onBookClickListener);
            }
            return books;
        }
    }

    /**
     * 栏目3图样式 对应布局 R.layout.recycler_bookstore_item3
     */
    private class ColumnViewHolder3 extends ColumnViewHolder2 {
        ImageView bookCover3;
        ImageView bookTag3;
        TextView bookTitle3;

        View bookLayout3;

        ColumnViewHolder3(View itemView) {
            super(itemView);
            bookCover3 = (ImageView)itemView.findViewById(R.id.book_cover3);
            bookTag3 = (ImageView)itemView.findViewById(R.id.book_tag3);
            bookTitle3 = (TextView)itemView.findViewById(R.id.book_title3);
            bookLayout3 = itemView.findViewById(R.id.book_layout3);
        }

        /**
         * The third slot has no author, description or detail views; only its cover, tag and title
         * are bound. Index 2 exists because type 3 comes from a column with at least three books.
         */
        public List<ZQBookInfo> loadData() {
            List<ZQBookInfo> books = super.loadData();
            final ZQBookInfo book = books == null ? null : books.get(2);
            if (book == null) {
                return null;
            }

            ZQUtils.displayImageAsync(book.logoUrl, bookCover3, false);
            bookTitle3.setText(book.name);

            if ("2".equals(book.type)) {
                bookTag3.setVisibility(View.VISIBLE);
                bookTag3.setImageResource(R.drawable.book_tag_audio);

            } else {
                bookTag3.setVisibility(View.GONE);

            }

            bookLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            });

            View.OnClickListener onBookClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            };

            bookLayout3.setOnClickListener(onBookClickListener);
            bookTitle3.setOnClickListener(onBookClickListener);
            // Returned so that ColumnViewHolder4 can continue with index 3.
            return books;

        }
    }

    /**
     * 栏目4图样式 对应布局 R.layout.recycler_bookstore_item4
     */
    private class ColumnViewHolder4 extends ColumnViewHolder3 {
        ImageView bookCover4;
        ImageView bookTag4;
        TextView bookTitle4;

        View bookLayout4;

        ColumnViewHolder4(View itemView) {
            super(itemView);
            bookCover4 = (ImageView)itemView.findViewById(R.id.book_cover4);
            bookTag4 = (ImageView)itemView.findViewById(R.id.book_tag4);
            bookTitle4 = (TextView)itemView.findViewById(R.id.book_title4);
            bookLayout4 = itemView.findViewById(R.id.book_layout4);
        }

        /**
         * Index 3 exists because type 4 or more is produced only at position 1, and only by a
         * column with at least four books.
         */
        public List<ZQBookInfo> loadData() {
            List<ZQBookInfo> books = super.loadData();
            final ZQBookInfo book = books == null ? null : books.get(3);
            if (book == null) {
                return null;
            }

            ZQUtils.displayImageAsync(book.logoUrl, bookCover4, false);
            bookTitle4.setText(book.name);

            if ("2".equals(book.type)) {
                bookTag4.setVisibility(View.VISIBLE);
                bookTag4.setImageResource(R.drawable.book_tag_audio);

            } else {
                bookTag4.setVisibility(View.GONE);

            }

            bookLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            });

            View.OnClickListener onBookClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            };

            bookLayout4.setOnClickListener(onBookClickListener);
            bookTitle4.setOnClickListener(onBookClickListener);
            return books;
        }
    }

    /**
     * 栏目5图样式 对应布局 R.layout.recycler_bookstore_item5
     */
    private class ColumnViewHolder5 extends ColumnViewHolder4 {
        ImageView bookCover5;
        ImageView bookTag5;
        TextView bookTitle5;

        View bookLayout5;

        ColumnViewHolder5(View itemView) {
            super(itemView);
            bookCover5 = (ImageView)itemView.findViewById(R.id.book_cover5);
            bookTag5 = (ImageView)itemView.findViewById(R.id.book_tag5);
            bookTitle5 = (TextView)itemView.findViewById(R.id.book_title5);
            bookLayout5 = itemView.findViewById(R.id.book_layout5);
        }

        /**
         * Index 4 exists because type 5 or more is produced only at position 1, and only by a
         * column with at least five books.
         */
        public List<ZQBookInfo> loadData() {
            List<ZQBookInfo> books = super.loadData();
            final ZQBookInfo book = books == null ? null : books.get(4);
            if (book == null) {
                return null;
            }

            ZQUtils.displayImageAsync(book.logoUrl, bookCover5, false);
            bookTitle5.setText(book.name);

            if ("2".equals(book.type)) {
                bookTag5.setVisibility(View.VISIBLE);
                bookTag5.setImageResource(R.drawable.book_tag_audio);

            } else {
                bookTag5.setVisibility(View.GONE);

            }

            View.OnClickListener onBookClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            };

            bookLayout5.setOnClickListener(onBookClickListener);
            bookTitle5.setOnClickListener(onBookClickListener);
            return books;

        }
    }

    /**
     * 栏目6图样式 对应布局 R.layout.recycler_bookstore_item6
     */
    private class ColumnViewHolder6 extends ColumnViewHolder5 {
        ImageView bookCover6;
        ImageView bookTag6;
        TextView bookTitle6;

        View bookLayout6;

        ColumnViewHolder6(View itemView) {
            super(itemView);
            bookCover6 = (ImageView)itemView.findViewById(R.id.book_cover6);
            bookTag6 = (ImageView)itemView.findViewById(R.id.book_tag6);
            bookTitle6 = (TextView)itemView.findViewById(R.id.book_title6);
            bookLayout6 = itemView.findViewById(R.id.book_layout6);
        }

        /**
         * This is the last link in the chain. It fills index 5 after the parents have filled
         * indices 0 to 4, and no book beyond the sixth is shown.
         */
        public List<ZQBookInfo> loadData() {
            List<ZQBookInfo> books = super.loadData();
            final ZQBookInfo book = books == null ? null : books.get(5);
            if (book == null) {
                return null;
            }

            ZQUtils.displayImageAsync(book.logoUrl, bookCover6, false);
            bookTitle6.setText(book.name);

            if ("2".equals(book.type)) {
                bookTag6.setVisibility(View.VISIBLE);
                bookTag6.setImageResource(R.drawable.book_tag_audio);

            } else {
                bookTag6.setVisibility(View.GONE);

            }

            View.OnClickListener onBookClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnColumnActionListener() != null) {
                        onColumnActionListener.onBookClick(book);
                    }
                }
            };

            bookLayout6.setOnClickListener(onBookClickListener);
            bookTitle6.setOnClickListener(onBookClickListener);
            return books;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;

        }else if (position == getItemCount() - 1 && classifyInfos != null && classifyInfos.size() > 0) {
            return -1;
        }else if (position == 1) {
            // Only the first column keeps its uncapped book count, which lets it use any of the
            // one- to six-cover layouts.
            ZQCityColumnInfo column = columns.get(position - 1);
            if (column == null || column.bookInfos == null || column.bookInfos.size() == 0) {
                return -2;
            }
            return column.bookInfos.size();

        } else {
            ZQCityColumnInfo column = columns.get(position - 1);
            if (column == null || column.bookInfos == null || column.bookInfos.size() == 0) {
                return -2;

            } else if (column.bookInfos.size() >= 3) {
                return 3;

            } else {
                return column.bookInfos.size();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The classify row counts only when the list is non-null and non-empty. This matches the
        // condition getItemViewType uses to return -1, which keeps the last position and its type
        // in step.
        boolean dele = classifyInfos!=null && classifyInfos.size() != 0? true:false;
        // The 1 is the channel row, which is present even when there are no columns.
        return 1 + columns.size() + (dele?1:0);
    }

    /**
     * Listeners in the column holders call this at tap time and skip the callback when it returns
     * null.
     */
    public OnColumnActionListener getOnColumnActionListener() {
        return onColumnActionListener;
    }

    public void setOnColumnActionListener(OnColumnActionListener onColumnActionListener) {
        this.onColumnActionListener = onColumnActionListener;
    }

    /**
     * Forwards to the shared channel adapter, so the listener applies to the channel row in every
     * channel holder.
     */
    public void setOnChannelListener(ChannelAdapter.OnChannelListener onChannelListener) {
        channelAdapter.setOnChannelListener(onChannelListener);
    }
}
