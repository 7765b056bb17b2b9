/*
 * Shows a scrolling club information feed: a banner carousel header, then column title rows, each
 * followed by up to three news items. Building the layout starts two background queries through
 * ZQThreadDispatcher, one for banners and one for the column list. Their listeners post results
 * back through the handler mH, which edits the shared row list mRecyclerDataList and then calls
 * notifyDataSetChanged on the adapter. Each column in the result starts its own news query, and
 * the items it returns are spliced in right after that column's row. While the view is attached,
 * mH also polls every 5000 ms to toggle a go-to-top button, and it replays failed banner queries
 * after 60000 ms.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.BannerView;
import com.norsavik.android.sfreader.widget.asyncimageview.SmartImageView;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseNewsListByColumnIdAction;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseZoneBannerAction;
import com.brarovan.httpsdk.http.face.norsavik.QryFirstColumnInfosAction;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;

import logic.hzdracom.reader.bean.ZQBannerInfo;
import logic.util.NetWorkUtil;
import logic.util.Utils;

import net.cpacm.library.SimpleSliderLayout;
import net.cpacm.library.indicator.ViewpagerIndicator.CirclePageIndicator;
import net.cpacm.library.slider.BaseSliderView;
import net.cpacm.library.slider.OnSliderClickListener;

public class ZQClubInformationView extends FrameLayout {

    /**
     * Row kinds stored in RecyclerViewData.mDataType. The adapter returns them unchanged as view
     * types, so each value selects one holder class.
     */
    private final static int RECYCLER_DATA_TYPE_HEADER = 1;
    private final static int RECYCLER_DATA_TYPE_COLUMN = 2;
    private final static int RECYCLER_DATA_TYPE_INFORMATION = 3;

    Context mContext;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;

    ZQClubInformationRecyclerViewDataAdapter mRecyclerViewDataAdapter;
    /**
     * Banners the header holder renders. When the query returns more than one banner, this holds a
     * padded copy, so its indexes are positions in the padded list.
     */
    ArrayList<ZQBannerInfo> mClubBannerData = new ArrayList();
    /**
     * Ordered rows backing the adapter, where a row's position is its adapter position. Every
     * change happens on mH's thread and is followed by notifyDataSetChanged.
     */
    LinkedList<RecyclerViewData> mRecyclerDataList = new LinkedList();
    /**
     * Set once the column list query succeeds. Message 3 reads it to decide whether the column
     * query must be sent again.
     */
    boolean mColumnsLoaded;

    /**
     * Callers construct the view through newZQClubInformationView. Field initializers, including
     * mH, run before this body, so the handler already exists when buildLayoutTree starts the
     * queries.
     */
    private ZQClubInformationView(Context context) {
        super(context);
        mContext = context;
        buildLayoutTree(context);
    }

    public static ZQClubInformationView newZQClubInformationView(Context context) {
        return new ZQClubInformationView(context);
    }

    protected void buildLayoutTree(Context context) {
        View rootView = View.inflate(context, R.layout.zq_club_information_list, null);
        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.zqClubInformationRecyclerView);
        // The go-to-top button scrolls back to row 0. Its visibility is set by message 0 in mH.
        rootView.findViewById(R.id.zqListViewGoTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(context);
        mRecyclerViewDataAdapter = new ZQClubInformationRecyclerViewDataAdapter();

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mRecyclerViewDataAdapter);

        // Queries start as soon as the tree is built, before the view is attached. Their results
        // only touch the row list and the adapter, and both already exist at this point.
        dispatchQueryIfNeeded();
    }

    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the 5000 ms visibility poll. Each message 0 reschedules itself, so this one send
        // keeps the poll running until onDetachedFromWindow removes it.
        mH.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending polls so the handler stops rescheduling while detached. Pending message
        // 3 retries stay queued.
        mH.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Sends the banner query and the column list query together. Results may arrive in either
     * order, so the banner listener inserts its header at index 0 while column rows are appended,
     * and neither depends on the other.
     */
    protected void dispatchQueryIfNeeded() {
        final Context context = mContext;

        ZQThreadDispatcher.dispatch(new QryEnterpriseZoneBannerAction(context,
            ActionConstant.phone_number,
            "1",
            From_tag_enum.BANNER,
            new QryBannerActionListener()));

        ZQThreadDispatcher.dispatch(new QryFirstColumnInfosAction(context,
            ActionConstant.phone_number,
            From_tag_enum.INFORMATION,
            new QryEnterpirseNewsActionListener()));
    }

    /**
     * Appends one column row per entry, in the given order, then requests that column's news with
     * the arguments "1" and "5". Each reply is handled on mH's thread. If items come back, the
     * column row keeps its place and gains at most three item rows after it, plus the more link
     * when over three items arrived. A null or empty reply removes the column row. Replies from
     * different columns may arrive in any order, because insertion finds the row by id.
     */
    protected void buildRecyclerViewData(ArrayList<NewEnterpriseInfo> datas) {
        final Context context = mContext;

        for (int i = 0, _size = datas.size(); i < _size; ++i) {
            final NewEnterpriseInfo info = datas.get(i);
            final RecyclerViewData _data = new RecyclerViewData(info.columnId);

            _data.mColumnName = info.columnName;
            _data.mDataType = RECYCLER_DATA_TYPE_COLUMN;

            mRecyclerDataList.add(_data);

            ZQThreadDispatcher.dispatch(new QryEnterpriseNewsListByColumnIdAction(context,
                ActionConstant.phone_number,
                "1",
                "5",
                info.columnId + "",
                From_tag_enum.INFORMATION,
                new ActionListenerStub() {
                    @Override
                    public void OK(final Object obj) {
                        // The action hands over the page (NewEnterpriseInfo) whose list holds the items; null when empty.
                        final ArrayList<NewEnterpriseInfo.NewEnterpriseColumn> columns =
                            null == obj ? null : (ArrayList<NewEnterpriseInfo.NewEnterpriseColumn>) ((NewEnterpriseInfo) obj).list;
                        mH.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != columns && columns.size() > 0) {
                                    // For example, five returned items give three item rows and a
                                    // visible more link. Exactly three give three rows and no
                                    // link.
                                    if (3 < columns.size()) _data.mbWillShowMore = true;
                                    buildRecyclerViewDataWithColumns(_data, columns);
                                } else mRecyclerDataList.remove(_data);
                                mRecyclerViewDataAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }));
        }
    }

    /**
     * Finds the first row whose mColumnId matches and inserts the item rows right after it. For
     * example, with rows [header, column 7, column 9] and data for column 9, toIndex is 3, so the
     * items go at the end. If no row matches, toIndex stays 0 and the items go to the top.
     */
    protected void buildRecyclerViewDataWithColumns(RecyclerViewData data, ArrayList<NewEnterpriseInfo.NewEnterpriseColumn> columns) {
        int toIndex = 0;

        for (int i = 0, _size = mRecyclerDataList.size(); i < _size; ++i) {
            RecyclerViewData _data = mRecyclerDataList.get(i);
            if (_data.mColumnId == data.mColumnId) {
                toIndex = i + 1;
                break;
            }
        }

        LinkedList<RecyclerViewData> recyclerDataList = new LinkedList();
        for (int i = 0, _size = Math.min(3, columns.size()); i < _size; ++i) {
            RecyclerViewData _data = new RecyclerViewData(0);

            _data.mDataType = RECYCLER_DATA_TYPE_INFORMATION;
            _data.mColumnInfo = columns.get(i);

            recyclerDataList.add(_data);
        }

        mRecyclerDataList.addAll(toIndex, recyclerDataList);
    }

    /**
     * Stores the item through ZQUtils.setClubEnterpriseColumnInfo before dispatching. It sends pop
     * event 60 with the video object when bodyForms is "2", the same test that shows the mask in
     * the item row. Anything else, including a null bodyForms, sends pop event 42 with the news id
     * as a string.
     */
    protected void gotoNewsDetailPage(NewEnterpriseInfo.NewEnterpriseColumn columnInfo) {
        final Context context = mContext;

        ZQUtils.setClubEnterpriseColumnInfo(columnInfo);
        if ("2".equals(columnInfo.bodyForms)) {
            ZQBinder.dispatchPopEvent(context, 60,
                new ZQBinder.BinderData().setObject(columnInfo.video), 0);
        } else {
            ZQBinder.dispatchPopEvent(context, 42,
                new ZQBinder.BinderData().setString(columnInfo.newsId + ""), 0);
        }
    }

    /**
     * Only shows a toast when the network is unavailable. Otherwise it builds a tag from the
     * BANNER enum value with ";" removed, followed by "_", the clicked index and ";", so index 2
     * gives that value plus "_2;". Type 3 opens the first book (event 44), type 4 sends name and
     * content (event 46), type 6 opens the video (event 60), and other types do nothing. The index
     * is a position in the padded mClubBannerData.
     */
    protected void handleClickBanner(ZQBannerInfo bannerInfo, int clickedIndex) {
        final Context context = mContext;

        if (!NetWorkUtil.isNetAvailable(context)) {
            Utils.showToast(context, "网络未连接，请检查网络设置！");
        } else {
            String englishComma = "_";
            String chineseComma = ";";
            String entranceAndPosition = From_tag_enum.BANNER.getValue().replace(chineseComma, "") + englishComma + clickedIndex + chineseComma;

            if (3 == bannerInfo.getType()) {
                if ((bannerInfo.getBooks() != null) && (bannerInfo.getBooks().size() > 0)) {
                    ZQBookInfo bookInfo = (ZQBookInfo) bannerInfo.getBooks().get(0);
                    ZQBinder.dispatchPopEvent(context, 44,
                        new ZQBinder.BinderData()
                            .setString(entranceAndPosition)
                            .setObject(bookInfo),
                        0);
                } else {
                    Utils.showToast(context, "该书已下架");
                }
            } else if (4 == bannerInfo.getType()) {
                ZQBinder.dispatchPopEvent(context, 46,
                    new ZQBinder.BinderData()
                        .setString(entranceAndPosition)
                        .setObject(bannerInfo.getBannerName())
                        .setObject2(bannerInfo.getContent()),
                    0);
            } else if (6 == bannerInfo.getType()) {
                ZQVideo videoInfo = bannerInfo.getVideo();
                if (null == videoInfo) Utils.showToast(context, "该视频已下架");
                else
                    ZQBinder.dispatchPopEvent(context, 60,
                        new ZQBinder.BinderData().setObject(videoInfo), 0);
            }
        }
    }

    /**
     * Created with the no-argument Handler, so it runs on the looper of the thread that builds the
     * view. All listener results are posted here, which keeps list edits on that one thread.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int timeIntervalAll = 5000;
            final int what = msg.what;

            // Message 0 shows the go-to-top button once the first visible row is at position 2 or
            // later, hides it otherwise, and schedules itself again 5000 ms later.
            if (0 == what) {
                if (2 <= mLinearLayoutManager.findFirstVisibleItemPosition())
                    findViewById(R.id.zqListViewGoTop).setVisibility(VISIBLE);
                else
                    findViewById(R.id.zqListViewGoTop).setVisibility(GONE);
                sendEmptyMessageDelayed(0, timeIntervalAll);
            } else if (3 == what) {
                // Message 3 sends the banner query again, and the column query only if it has
                // not yet succeeded.
                if (mColumnsLoaded) ZQThreadDispatcher.dispatch(new QryEnterpriseZoneBannerAction(mContext,
                    ActionConstant.phone_number, "1", From_tag_enum.BANNER, new QryBannerActionListener()));
                else dispatchQueryIfNeeded();
            }
        }
    };

    /**
     * Receives the banner list. On success it rewrites mClubBannerData and inserts a header row at
     * index 0 on mH's thread. On either error callback it schedules message 3 as a retry.
     */
    protected class QryBannerActionListener extends ActionListenerStub {

        @Override
        public void OK(Object obj) {
            final ArrayList<ZQBannerInfo> r = (ArrayList<ZQBannerInfo>) obj;

            mH.post(new Runnable() {
                @Override
                public void run() {
                    mClubBannerData.clear();
                    // With more than one banner the list is wrapped, so [A, B, C] becomes [C, A,
                    // B, C, A]: five entries, each end copied to the opposite side. With zero or
                    // one banner, the server's list object itself is used.
                    if (1 < r.size()) {
                        mClubBannerData.add(r.get(r.size() - 1));
                        mClubBannerData.addAll(r);
                        mClubBannerData.add(r.get(0));
                    } else mClubBannerData = r;

                    // A header row is added only when at least one banner exists. Its slides come
                    // from mClubBannerData at bind time, not from the row.
                    if (null != mClubBannerData && !mClubBannerData.isEmpty()) {
                        RecyclerViewData data = new RecyclerViewData(0);
                        data.mDataType = RECYCLER_DATA_TYPE_HEADER;
                        mRecyclerDataList.add(0, data);
                    }

                    mRecyclerViewDataAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            // On a server or HTTP error, the banner query (and the column query if not yet
            // loaded) is retried 60000 ms later through message 3.
            mH.sendEmptyMessageDelayed(3, 60000);
        }

        @Override
        public void HTTPERROR(int statusCode) {
            // Same 60000 ms retry as ERROR, here for HTTP status failures.
            mH.sendEmptyMessageDelayed(3, 60000);
        }
    }

    /**
     * Receives the column list for the feed. Only success is handled: it marks the columns as
     * loaded and builds their rows on mH's thread. The column query is sent again only through
     * message 3, which the banner listener's error callbacks schedule.
     */
    protected class QryEnterpirseNewsActionListener extends ActionListenerStub {

        @Override
        public void OK(Object obj) {
            final ArrayList<NewEnterpriseInfo> data = (ArrayList<NewEnterpriseInfo>) obj;

            mH.post(new Runnable() {
                @Override
                public void run() {
                    mColumnsLoaded = true;
                    buildRecyclerViewData(data);
                    mRecyclerViewDataAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Serves rows from mRecyclerDataList: each row's mDataType is its view type, and binding picks
     * the matching holder class. Holders read fields of the enclosing view, so they show the
     * current list and banner data.
     */
    protected class ZQClubInformationRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            final Context context = mContext;

            if (RECYCLER_DATA_TYPE_COLUMN == viewType) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View itemView = inflater.inflate(R.layout.enterprise_news_column, parent, false);
                holder = new RecyclerViewHolder_Column(itemView);
            } else if (RECYCLER_DATA_TYPE_INFORMATION == viewType) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View itemView = inflater.inflate(R.layout.information_layout, parent, false);
                holder = new RecyclerViewHolder_Information(itemView);
            } else if (RECYCLER_DATA_TYPE_HEADER == viewType) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View itemView = inflater.inflate(R.layout.recycler_banner, parent, false);
                holder = new RecyclerViewHolder_Header(itemView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RecyclerViewData data = mRecyclerDataList.get(position);

            if (holder instanceof RecyclerViewHolder_Column) {
                RecyclerViewHolder_Column column = (RecyclerViewHolder_Column) holder;
                column.updateData(data);
            } else if (holder instanceof RecyclerViewHolder_Information) {
                RecyclerViewHolder_Information information = (RecyclerViewHolder_Information) holder;
                information.updateData(data);
            } else if (holder instanceof RecyclerViewHolder_Header) {
                RecyclerViewHolder_Header header = (RecyclerViewHolder_Header) holder;
                header.updateData();
            }
        }

        @Override
        public int getItemViewType(int position) {
            final RecyclerViewData data = mRecyclerDataList.get(position);
            return data.mDataType;
        }

        @Override
        public int getItemCount() {
            return mRecyclerDataList.size();
        }

        protected class RecyclerViewHolder_Information extends RecyclerView.ViewHolder {
            View mItemView;
            SmartImageView mImage;
            TextView mTitle;
            TextView mSource;
            TextView mTime;
            ImageView mMask;
            TextView mIntroduce;

            public RecyclerViewHolder_Information(View itemView) {
                super(itemView);

                mItemView = itemView;
                mImage = (SmartImageView) itemView.findViewById(R.id.information_layout_rlay_cover_iv);
                mTitle = (TextView) itemView.findViewById(R.id.information_layout_rlay_title_tv);
                mSource = (TextView) itemView.findViewById(R.id.information_layout_rlay_type_tv);
                mTime = (TextView) itemView.findViewById(R.id.information_layout_rlay_time_tv);
                mMask = (ImageView) itemView.findViewById(R.id.information_layout_rlay_cover_iv_mask);
                mIntroduce = (TextView) itemView.findViewById(R.id.information_layout_rlay_introduce_tv);
            }

            /**
             * Resets every field on each bind, because holders are reused across rows. That covers
             * the click target, the video mask (only for bodyForms "2"), the title with a
             * placeholder when empty, the default cover, and the source and intro, which are
             * hidden when empty. The time shows "00:00:00" when missing; otherwise
             * Utils.getTimeByDuration formats the parsed publish time.
             */
            public void updateData(RecyclerViewData data) {
                final Context context = mContext;
                final NewEnterpriseInfo.NewEnterpriseColumn columnInfo = data.mColumnInfo;

                mItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoNewsDetailPage(columnInfo);
                    }
                });

                if (!TextUtils.isEmpty(columnInfo.bodyForms)
                    && columnInfo.bodyForms.equals("2") /*视频类才设置标明类型蒙层图片*/) {
                    mMask.setVisibility(View.VISIBLE);
                } else {
                    mMask.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(columnInfo.title)) {
                    mTitle.setText("空标题");
                } else {
                    mTitle.setText(columnInfo.title);
                }

                // The default cover is set first so a reused holder never keeps the previous
                // item's image. It stays in place when picUrl is empty.
                mImage.setImageBitmap(ZQUtils.getDefaultBookCover());

                if (Utils.isEmpty(columnInfo.source)) {
                    mSource.setVisibility(View.GONE);
                } else {
                    mSource.setVisibility(View.VISIBLE);
                    mSource.setText("来源: " + columnInfo.source);
                }

                if (TextUtils.isEmpty(columnInfo.publicTime)) {
                    mTime.setText("00:00:00");
                } else {
                    mTime.setText(Utils.getTimeByDuration(Utils.getStringtoDate(columnInfo.publicTime).getTime()));
                }

                if (Utils.isEmpty(columnInfo.shortDesc)) {
                    mIntroduce.setVisibility(View.GONE);
                } else {
                    mIntroduce.setVisibility(View.VISIBLE);
                    mIntroduce.setText(columnInfo.shortDesc);
                }

                if (Util.isNotEmpty(columnInfo.picUrl)) {
                    // Swaps "fileDown.do" for "downFile.do" before loading; URLs without it pass
                    // through unchanged.
                    final String lIcon = columnInfo.picUrl.replace("fileDown.do", "downFile.do");
                    mImage.setVisibility(View.VISIBLE);
                    mImage.setImageUrl(lIcon);
                }
            }
        }

        /**
         * Column title row. The more link is shown only when the column's news query returned more
         * than three items.
         */
        protected class RecyclerViewHolder_Column extends RecyclerView.ViewHolder {
            TextView mColumnName;
            TextView mColumnMore;

            public RecyclerViewHolder_Column(View itemView) {
                super(itemView);

                mColumnName = (TextView) itemView.findViewById(R.id.enterprise_news_list_item_column_title);
                mColumnMore = (TextView) itemView.findViewById(R.id.enterprise_news_list_item_more);
            }

            public void updateData(final RecyclerViewData data) {
                final Context context = mContext;

                mColumnName.setText(data.mColumnName);
                mColumnMore.setVisibility(data.mbWillShowMore ? View.VISIBLE : View.GONE);
                // The more link sends pop event 41 with the column id as a string, the column name
                // and the int 1.
                mColumnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZQBinder.BinderData _data = new ZQBinder.BinderData();
                        _data.setString(String.valueOf(data.mColumnId))
                            .setObject(data.mColumnName)
                            .setInt(1);
                        ZQBinder.dispatchPopEvent(context, 41, _data, 0);
                    }
                });
            }
        }

        /**
         * Carousel header. Cycling and auto-cycling are switched on once, when the holder is
         * created.
         */
        protected class RecyclerViewHolder_Header extends RecyclerView.ViewHolder {
            private SimpleSliderLayout simpleSliderLayout;
            private CirclePageIndicator circlePageIndicator;

            public RecyclerViewHolder_Header(View itemView) {
                super(itemView);

                simpleSliderLayout = (SimpleSliderLayout) itemView.findViewById(R.id.simple_slider);
                simpleSliderLayout.setCycling(true);
                simpleSliderLayout.setAutoCycling(true);
                circlePageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.circle_indicator);
                simpleSliderLayout.setViewPagerIndicator(circlePageIndicator);
            }

            /**
             * Rebuilds every slide from mClubBannerData on each bind, so a later banner result
             * replaces the old slides. Each slide's listener keeps its own banner and padded
             * index. The indicator is then refreshed to the new count.
             */
            public void updateData() {
                simpleSliderLayout.removeAllSlider();

                for (int i = 0; i < mClubBannerData.size(); ++i) {
                    final ZQBannerInfo bean = mClubBannerData.get(i);
                    final int index = i;

                    BannerView sliderView = new BannerView(getContext(), bean.getType());
                    ZQUtils.displayImageAsync(bean.getImgUrl(), sliderView.getImageView(), false);
                    simpleSliderLayout.addSlider(sliderView);

                    sliderView.setOnSliderClickListener(new OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            handleClickBanner(bean, index);
                        }
                    });
                }
                circlePageIndicator.notifyDataSetChanged();
            }
        }
    }

    /**
     * One feed row. Column rows use mColumnId, mColumnName and mbWillShowMore, and item rows use
     * only mColumnInfo. Header rows use none of these and read banners from the enclosing view.
     * Header and item rows get column id 0.
     */
    protected static class RecyclerViewData {
        int mDataType;
        int mColumnId;
        String mColumnName;
        boolean mbWillShowMore;

        NewEnterpriseInfo.NewEnterpriseColumn mColumnInfo;

        RecyclerViewData(int columnId) {
            mColumnId = columnId;
        }
    }
}
