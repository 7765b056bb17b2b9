/*
 * Shows a paged, pull-to-refresh list of enterprise news for one column, chosen by the column id
 * passed in through handleInitData. Nothing loads on construction: handleInitData must run first
 * to set columnId and request page 1. Requests run on a background dispatcher, and each listener
 * records its page so that only the response for the page currently requested is applied on the
 * handler's thread. The server's total page count then decides whether more pages may be loaded.
 * Failures re-send the current page after two seconds, and tapping a row opens a video or article
 * detail view depending on the item's body form.
 */
package com.norsavik.android.sfreader.ui.focusNews;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.asyncimageview.SmartImageView;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseNewsListByColumnIdAction;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

import logic.util.Utils;

public class InnerNewsListView extends FrameLayout implements RefreshRecyclerView.RefreshListener, Destroyable {

    InnerNewsListAdapter adapter;
    /**
     * Backing list for the adapter. It is created in buildLayoutTree, and destroy clears it but
     * keeps the list object.
     */
    List<NewEnterpriseInfo.NewEnterpriseColumn> data;
    String columnId;
    String columnName;
    Context mContext;

    public static final int PAGE_SIZE = 20;

    /**
     * One-based page last requested; each listener's requestPage is compared against it to decide
     * whether a response is accepted.
     */
    int pageIndex;
    boolean isDestroyed = false;

    View mInnerNewsListContent;
    View mInnerNewsListProgress;
    TextView mNoDataText;
    RefreshRecyclerView refreshRecyclerView;

    public static InnerNewsListView newInnerNewsListView(Context ctx) {
        return new InnerNewsListView(ctx);
    }

    /**
     * Only builds the layout and leaves the progress view showing; no request is sent until
     * handleInitData.
     */
    private InnerNewsListView(Context content) {
        super(content);
        mContext = content;
        isDestroyed = false;
        buildLayoutTree(mContext);
    }

    private void buildLayoutTree(Context ctx) {
        View v = View.inflate(ctx, R.layout.inner_news_list_view, null);
        addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Created here, before any request can be sent, so a response handler always finds a list
        // to fill.
        data = new ArrayList<>();
        mNoDataText = (TextView) findViewById(R.id.no_inner_news_tv);
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.inner_news_list);
        refreshRecyclerView.setRefreshListener(this);
        refreshRecyclerView.enableSwipeRefresh(true);
        refreshRecyclerView.setLoadEnable(true);
        adapter = new InnerNewsListAdapter();
        refreshRecyclerView.setAdapter(adapter);


        mInnerNewsListContent = findViewById(R.id.inner_news_content);
        mInnerNewsListProgress = findViewById(R.id.inner_news_progress);
        mInnerNewsListContent.setVisibility(View.GONE);
        mInnerNewsListProgress.setVisibility(View.VISIBLE);

    }

    private void refreshUI() {
        mInnerNewsListContent.setVisibility(View.VISIBLE);
        mInnerNewsListProgress.setVisibility(View.GONE);

        if (data == null || data.isEmpty()) {
            mNoDataText.setVisibility(View.VISIBLE);
            refreshRecyclerView.setVisibility(GONE);

        } else {
            mNoDataText.setVisibility(View.GONE);
            refreshRecyclerView.setVisibility(VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Expects the binder data to hold an Intent whose extras carry the column id and name; missing
     * keys default to empty strings. The onLoadMore call at the end moves pageIndex from 0 to 1.
     */
    public void handleInitData(ZQBinder.BinderData data) {
        Context ctx = this.mContext;
        Intent intent = (Intent) data.getObject();
        columnId = intent.getExtras().getString("column_id", "");
        columnName = intent.getExtras().getString("column_name", "");
        onLoadMore();
    }

    @Override
    public void onSwipeRefresh() {
        // Resetting to 0 makes onLoadMore ask for page 1. Load-more is not re-enabled here; the
        // response sets it again from totalPage.
        pageIndex = 0;
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        dispatchQueryIfNeeded();
    }

    protected void dispatchQueryIfNeeded() {
        // Page index and page size are sent as strings. The listener is created after pageIndex
        // was incremented, so it captures the page being requested.
        ZQThreadDispatcher.dispatch(new QryEnterpriseNewsListByColumnIdAction(mContext, ActionConstant.phone_number,
                 "" + pageIndex, PAGE_SIZE + "", columnId, From_tag_enum.INFORMATION, new QryActionListener()));
    }

    private class QryActionListener extends ActionListenerStub {
        /**
         * Captured when the listener is built, so it holds the page this request asked for.
         */
        final int requestPage = pageIndex;

        @Override
        public void OK(final Object obj) {
            mH.post(new Runnable() {

                @Override
                public void run() {
                    // Only an exact match is accepted; if pageIndex moved on while the request was
                    // pending, its result is dropped. Example: page 3 is pending and a swipe
                    // refresh sets pageIndex to 1, so the page 3 response is ignored.
                    if (!isDestroyed() && requestPage == pageIndex) {
                        // A result of any other type leaves the list unchanged, but refreshUI
                        // below still hides the progress view.
                        if (obj instanceof NewEnterpriseInfo) {
                            NewEnterpriseInfo temp = (NewEnterpriseInfo) obj;
                            if (pageIndex == 1) {
                                data.clear();
                            }
                            if (temp.list != null && !temp.list.isEmpty()) {
                                data.addAll(temp.list);
                            }
                            // Example: with totalPage 3, pages 1 and 2 leave load-more enabled and
                            // page 3 ends it. A response with totalPage 0 disables it at once.
                            if (pageIndex < temp.totalPage){
                                refreshRecyclerView.notifySwipeFinish();
                                refreshRecyclerView.notifyLoadMoreFinish(true);
                                refreshRecyclerView.setLoadEnable(true);
                            } else {
                                refreshRecyclerView.notifySwipeFinish();
                                refreshRecyclerView.notifyLoadMoreFinish(false);
                                refreshRecyclerView.setLoadEnable(false);
                            }
                        }
                        refreshUI();
                    }
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String error_cause) {
            // Schedules retry message 3 in 2000 ms. The handler re-dispatches the current
            // pageIndex with a fresh listener, so retries repeat every two seconds while failures
            // continue.
            mH.sendEmptyMessageDelayed(3, 2000);
        }

        @Override
        public void HTTPERROR(int httpCode) {
            mH.sendEmptyMessageDelayed(3, 2000);
        }

    }

    /**
     * Bound to the thread that creates the view, because no Looper is given. It carries both the
     * posted result runnables and the delayed retries.
     */
    protected Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (3 == what && !isDestroyed) {
                dispatchQueryIfNeeded();
            }
        }

    };

    @Override
    public void destroy() throws DestroyFailedException {
        // Dropping every pending callback and message cancels queued retries and result runnables
        // that have not yet run, so none of them reach the views nulled below.
        mH.removeCallbacksAndMessages(null);
        if (refreshRecyclerView != null) {
            refreshRecyclerView.removeAllViews();
            refreshRecyclerView = null;
        }

        if (data != null) {
            data.clear();
        }


        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * 跳转到资讯详情
     */
    void gotoNewsDetailPage(NewEnterpriseInfo.NewEnterpriseColumn item) {
        // The item is stored through ZQUtils before either pop event is dispatched. A bodyForms of
        // "2" sends event 60 with the video object; any other value sends event 42 with the news
        // id as a string.
        ZQUtils.setClubEnterpriseColumnInfo(item);
        if ("2".equals(item.bodyForms)) {//视频
            ZQBinder.dispatchPopEvent(mContext, 60, new ZQBinder.BinderData().setObject(item.video), 0L);
        } else {//文章
            ZQBinder.dispatchPopEvent(mContext, 42, new ZQBinder.BinderData().setString("" + item.newsId), 0L);
        }
    }

    /**
     * The view fields are assigned by the adapter in onCreateViewHolder, so fillData depends on
     * that having run first.
     */
    private class InnerNewsViewHolder extends RecyclerView.ViewHolder {
        SmartImageView ivImage;
        ImageView ivMask;
        TextView tvTitle;
        TextView tvSource;
        TextView tvTime;
        TextView tvIntroduce;

        public InnerNewsViewHolder(View itemView) {
            super(itemView);
        }

        public void fillData(final NewEnterpriseInfo.NewEnterpriseColumn item) {
            // Holders are reused for other rows, so the click listener is replaced on every bind
            // to point at the current item.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoNewsDetailPage(item);
                }
            });
            // 判断是否是视频文件
            if (!TextUtils.isEmpty(item.bodyForms)
                    && item.bodyForms.equals("2")) {
                ivMask.setVisibility(View.VISIBLE);
            } else {
                ivMask.setVisibility(View.GONE);
            }
            // 判断标题是否为空
            if (TextUtils.isEmpty(item.title)) {
                // An empty or null title still gets placeholder text, so the title line is never
                // blank.
                tvTitle.setText("空标题");
            } else {
                tvTitle.setText(item.title);
            }
            // 判断来源是否为空
            if (TextUtils.isEmpty(item.source)) {
                // The source and description lines are hidden when empty, so the row collapses
                // instead of showing an empty label.
                tvSource.setVisibility(View.GONE);
            } else {
                tvSource.setVisibility(View.VISIBLE);
                tvSource.setText("来源: " + item.source);
            }
            // The default cover is set first so a reused holder never keeps the previous row's
            // picture; the URL load below replaces it only when picUrl is set.
            ivImage.setImageBitmap(ZQUtils.getDefaultBookCover());
            // Empty time shows a fixed placeholder. Otherwise the date string is parsed by
            // Utils.getStringtoDate and its millisecond value is formatted by
            // Utils.getTimeByDuration.
            if (TextUtils.isEmpty(item.publicTime)) {
                tvTime.setText("00:00:00");
            } else {
                tvTime.setText(Utils.getTimeByDuration(Utils
                        .getStringtoDate(item.publicTime).getTime()));
            }
            if (TextUtils.isEmpty(item.shortDesc)) {
                tvIntroduce.setVisibility(View.GONE);
            } else {
                tvIntroduce.setVisibility(View.VISIBLE);
                tvIntroduce.setText(item.shortDesc);
            }

            if (!TextUtils.isEmpty(item.picUrl)) {
                ivImage.setVisibility(VISIBLE);
                // String.replace rewrites every occurrence of fileDown.do in the URL, not only the
                // first, before the image is loaded.
                ivImage.setImageUrl(item.picUrl
                        .replace("fileDown.do", "downFile.do"));
            }
        }
    }

    private class InnerNewsListAdapter extends RecyclerView.Adapter<InnerNewsViewHolder> {

        @Override
        public InnerNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout root's layout_ attributes are not turned
            // into LayoutParams at this point.
            View view = View.inflate(mContext, R.layout.information_layout, null);
            InnerNewsViewHolder viewHolder = new InnerNewsViewHolder(view);
            viewHolder.ivImage = (SmartImageView) view.findViewById(R.id.information_layout_rlay_cover_iv);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.information_layout_rlay_title_tv);
            viewHolder.tvSource = (TextView) view.findViewById(R.id.information_layout_rlay_type_tv);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.information_layout_rlay_time_tv);
            viewHolder.ivMask = (ImageView) view.findViewById(R.id.information_layout_rlay_cover_iv_mask);
            viewHolder.tvIntroduce = (TextView) view.findViewById(R.id.information_layout_rlay_introduce_tv);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(InnerNewsViewHolder holder, int position) {
            NewEnterpriseInfo.NewEnterpriseColumn item = data.get(position);
            holder.fillData(item);
        }

        @Override
        public int getItemCount() {
            // After destroy the list is cleared but not nulled, so this returns 0.
            return data == null ? 0 : data.size();
        }
    }
}
