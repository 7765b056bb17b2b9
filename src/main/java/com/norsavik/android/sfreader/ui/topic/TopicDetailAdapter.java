/*
 * Shows a topic's detail page as a RecyclerView list laid out in fixed sections: an optional
 * header row, one row per book group, one per video group, one per news group, and one
 * related-topics row. setData caches each section's size and refreshes the list. getItemViewType
 * and each holder's loadData then turn an adapter position back into an index within its section
 * using those cached counts. Group holders fill a TopicGridLayout with reusable item views and
 * offer a "more" button that expands the grid. Expanded rows are remembered per position in
 * isExpandMap, so a rebound holder restores its state.
 */
package com.norsavik.android.sfreader.ui.topic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.club.ZQClubMagazineMoreActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.norsavik.android.sfreader.widget.TopicGridLayout;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.bean.TopicDetailBean;
import com.brarovan.httpsdk.bean.TopicInfo;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailAdapter extends RecyclerView.Adapter<TopicDetailAdapter.TopicViewHolder> {

    private Context context;
    private TopicDetailBean topicDetailBean;
    /**
     * Adapter position to whether that group's grid was expanded by its "more" button; setData
     * leaves it untouched, so entries keep applying to whatever row lands at the same position.
     */
    private Map<Integer, Boolean> isExpandMap;

    /**
     * Section sizes cached by setData; headerCount and topicCount are only ever 0 or 1, while the
     * other three equal their list sizes.
     */
    private int headerCount;
    private int bookCount;
    private int videoCount;
    private int newsCount;
    private int topicCount;

    public static final int TOPIC_HEADER = 0;
    public static final int TOPIC_BOOK_V = 1;
    public static final int TOPIC_BOOK_H = 2;
    public static final int TOPIC_VIDEO = 3;
    public static final int TOPIC_NEWS = 4;
    public static final int TOPICS = 5;

    public TopicDetailAdapter(Context context) {
        this.context = context;
        isExpandMap = new HashMap<>();
    }

    /**
     * Must run before any binding, since every holder reads topicDetailBean and the counts without
     * a null check of their own.
     */
    public void setData(TopicDetailBean topicDetailBean) {
        this.topicDetailBean = topicDetailBean;
        // A header row exists only when the mother detail is present; likewise a single
        // related-topics row exists whenever the relevant list is non-null, even if that list is
        // empty.
        this.headerCount = topicDetailBean.getMotherSpecialDetails() == null ? 0 : 1;
        this.bookCount = topicDetailBean.getBookSubSpecialDetails() == null ? 0 : topicDetailBean.getBookSubSpecialDetails().size();
        this.videoCount = topicDetailBean.getFileSubSpecialDetails() == null ? 0 : topicDetailBean.getFileSubSpecialDetails().size();
        this.newsCount = topicDetailBean.getNewsSubSpecialDetails() == null ? 0 : topicDetailBean.getNewsSubSpecialDetails().size();
        this.topicCount = topicDetailBean.getRelevantSpecialDetails() == null ? 0 : 1;
        // Rebinds every row, which re-runs each holder's loadData against the new counts.
        notifyDataSetChanged();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TopicViewHolder viewHolder = null;
        View view = null;
        // All types except the header share one row layout and differ only in the holder, which
        // picks its grid shape and item layout; an unknown type falls through and returns null.
        switch (viewType) {
            case TOPIC_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_topicdetail_header, parent, false);
                viewHolder = new TopicHeaderViewHolder(view);
                break;
            case TOPIC_BOOK_V:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_topicdetail_item, parent, false);
                viewHolder = new TopicBookVerticalViewHolder(view);
                break;
            case TOPIC_BOOK_H:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_topicdetail_item, parent, false);
                viewHolder = new TopicBookHorizontalViewHolder(view);
                break;
            case TOPIC_VIDEO:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_topicdetail_item, parent, false);
                viewHolder = new TopicVideoViewHolder(view);
                break;
            case TOPIC_NEWS:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_topicdetail_item, parent, false);
                viewHolder = new TopicNewsViewHolder(view);
                break;
            case TOPICS:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_topicdetail_item, parent, false);
                viewHolder = new TopicsViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        // Position is ignored here; each holder works out its section index from
        // getAdapterPosition itself.
        holder.loadData();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned only before setData, when getItemCount is 0 and no row asks.
        int viewType = -1;
        if (topicDetailBean == null) {
            return viewType;
        } else if (position < headerCount) {
            viewType = TOPIC_HEADER;
        } else if (position < headerCount + bookCount) {
            int pos = position - headerCount;
            TopicDetailBean.DetailsBean detailsBean = topicDetailBean.getBookSubSpecialDetails().get(pos);
            // A book group whose display type is 1 gets the horizontal holder; any other value
            // gets the vertical one.
            if (detailsBean.getDisplayType() == 1) {
                viewType = TOPIC_BOOK_H;
            } else {
                viewType = TOPIC_BOOK_V;
            }
        } else if (position < headerCount + bookCount + videoCount) {
            viewType = TOPIC_VIDEO;
        } else if (position < headerCount + bookCount + videoCount + newsCount) {
            viewType = TOPIC_NEWS;
        } else {
            // Every position past the news section is treated as the related-topics row.
            viewType = TOPICS;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return topicDetailBean == null ? 0 : headerCount + bookCount + videoCount + newsCount + topicCount;
    }

    /**
     * Base for all rows; loadData fills the already-created views from topicDetailBean each time
     * the row is bound.
     */
    public abstract class TopicViewHolder extends RecyclerView.ViewHolder {
        public TopicViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void loadData();

    }

    /**
     * One cell inside a group grid, inflated from the holder's item layout. Each setter skips a
     * view that the layout lacks, because findViewById returned null for it.
     */
    public class ItemView {
        View view;
        ImageView tag;
        ImageView cover;
        TextView title;
        TextView author;
        TextView description;

        public ItemView(@LayoutRes int layoutId, ViewGroup viewGroup) {
            // Inflated without attaching; addTotalView attaches it to the grid later.
            this.view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            this.cover = (ImageView) view.findViewById(R.id.cover);
            this.title = (TextView) view.findViewById(R.id.title);
            this.author = (TextView) view.findViewById(R.id.author);
            this.description = (TextView) view.findViewById(R.id.description);
            this.tag = (ImageView) view.findViewById(R.id.tag);
        }

        void setCover(String url) {
            if (cover != null) {
                ZQUtils.displayImageAsync(url, cover, false);
            }
        }

        void setTitle(String text) {
            if (title != null) {
                title.setText(text);
            }
        }

        void setDescription(String text) {
            if (description != null) {
                description.setText(text);
            }
        }

        void setAuthor(String text) {
            if (author != null) {
                author.setText(text);
            }
        }

        void setOnClickListener(View.OnClickListener onClickListener) {
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }

        void setTag(@DrawableRes int id) {
            if (tag != null) {
                // A resource id of 0 means no badge, so the tag is hidden instead of loaded.
                if (id == 0) {
                    tag.setVisibility(View.GONE);
                } else {
                    tag.setVisibility(View.VISIBLE);
                    tag.setImageResource(id);
                }
            }
        }
    }

    /**
     * Group row: a title, a description, a "more" button and a grid of ItemViews. Subclasses
     * choose the grid shape in their constructors and the cell layout through getLayoutRes.
     */
    public abstract class TopicSubViewHolder extends TopicViewHolder {

        TopicGridLayout topicGridLayout;
        TextView subTitle;
        TextView subDetail;
        TextView subMore;

        public TopicSubViewHolder(View itemView) {
            super(itemView);
            subTitle = (TextView) itemView.findViewById(R.id.topic_sub_title);
            subDetail = (TextView) itemView.findViewById(R.id.topic_sub_information);
            subMore = (TextView) itemView.findViewById(R.id.topic_sub_more);
            topicGridLayout = (TopicGridLayout) itemView.findViewById(R.id.topic_sub_layout);
            // Tapping "more" animates the grid open. Only when the animation ends is the row
            // recorded as expanded and the button hidden, so a rebind during the animation still
            // reads the old state.
            subMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topicGridLayout.expandWithAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            isExpandMap.put(getAdapterPosition(), true);
                            subMore.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }

        /**
         * Cells created so far for this holder. The first getChildCount() entries are the ones
         * currently attached to the grid, in the same order, and addTotalView relies on that.
         */
        List<ItemView> viewPool = new ArrayList<>();

        private ItemView addNewView() {
            // getLayoutRes is called on the runtime subclass, so a horizontal book holder creates
            // horizontal cells even though it reuses the vertical loadData.
            ItemView itemView = new ItemView(this.getLayoutRes(), topicGridLayout);
            viewPool.add(itemView);
            return itemView;
        }

        // Makes the grid show exactly count children, reusing pooled item views.
        public void addTotalView(int count) {
            int childColumn = topicGridLayout.getChildCount();
            if (childColumn > count) {
                // Extra children are removed from the end backwards so the indexes stay valid.
                // With 5 children and count 2, i runs 2, 1, 0 and removes indexes 4, 3, 2; the
                // pool keeps those cells for reuse.
                for (int i = childColumn - count - 1; i >= 0; i--) {
                    topicGridLayout.removeViewAt(count + i);
                }
            } else if (count > childColumn) {
                int total = viewPool.size();
                // The pool grows only by the shortfall. With 2 children, a pool of 3 and count 5,
                // two cells are created and then pool entries 2, 3 and 4 are attached.
                if (count > total) {
                    for (int i = count - total; i > 0; i--) {
                        addNewView();
                    }
                }
                for (int i = 0; i < count - childColumn; i++) {
                    topicGridLayout.addView(viewPool.get(i + childColumn).view);
                }
            }
        }

        /**
         * Drops the pool as well as the children, so later cells are created from scratch.
         */
        public void removeAllViews() {
            viewPool.clear();
            topicGridLayout.removeAllViews();
        }

        @LayoutRes
        public abstract int getLayoutRes();
    }

    public class TopicHeaderViewHolder extends TopicViewHolder {

        ImageView topicBg;
        TextView topicTv;

        public TopicHeaderViewHolder(View itemView) {
            super(itemView);
            topicBg = (ImageView) itemView.findViewById(R.id.topic_banner);
            topicTv = (TextView) itemView.findViewById(R.id.topic_information);
        }

        @Override
        protected void loadData() {
            // The banner prefers the special map image and falls back to the cover only when the
            // map is null or empty.
            if (topicDetailBean != null && topicDetailBean.getMotherSpecialDetails() != null) {
                String charPic = topicDetailBean.getMotherSpecialDetails().getSpecialMap();
                if (TextUtils.isEmpty(charPic)) {
                    charPic = topicDetailBean.getMotherSpecialDetails().getSpecialCover();
                }
                ZQUtils.displayImageAsync(charPic, topicBg, false);
                String detail = topicDetailBean.getMotherSpecialDetails().getSpecialIntroduction();
                topicTv.setText(detail);
            }
        }
    }

    public class TopicBookVerticalViewHolder extends TopicSubViewHolder {

        public TopicBookVerticalViewHolder(View itemView) {
            super(itemView);
            // Book grids in this holder show two columns in one row before expanding; the
            // horizontal subclass overrides both values after this constructor runs.
            topicGridLayout.setRow(1);
            topicGridLayout.setLimitColumn(2);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.recycler_topicdetail_book_vertical_item;
        }

        @Override
        protected void loadData() {
            // Book groups start right after the optional header row, so subtracting headerCount
            // gives the index into the book list.
            int pos = getAdapterPosition() - headerCount;
            TopicDetailBean.DetailsBean detailsBean = topicDetailBean.getBookSubSpecialDetails().get(pos);
            final String title = detailsBean.getSpecialName();
            final String detail = detailsBean.getSpecialIntroduction();
            this.subTitle.setText(title);
            this.subDetail.setText(detail);

            boolean isExpand = false;
            // A position missing from the map counts as collapsed. The grid is set without
            // animation so recycled holders snap to the stored state.
            if (isExpandMap.containsKey(getAdapterPosition())) {
                isExpand = isExpandMap.get(getAdapterPosition());
            }
            topicGridLayout.setIsExpandWithoutAnimation(isExpand);
            List<ZQBookInfo> books = detailsBean.getBookInfoList();
            // The grid is resized before the cells are filled, which guarantees viewPool.get(i)
            // exists for every book index below.
            addTotalView(books.size());
            // "More" shows only when there are more items than the grid's limit count and the
            // group has not been expanded yet.
            if (books.size() > topicGridLayout.getLimitCount() && !isExpand) {
                subMore.setVisibility(View.VISIBLE);
            } else {
                subMore.setVisibility(View.GONE);
            }

            for (int i = 0; i < books.size(); i++) {
                ZQBookInfo book = books.get(i);
                ItemView itemView = viewPool.get(i);
                itemView.setCover(book.logoUrl);
                itemView.setAuthor(book.author);
                itemView.setDescription(book.longIntro);
                itemView.setTitle(book.name);
                // Books marked as audio, by type "2" or bookType2 equal to 2, get the audio badge;
                // all others have it cleared, because recycled cells may still carry it.
                if (book.type.equals("2") || book.bookType2 == 2) {
                    itemView.setTag(R.drawable.book_tag_audio);
                } else {
                    itemView.setTag(0);
                }
                // A new listener replaces the previous one on each bind, so a reused cell always
                // opens the book it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZQBinder.BinderData binderData = new ZQBinder.BinderData().setObject(book);
                        // The cast requires the adapter to have been built with an Activity
                        // context.
                        ZQUtils.startZQBookInfoActivity((Activity) context, binderData);
                    }
                });
            }
        }
    }


    /**
     * Reuses the vertical book binding and changes only the grid shape and the cell layout;
     * getItemViewType chooses it for display type 1.
     */
    public class TopicBookHorizontalViewHolder extends TopicBookVerticalViewHolder {

        public TopicBookHorizontalViewHolder(View itemView) {
            super(itemView);
            // Runs after the parent constructor, replacing its one-row, two-column setup with
            // three rows of one column.
            topicGridLayout.setRow(3);
            topicGridLayout.setLimitColumn(1);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.recycler_topicdetail_book_horizontal_item;
        }
    }

    public class TopicVideoViewHolder extends TopicSubViewHolder {

        public TopicVideoViewHolder(View itemView) {
            super(itemView);
            topicGridLayout.setRow(2);
            topicGridLayout.setLimitColumn(1);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.recycler_topicdetail_video_item;
        }

        @Override
        protected void loadData() {
            // Video groups follow the header and all book groups, so both counts are subtracted to
            // index the video list.
            int pos = getAdapterPosition() - headerCount - bookCount;
            TopicDetailBean.DetailsBean detailsBean = topicDetailBean.getFileSubSpecialDetails().get(pos);
            final String title = detailsBean.getSpecialName();
            final String detail = detailsBean.getSpecialIntroduction();
            subTitle.setText(title);
            subDetail.setText(detail);

            boolean isExpand = false;
            if (isExpandMap.containsKey(getAdapterPosition())) {
                isExpand = isExpandMap.get(getAdapterPosition());
            }
            // Restores the expanded or collapsed state kept for this position before the cells are
            // counted against the limit.
            topicGridLayout.setIsExpandWithoutAnimation(isExpand);
            List<ZQVideo> videoList = detailsBean.getFileResourceInfoList();
            addTotalView(videoList.size());
            if (videoList.size() > topicGridLayout.getLimitCount() && !isExpand) {
                subMore.setVisibility(View.VISIBLE);
            } else {
                subMore.setVisibility(View.GONE);
            }
            for (int i = 0; i < videoList.size(); i++) {
                ZQVideo video = videoList.get(i);
                ItemView itemView = viewPool.get(i);
                itemView.setCover(video.getThumbnails());
                itemView.setTitle(video.getName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        // The whole ZQVideo is handed to the player under the "videoinfo" extra.
                        intent.putExtra("videoinfo", video);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    public class TopicNewsViewHolder extends TopicSubViewHolder {

        public TopicNewsViewHolder(View itemView) {
            super(itemView);
            topicGridLayout.setRow(1);
            topicGridLayout.setLimitColumn(3);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.recycler_topicdetail_news_item;
        }

        @Override
        protected void loadData() {
            // News groups come after the header, book and video sections, so all three counts are
            // subtracted.
            int pos = getAdapterPosition() - headerCount - bookCount - videoCount;
            TopicDetailBean.DetailsBean detailsBean = topicDetailBean.getNewsSubSpecialDetails().get(pos);
            // News groups show no group title or description, only the grid and possibly "more".
            this.subTitle.setVisibility(View.GONE);
            this.subDetail.setVisibility(View.GONE);
            boolean isExpand = false;
            if (isExpandMap.containsKey(getAdapterPosition())) {
                isExpand = isExpandMap.get(getAdapterPosition());
            }
            topicGridLayout.setIsExpandWithoutAnimation(isExpand);
            List<NewEnterpriseInfo.NewEnterpriseColumn> newsList = detailsBean.getOrgNewsList();
            addTotalView(newsList.size());
            if (newsList.size() > topicGridLayout.getLimitCount() && !isExpand) {
                subMore.setVisibility(View.VISIBLE);
            } else {
                subMore.setVisibility(View.GONE);
            }
            for (int i = 0; i < newsList.size(); i++) {
                final NewEnterpriseInfo.NewEnterpriseColumn column = newsList.get(i);
                ItemView itemView = viewPool.get(i);
                itemView.setCover(column.picUrl);
                itemView.setTitle(column.title);
                // The author line joins publish time and source, each with its own label.
                itemView.setAuthor("时间：" + column.publicTime + " 来源：" + column.source);
                itemView.setDescription(column.shortDesc);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected column is stored through ZQUtils before either activity
                        // starts, so the opened screen can read it from there.
                        ZQUtils.setClubEnterpriseColumnInfo(column);
                        // bodyForms "2" opens the magazine list with no extras. Any other value,
                        // including null, opens the article screen with the news id as a string
                        // and the "forTopic" marker.
                        if ("2".equals(column.bodyForms)) {
                            Intent intent = new Intent(context, ZQClubMagazineMoreActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ZQEnterpriseInformationInfoActivity.class);
                            intent.putExtra("message_id", "" + column.newsId);
                            intent.putExtra("message", "forTopic");
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    public class TopicsViewHolder extends TopicSubViewHolder {

        /**
         * Related topics are shown in a single row, and the "more" button is hidden here for good
         * because this holder's loadData never shows it.
         */
        public TopicsViewHolder(View itemView) {
            super(itemView);
            topicGridLayout.setRow(1);
            subMore.setVisibility(View.GONE);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.recycler_topicdetail_topic_item;
        }

        @Override
        protected void loadData() {
            // The heading is fixed text, since the related-topics list has no name of its own.
            this.subTitle.setText("相关专题");
            this.subDetail.setVisibility(View.GONE);
            // This list is not null whenever this row exists, because setData counts the row only
            // when the list is present.
            final List<TopicInfo> topicInfoList = topicDetailBean.getRelevantSpecialDetails();
            addTotalView(topicInfoList.size());
            // The column limit is set to the list size, so every related topic fits in the one row
            // without expanding.
            topicGridLayout.setLimitColumn(topicInfoList.size());
            for (int i = 0; i < topicInfoList.size(); i++) {
                final TopicInfo column = topicInfoList.get(i);
                ItemView itemView = viewPool.get(i);
                itemView.setCover(column.getSpecialCover());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a related topic starts another detail screen for it, passing its
                        // id as a string and its name.
                        TopicDetailActivity.start(context, "" + column.getId(), column.getSpecialName());
                    }
                });
            }
        }
    }
}
