/*
 * Lists the user's tasks from a paged server list and opens a chosen task's page in WebActivity.
 * onCreate sends one ZQGetUserTaskListAction with arguments 1 and 1000. When the list view asks
 * for more, another is sent with the loaded row count and 10. loadJsonData parses each response on
 * mH, appends rows and takes the page counters from the response, then signals the list view's
 * handler with numbered messages. The adapter disables the action for tasks whose end time is past
 * the time captured at creation. Tapping an enabled action requests that task's url and starts
 * WebActivity with it.
 */
package com.norsavik.android.sfreader.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.activity.WebActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.ZQBaseLoadMoreListView;
import com.quavivex.android.sfreader.util.DateCompareUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.brarovan.httpsdk.bean.ZQUserTaskInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.ZQGetUserTaskInfoAction;
import com.brarovan.httpsdk.http.face.ZQGetUserTaskListAction;

import java.util.ArrayList;

import logic.action.AddViewPointAction;
import logic.util.NetWorkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZQUserTaskActivity extends ToolBarActivity {
    /**
     * Both counters are overwritten from the "page" object of every parsed response; onLoadMore
     * stops once the total is no longer above the current page.
     */
    int mTotalUserTaskPage = 1;
    int mCurrentUserTaskPage = 1;
    ZQUserTaskListAdapter mUserTaskListAdapter;
    ArrayList<ZQUserTaskInfo> mUserTaskData = new ArrayList<ZQUserTaskInfo>();
    ZQBaseLoadMoreListView mListView;

    /**
     * Launches this activity with the given text in the "title" extra.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent();
        intent.setClass(context, ZQUserTaskActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_user_task_layout);
        initView();
        dispatchQueryIfNeeded();
    }

    private void initView() {
        initToolBar(R.string.zq_user_task_title);
        // Captured once, so a task that ends while the screen is open is not shown as ended until
        // the screen is recreated.
        mNowDateTime = TimeUtil.getNowDateTime("yyyy-MM-dd HH:mm");
        mUserTaskListAdapter = new ZQUserTaskListAdapter();
        mListView = (ZQBaseLoadMoreListView) findViewById(R.id.zqUserTaskListView);
        mListView.setAdapter(mUserTaskListAdapter);
        mListView.setListViewCallback(new ZQBaseLoadMoreListView.ZQBaseLoadMoreListViewCallback() {
            @Override
            public void onLoadMore() {
                // Example: with total 3 and current 3, or with no network, message 8 goes to the
                // list view and no request is made.
                if (mTotalUserTaskPage <= mCurrentUserTaskPage ||
                    !NetWorkUtil.isNetAvailable(ZQUserTaskActivity.this)) {
                    mListView.getHandler().sendEmptyMessage(8);
                    return;
                }
                // Incremented before the request and decremented by
                // restorePageAfterLoadMoreFailure on error; on success the response's page value
                // replaces it.
                mCurrentUserTaskPage++;
                // The number of rows already loaded is passed as the first argument, with 10 as
                // the second.
                int row = mUserTaskData.size();
                ActionListenerStub callback = new ActionListenerStub() {
                    @Override
                    public void OK(Object response) {
                        final JSONObject bean = (JSONObject) response;
                        // A null response posts nothing, so the list view gets no completion
                        // message.
                        if (bean != null) {
                            mH.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadJsonData(bean);
                                }
                            });
                        }
                    }
                    @Override
                    public void ERROR(int errCode, String e) {
                        restorePageAfterLoadMoreFailure();
                    }
                    @Override
                    public void HTTPERROR(int responseCode) {
                        restorePageAfterLoadMoreFailure();
                    }
                };
                ZQThreadDispatcher.dispatch(new ZQGetUserTaskListAction(ZQUserTaskActivity.this, row, 10, callback));
            }
        });
    }

    /**
     * Posted to mH so the counter and the list view's handler are touched on mH's thread.
     */
    private void restorePageAfterLoadMoreFailure() {
        mH.post(new Runnable() {
            @Override
            public void run() {
                mCurrentUserTaskPage--;
                mListView.getHandler().sendEmptyMessage(9);
            }
        });
    }

    protected void dispatchQueryIfNeeded() {
        ZQThreadDispatcher.dispatch(new ZQGetUserTaskListAction(ZQUserTaskActivity.this, 1, 1000, new ActionListenerStub() {
            @Override
            public void OK(Object response) {
                final JSONObject bean = (JSONObject) response;
                if (bean != null) {
                    mH.post(new Runnable() {
                        @Override
                        public void run() {
                            loadJsonData(bean);
                        }
                    });
                }
            }
            @Override
            public void ERROR(int errCode, String e) {
                // Unlike the load-more path, this failure sends message 9 straight from the
                // callback and does not change the page counter.
                mListView.getHandler().sendEmptyMessage(9);
            }
            @Override
            public void HTTPERROR(int responseCode) {
                mListView.getHandler().sendEmptyMessage(9);
            }
        }));
    }

    /**
     * Responses are appended to mUserTaskData and never replace it. A missing key ends parsing
     * early, the rows added from that response are dropped and message 7 is still sent.
     */
    protected void loadJsonData(JSONObject bean) {
        // The size before parsing marks where this response's rows start.
        int start = mUserTaskData.size();
        try {
            JSONObject page = bean.getJSONObject("page");
            mCurrentUserTaskPage = page.getInt("page");
            mTotalUserTaskPage = page.getInt("totalPage");
            JSONArray list = bean.getJSONArray("list");
            int count = list.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = list.getJSONObject(i);
                ZQUserTaskInfo info = new ZQUserTaskInfo();
                info.id = item.getString("id");
                info.name = item.getString("name");
                info.startTime = item.getString("beginTime");
                info.endTime = item.getString("endTime");
                mUserTaskData.add(info);
            }
            // The empty view appears only when the whole list is still empty after this response,
            // after a 100 ms delay.
            if (!mUserTaskData.isEmpty()) {
                mUserTaskListAdapter.notifyDataSetChanged();
            } else {
                mH.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.zqUserTaskEmptyView).setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
            mListView.getHandler().sendEmptyMessage(7);
        } catch (JSONException e) {
            // Example: with 10 rows loaded, if item 2 of a response lacks a key, the two rows
            // added before it are removed by clearing subList(10, 12).
            mUserTaskData.subList(start, mUserTaskData.size()).clear();
            mListView.getHandler().sendEmptyMessage(7);
        }
    }

    private void gotoTaskInfoActivity(String id, final String name) {
        // The task's url is fetched on each tap, then read on mH; if "url" is missing, a toast is
        // shown instead of opening the page.
        ZQThreadDispatcher.dispatch(new ZQGetUserTaskInfoAction(this, id, new ActionListenerStub() {
            @Override
            public void OK(Object response) {
                final JSONObject bean = (JSONObject) response;
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = bean.getString("url");
                            Intent intent = new Intent();
                            intent.setClass(ZQUserTaskActivity.this, WebActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", name);
                            startActivity(intent);
                        } catch (JSONException e) {
                            Toast.makeText(ZQUserTaskActivity.this, "问卷信息错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }));
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static final class ZQListViewHolder {
        TextView tvName;
        TextView tvStartTime;
        TextView tvEndTime;
        TextView tvAction;
        public View tvTag;
    }

    /**
     * Pattern "yyyy-MM-dd HH:mm", the same pattern used to compare against end times.
     */
    private String mNowDateTime;

    protected class ZQUserTaskListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserTaskData.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserTaskData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZQListViewHolder holder;
            // A recycled row reuses its cached holder, and every field is set again below.
            if (convertView == null) {
                holder = new ZQListViewHolder();
                convertView = View.inflate(ZQUserTaskActivity.this, R.layout.zq_user_task_list_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.zqUserTaskName);
                holder.tvStartTime = (TextView) convertView.findViewById(R.id.zqUserTaskStartTime);
                holder.tvEndTime = (TextView) convertView.findViewById(R.id.zqUserTaskEndTime);
                holder.tvAction = (TextView) convertView.findViewById(R.id.zqUserTaskAction);
                holder.tvTag = convertView.findViewById(R.id.zqUserTaskEndImage);
                convertView.setTag(holder);
            } else {
                holder = (ZQListViewHolder) convertView.getTag();
            }
            final ZQUserTaskInfo info = mUserTaskData.get(position);
            holder.tvName.setText(info.name);
            // The literal text null, in any case, is treated the same as a missing start time.
            if (info.startTime == null || info.startTime.isEmpty() ||
                info.startTime.compareToIgnoreCase("null") == 0) {
                holder.tvStartTime.setVisibility(View.INVISIBLE);
            } else {
                holder.tvStartTime.setVisibility(View.VISIBLE);
                holder.tvStartTime.setText("开始时间: " + info.startTime);
            }
            // Reset on every bind, because a recycled row may still carry the disabled state of a
            // row that had ended.
            holder.tvTag.setVisibility(View.GONE);
            holder.tvAction.setEnabled(true);
            holder.tvAction.setTextColor(0xffffffff);
            if (info.endTime == null || info.endTime.isEmpty() ||
                info.endTime.compareToIgnoreCase("null") == 0) {
                holder.tvEndTime.setVisibility(View.INVISIBLE);
            } else {
                holder.tvEndTime.setVisibility(View.VISIBLE);
                // A value of 10 or fewer characters gets " 24:00" so it matches the comparison
                // pattern. The info object itself is changed, so later binds see the longer value
                // and do not append again.
                if (info.endTime.trim().length() <= 10) {
                    info.endTime += " 24:00";
                }
                // When compare(now, end) is positive, the row shows the end tag and a disabled,
                // grey action.
                if (DateCompareUtil.compare(mNowDateTime, info.endTime, "yyyy-MM-dd HH:mm") > 0) {
                    holder.tvTag.setVisibility(View.VISIBLE);
                    holder.tvAction.setEnabled(false);
                    holder.tvAction.setTextColor(0xffcbcbcb);
                }
                holder.tvEndTime.setText("结束时间: " + info.endTime);
            }
            // A new listener is set on each bind so it captures this row's info, not that of the
            // row the view last showed.
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records "userProfileTaskOpen_" plus the task id before requesting the task's
                    // url.
                    AddViewPointAction.start("userProfileTaskOpen_" + info.id);
                    gotoTaskInfoActivity(info.id, info.name);
                }
            });
            return convertView;
        }
    }

    /**
     * Created with the activity and used only to post runnables and delayed runnables.
     */
    protected Handler mH = new Handler();
}
