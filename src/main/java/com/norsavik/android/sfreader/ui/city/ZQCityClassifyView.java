/*
 * Shows classification entries in a ListView, filled by a QrySecondColumnsListAction query that is
 * sent as soon as the view is built. A successful reply is posted to the view's handler, which
 * swaps in the new list and refreshes the adapter. A failed reply schedules message 3 to retry
 * after one minute. When the retry is due while the view is detached, or is cancelled by
 * detaching, mRetryPending records it so that onAttachedToWindow re-issues the query. Tapping a
 * row raises pop event 35 carrying that entry.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QrySecondColumnsListAction;

import java.util.ArrayList;

public class ZQCityClassifyView extends FrameLayout {
    Context mContext;
    ZQCityClassifyListAdapter mClassifyAdapter;
    /**
     * Replaced wholesale by each successful reply rather than appended to, and only from the
     * handler thread.
     */
    ArrayList<ZQClassifyInfo> mClassifyInfoList = new ArrayList<>();
    /**
     * Set when a retry was due or cancelled while detached; onAttachedToWindow clears it and
     * queries at once.
     */
    boolean mRetryPending;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread constructing the
     * view, so posted work runs there.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            // Message 3 is the one-minute retry scheduled by the query listener's error callbacks.
            if (3 == what) {
                // A null window token means the view is not attached, so the query waits until it
                // is.
                if (null == getWindowToken()) {
                    mRetryPending = true;
                } else {
                    dispatchQueryIfNeeded();
                }
            }
        }
    };

    private ZQCityClassifyView(Context c) {
        super(c);
        mContext = c;
        buildLayoutTree(c);
    }

    public static ZQCityClassifyView newZQCityClassifyView(Context c) {
        return new ZQCityClassifyView(c);
    }

    protected void buildLayoutTree(Context c) {
        ListView listView = new ListView(c);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mClassifyAdapter = new ZQCityClassifyListAdapter();
        listView.setAdapter(mClassifyAdapter);
        // The query is sent from the constructor, so loading starts before the view is attached.
        dispatchQueryIfNeeded();
    }

    /**
     * Accepts binder events but ignores every one.
     */
    public void handleEvent(int eventType, ZQBinder.BinderData data) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRetryPending) {
            mRetryPending = false;
            dispatchQueryIfNeeded();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A retry still waiting at detach is removed but remembered, so reattaching queries
        // immediately instead of after the remaining delay.
        if (mH.hasMessages(3)) {
            mH.removeMessages(3);
            mRetryPending = true;
        }
        super.onDetachedFromWindow();
    }

    protected void dispatchQueryIfNeeded() {
        QrySecondColumnsListAction action = new QrySecondColumnsListAction(
                mContext, ActionConstant.phone_number, new ZQCityClassifyQueryColumnsListener());
        ZQThreadDispatcher.dispatch(action);
    }

    protected class ZQCityClassifyQueryColumnsListener extends ActionListenerStub {

        @Override
        public void OK(Object obj) {
            // Unchecked cast: the reply object must be an ArrayList, or this throws
            // ClassCastException.
            final ArrayList<ZQClassifyInfo> classifyList = (ArrayList<ZQClassifyInfo>) obj;
            // Posting puts the list swap and notifyDataSetChanged together on the handler's
            // thread, where the ListView reads the list.
            mH.post(new Runnable() {
                @Override
                public void run() {
                    mClassifyInfoList = classifyList;
                    mClassifyAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void ERROR(int ret, String obj) {
            // Each failure schedules another attempt 60,000 ms later, so repeated failures keep
            // retrying once a minute.
            mH.sendEmptyMessageDelayed(3, 60 * 1000);
        }

        @Override
        public void HTTPERROR(int httpResponseCode) {
            mH.sendEmptyMessageDelayed(3, 60 * 1000);
        }
    }

    protected class ZQCityClassifyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mClassifyInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mClassifyInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context c = mContext;
            ZQListViewHolder holder = null;
            // A new row is inflated and its views are cached in the tag once; a recycled row
            // reuses the cached holder.
            if (null == convertView) {
                holder = new ZQListViewHolder();
                convertView = View.inflate(c, R.layout.zq_city_recommend_list_item_list_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.zqCityRecommendListItemTitle);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.zqCityRecommendListItemAuthor);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.zqCityRecommendListItemCover);
                convertView.setTag(holder);
            } else {
                holder = (ZQListViewHolder) convertView.getTag();
            }
            final ZQClassifyInfo info = mClassifyInfoList.get(position);
            holder.tvName.setText(info.name);
            // Book count followed by the "本" suffix.
            holder.tvNumber.setText(info.bookNum + "本");
            ZQUtils.displayImageAsync(info.imageUrl, holder.ivImage, false);
            // A fresh listener is set on every bind, so a recycled row always opens the entry now
            // at its position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Event 35 carries the entry as the object and its name as the string.
                    ZQBinder.dispatchPopEvent(c,
                            35,
                            new ZQBinder.BinderData().setObject(info).setString(info.name), 0);
                }
            });
            return convertView;
        }
    }

    private static final class ZQListViewHolder {
        /**
         * 类名
         */
        TextView tvName;
        /**
         * 数量
         */
        TextView tvNumber;

        ImageView ivImage;
    }


}
