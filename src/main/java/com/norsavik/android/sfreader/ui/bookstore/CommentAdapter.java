/*
 * Lists comments in a RecyclerView, with an optional header view placed above them at position 0.
 * When a header is set, every comment row is shifted down by one, both in the item count and in
 * the data index. Each comment row shows a nickname, or if there is none a masked account string,
 * plus an avatar, a formatted date and the text. Avatars load through the shared ImageLoader with
 * a default picture.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import logic.bean.ZQCommentBean;
import logic.util.DateUtil;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ZQCommentBean> comments;
    private View headerView;

    /**
     * The default avatar is shown for empty URLs and failed loads. Avatars are cached in memory
     * and decoded as RGB_565, which uses half the memory per pixel of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.zq_user_avatar_default)
            .showImageOnFail(R.drawable.zq_user_avatar_default)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    public CommentAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, so addComments later appends into the caller's list.
     */
    public void setComments(List<ZQCommentBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addComments(List<ZQCommentBean> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            holder = new HeaderViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_comment_item, parent, false);
            holder = new CommentViewHolder(view);
        }
        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        // View type 0 is the header and 1 is a comment. Position 0 is the header only when a
        // header view is set.
        return (headerView != null && position == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;

            // Undoes the header offset: with a header, adapter position 3 reads comments.get(2).
            int dataPosition = headerView != null ? position - 1 : position;
            ZQCommentBean comment = comments.get(dataPosition);

            // When the nickname is empty, the account is shown through formatPhone instead.
            String nickOrPhone = TextUtils.isEmpty(comment.commentUserNick) ? formatPhone(comment.commentUserAccount) : comment.commentUserNick;
            commentHolder.userAccount.setText(nickOrPhone);

            ImageLoader.getInstance().displayImage(comment.commentUserHeadImage, commentHolder.userAvatar, options);
            commentHolder.commentDate.setText(DateUtil.getRegionTime(comment.timestamp));
            commentHolder.commentContent.setText(comment.commentContent);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 comments plus a header give 6 rows.
        return comments.size() + (headerView == null ? 0 : 1);
    }

    /**
     * Masks the characters at indexes 3 to 6: "12345678901" becomes "123****8901". Strings that
     * are empty, null or 7 characters or shorter are returned unchanged.
     */
    public String formatPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() > 7) {
            return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        }
        return phone;
    }

    /**
     * Wraps the header view as it is; onBindViewHolder binds nothing for it.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        ImageView userAvatar;
        TextView userAccount;
        TextView commentDate;
        TextView commentContent;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userAvatar = (ImageView) itemView.findViewById(R.id.comment_user_avatar);
            userAccount = (TextView) itemView.findViewById(R.id.comment_user_name);
            commentDate = (TextView) itemView.findViewById(R.id.comment_date);
            commentContent = (TextView) itemView.findViewById(R.id.comment_content);
        }
    }
}
