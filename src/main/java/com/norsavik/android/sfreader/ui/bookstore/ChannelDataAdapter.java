/*
 * Shows channel content items in a RecyclerView, one row per ChannelContentBean, and opens the
 * matching detail screen when a row is tapped. Rows are filled from an owned list that setData
 * replaces and addData extends. onBindViewHolder hands each item to the holder's updateData, which
 * sets the texts, picks a type icon, loads the cover image and installs a click listener. The
 * numeric content type decides both the icon and the screen a tap opens.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoMusicActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brarovan.httpsdk.bean.ChannelContentBean;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.util.ArrayList;
import java.util.List;

import logic.util.ImageUtil;

public class ChannelDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter: setData and addData copy the elements in, so later changes to the
     * caller's list do not show up here. getItemCount and onBindViewHolder both read it.
     */
    private List<ChannelContentBean> channelContentList;

    public ChannelDataAdapter(Context context) {
        this.context = context;
        channelContentList = new ArrayList<>();
    }

    /**
     * Clears the current rows, copies in the given items and redraws the whole list. It is used
     * for a first page or a refresh.
     */
    public void setData(List<ChannelContentBean> files) {
        channelContentList.clear();
        channelContentList.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page after the existing rows. notifyDataSetChanged rebinds every row, not
     * only the new range.
     */
    public void addData(List<ChannelContentBean> files) {
        channelContentList.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_channel_detail_item, parent, false);
        return new RecyclerViewHolder_Data(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelContentBean file = channelContentList.get(position);
        // The cast holds because onCreateViewHolder only ever creates RecyclerViewHolder_Data.
        RecyclerViewHolder_Data column = (RecyclerViewHolder_Data) holder;
        column.updateData(file, position);
    }

    @Override
    public int getItemCount() {
        return channelContentList.size();
    }


    /**
     * Looks up its child views once, when the row is created, so each bind only sets values on
     * them.
     */
    protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder {

        View channelLayout;
        TextView channelTitle;
        TextView channelSubTitle;
        TextView channelTag;
        TextView channelDesc;
        ImageView channelCover;
        View channelMask;
        ImageView channelType;
        ImageView channelVideo;
        View dateLayout;

        public RecyclerViewHolder_Data(View itemView) {
            super(itemView);

            channelLayout = itemView;
            channelTitle = (TextView)itemView.findViewById(R.id.channel_title);
            channelSubTitle = (TextView) itemView.findViewById(R.id.channel_subtitle);
            channelTag = (TextView) itemView.findViewById(R.id.channel_tag);
            channelDesc = (TextView) itemView.findViewById(R.id.channel_desc);
            channelCover = (ImageView) itemView.findViewById(R.id.channel_cover);
            channelMask = itemView.findViewById(R.id.channel_mask);
            channelType = (ImageView) itemView.findViewById(R.id.channel_type);
            channelVideo = (ImageView) itemView.findViewById(R.id.channel_video_icon);
            dateLayout = itemView.findViewById(R.id.channel_date);

        }

        public void updateData(final ChannelContentBean file, final int position) {

            channelTitle.setText(file.getTitle());
            channelDesc.setText(file.getDesc());
            // The date row hides only when both time and source are empty. With a source, the
            // source goes in the subtitle and the time in the tag; with only a time, the time
            // moves to the subtitle and the tag is cleared.
            if (TextUtils.isEmpty(file.getTime()) && TextUtils.isEmpty(file.getSource())) {
                dateLayout.setVisibility(View.GONE);
            } else {
                dateLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(file.getSource())) {
                    channelSubTitle.setText(file.getSource());
                    channelTag.setText(file.getTime());
                } else {
                    channelSubTitle.setText(file.getTime());
                    channelTag.setText("");
                }
            }

            // Reset on every bind because holders are recycled: a row that last showed a video
            // would otherwise keep its play icon and mask.
            channelVideo.setVisibility(View.GONE);
            channelMask.setVisibility(View.GONE);
            // Parsed once and made final so the click listener below routes on the same type the
            // icon was chosen from.
            final int type = Integer.valueOf(file.getType());
            switch (type) {
                case 1:
                    channelType.setImageResource(R.drawable.channel_news);
                    break;
                case 2:
                    channelType.setImageResource(R.drawable.channel_file);
                    break;
                case 3:
                    channelType.setImageResource(R.drawable.channel_magazine);
                    break;
                case 5:
                    channelType.setImageResource(R.drawable.channel_book);
                    break;
                // Only video items show the play icon and the dark mask over the cover.
                case 4:
                    channelVideo.setVisibility(View.VISIBLE);
                    channelMask.setVisibility(View.VISIBLE);
                    channelType.setImageResource(R.drawable.channel_video);
                    break;
                case 6:
                    channelType.setImageResource(R.drawable.channel_audio);
                    break;
                // An unlisted type sets no icon, so the row keeps whatever icon its recycled view
                // last held.
                default:
                    break;
            }


            // The listener receives the position that was bound and compares it with the cover
            // view's tag before setting the bitmap.
            ImageUtil.loadWebUrl(file.getCover(), channelCover, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only apply the bitmap if the view still shows this position
                    Object tag = channelCover.getTag();
                    if (null != tag && ((Integer) tag).intValue() == position) {
                        channelCover.setImageBitmap(loadedImage);
                    }
                }
            });

            // A new listener is set on each bind and replaces the old one, so a recycled row
            // always opens the item it now shows.
            channelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        case 1:
                            Intent intent_1 = new Intent(context, ZQEnterpriseInformationInfoActivity.class);
                            // The id is passed as a string together with the fixed "forTopic"
                            // marker.
                            intent_1.putExtra("message_id", String.valueOf(file.getId()));
                            intent_1.putExtra("message", "forTopic");
                            context.startActivity(intent_1);
                            break;
                        case 2:
                            LookAsideDetailActivity.start(context, file.getId());
                            break;
                        // Magazines (3) and books (5) open the same book detail screen, using a
                        // ZQBookInfo in which only bookId is set.
                        case 3:
                        case 5:
                            Intent intent = new Intent(context, ZQBookInfoActivity.class);
                            ZQBookInfo zqBookInfo = new ZQBookInfo();
                            zqBookInfo.bookId = String.valueOf(file.getId());
                            intent.putExtra("zq_bookinfo", zqBookInfo);
                            context.startActivity(intent);
                            break;
                        case 4:
                            VideoPlayActivity.start(context, String.valueOf(file.getId()));
                            break;
                        // Audio items build the same bookId-only ZQBookInfo but open the music
                        // variant of the detail screen.
                        case 6:
                            Intent intent_6 = new Intent(context, ZQBookInfoMusicActivity.class);
                            ZQBookInfo zqBookInfo_6 = new ZQBookInfo();
                            zqBookInfo_6.bookId = String.valueOf(file.getId());
                            intent_6.putExtra("zq_bookinfo", zqBookInfo_6);
                            context.startActivity(intent_6);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

}
