/*
 * Adapts a list of TopicInfo to rows that show a cover image and the topic's introduction. setData
 * replaces the list reference and addData appends to it, and both redraw every row. Tapping a
 * cover records a view point keyed by the topic id, then opens TopicDetailActivity with that id
 * and the topic name.
 */
package com.norsavik.android.sfreader.ui.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.brarovan.httpsdk.bean.TopicInfo;

import java.util.ArrayList;
import java.util.List;

import logic.action.AddViewPointAction;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder>{
    private Context context;
    private List<TopicInfo> topics;

    public TopicAdapter(Context context){
        this.context = context;
        this.topics = new ArrayList<>();
    }

    public void setData(List<TopicInfo> topics){
        // Keeps the caller's list object itself, so a later addData appends into that same list.
        this.topics = topics;
        notifyDataSetChanged();
    }

    public void addData(List<TopicInfo> topics){
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_topic_item,parent,false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        TopicInfo info = topics.get(position);
        // The cover URL is loaded asynchronously into the row's image view.
        ZQUtils.displayImageAsync(info.getSpecialCover(),holder.topicBg,false);

        // The row text is the introduction; the topic name is only passed on when a cover is
        // tapped.
        holder.title.setText(info.getSpecialIntroduction());
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder{
        private ImageView topicBg;
        private TextView title;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topicBg = itemView.findViewById(R.id.topic_iv);
            title = itemView.findViewById(R.id.topic_title);

            topicBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is resolved when the tap happens, so the topic matches the holder's
                    // current position rather than the position it had when it was bound.
                    TopicInfo topicInfo = topics.get(getAdapterPosition());
                    int tid = topicInfo.getId();
                    String tname = topicInfo.getSpecialName();
                    // Example: topic id 12 records "specialTopicDetailOpen_12".
                    AddViewPointAction.start("specialTopicDetailOpen_"+tid);
                    // The id is sent as a string because TopicDetailActivity reads it with
                    // getStringExtra.
                    TopicDetailActivity.start(context,tid+"",tname);
                }
            });
        }
    }
}
