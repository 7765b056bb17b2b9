/*
 * Shows an organisation directory as a drill-down list. Each level first loads its child
 * organisations, and then pages of that organisation's members are appended below them.
 * ResultListener tells the two reply kinds apart by type: a List means organisations, and a
 * NimUserDataInfo means one page of members. After an organisation list it immediately requests
 * the first member page. The methods share navigation state: orgId selects the organisation (-1
 * for the top level), flag and CURRENT_POS track depth, and branchMap and orgIdMap keep the path
 * text and id of every opened level. initTextView turns that path into a bar whose earlier
 * segments link back to those levels, and back presses climb one level at a time.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.search.NimSearchView;
import com.norsavik.android.sfreader.widget.ZQBaseLoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarovan.httpsdk.bean.NimOrgInfo;
import com.brarovan.httpsdk.bean.NimUserDataInfo;
import com.brarovan.httpsdk.bean.NimUserInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.NimOrgAction;
import com.brarovan.httpsdk.http.face.norsavik.NimOrgUserAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZQNimGroupActivity extends BaseBusinessActivity {

    private static final String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";
    private NimSearchView searchView;
    private LinearLayout userLayout;
    private ZQBaseLoadMoreListView mListView;
    /**
     * Made visible whenever a request is sent, and hidden again by ResultListener on success or
     * error.
     */
    private View mNimGroupProgressView;
    private ZQNimListAdapter mNimListAdapter;
    /**
     * One listener instance is passed to every organisation and member request, so all replies go
     * through the same OK and ERROR handling.
     */
    private ResultListener resultListener;
    /**
     * Separator placed between path segments; initTextView computes its link offsets from the
     * lengths of the paths built with it.
     */
    private String ARROW = " > ";
    //获取资源字段
    private String MEMBER = "党员通讯录";
    //刷新的位置
    private int flag = 1;
    private TextView tv;
    /**
     * Path text the bar should show, e.g. "A > X"; initMap, a segment jump or a back press
     * replaces it before initTextView renders it.
     */
    private String tvContent = MEMBER;
    private LinearLayout tvLayout;

    /**
     * Path text per depth: key 0 is the root label, and key n is the full path down to the
     * organisation opened at depth n.
     */
    private Map<Integer, String> branchMap = new HashMap<Integer, String>();
    /**
     * Organisation id per depth, using the same keys as branchMap from 1 upward; key 0 is never
     * stored.
     */
    private Map<Integer, Integer> orgIdMap = new HashMap<Integer, Integer>();
    /**
     * Number of organisation rows at the head of mListData. The row at this index is the blank
     * separator, and later rows are members. It stays -1 when the organisation list is empty, so
     * every row is then treated as a member.
     */
    private int BRANCH_NUMBER = -1;
    /**
     * Depth currently shown: 0 at the top level, or n after opening the organisation stored at
     * depth n.
     */
    private int CURRENT_POS = 0;
    /**
     * Member paging state, reset to 1 and 1 on each organisation reply and overwritten from each
     * NimUserDataInfo reply.
     */
    private int totalPage = 1;
    private int currentPage = 1;
    /**
     * -1 means the top level; requests then use the overloads that take no organisation id.
     */
    private int orgId = -1;
    /**
     * Mixed rows in a fixed order: NimOrgInfo items, then one "" separator, then NimUserInfo
     * items. The adapter and the click handler both depend on this order.
     */
    private List<Object> mListData = new ArrayList<Object>();
    /**
     * Created together with the activity; ERROR posts its view updates through it.
     */
    private Handler mH = new Handler();

    public static final void start(Context context, int teamItemTypes) {
        Intent intent = new Intent();
        intent.setClass(context, ZQNimGroupActivity.class);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, teamItemTypes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_nim_group_layout);
        // Replaces the default label with the resource string before initView uses it for the
        // toolbar and initMap uses it as path root.
        MEMBER = getResources().getString(R.string.zq_nim_address_func_member);
        initView();
    }

    private void initView() {
        ZQUtils.buildToolBar(this, MEMBER);
        searchView = (NimSearchView) findViewById(R.id.search_view);
        userLayout = (LinearLayout) findViewById(R.id.group_user_empty_layout);
        mListView = (ZQBaseLoadMoreListView) findViewById(R.id.zqNimListView);
        mNimGroupProgressView = findViewById(R.id.zqNimGroupProgress);
        mNimListAdapter = new ZQNimListAdapter();
        resultListener = new ResultListener();
        // Requests the top-level organisations; that reply then triggers the first member page, so
        // the list fills in two steps.
        ZQThreadDispatcher.dispatch(new NimOrgAction(this, resultListener));
        mNimGroupProgressView.setVisibility(View.VISIBLE);
        mListView.setListViewCallback(new ZQBaseLoadMoreListView.ZQBaseLoadMoreListViewCallback() {
            @Override
            public void onLoadMore() {
                // Further member pages exist only while totalPage exceeds currentPage. The next
                // page is requested for the current organisation, or without an id at the top
                // level.
                if (totalPage > currentPage) {
                    currentPage++;
                    mNimGroupProgressView.setVisibility(View.VISIBLE);
                    if (orgId == -1) {
                        ZQThreadDispatcher.dispatch(new NimOrgUserAction(ZQNimGroupActivity.this, currentPage, resultListener));
                    } else {
                        ZQThreadDispatcher.dispatch(new NimOrgUserAction(ZQNimGroupActivity.this, orgId, currentPage, resultListener));
                    }
                } else {
                    // With no more pages, message 8 goes to the list view's own handler after 500
                    // ms, the same message ERROR sends.
                    mListView.getHandler().sendEmptyMessageDelayed(8, 500);
                }
            }
        });
    }

    private void initListView() {
        // Runs after every organisation reply, so the adapter and the item listener are attached
        // again each time a level loads.
        mListView.setAdapter(mNimListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set to false here; OK and ERROR set it back to true.
                mListView.setClickable(false);
                // Rows before BRANCH_NUMBER are organisations. Clicking one makes it orgId, stores
                // its path at depth flag, and then requests its children. The separator row at
                // BRANCH_NUMBER matches neither branch and does nothing.
                if (position < BRANCH_NUMBER) {
                    mNimGroupProgressView.setVisibility(View.VISIBLE);
                    NimOrgInfo info = null;
                    try {
                        info = (NimOrgInfo) mListData.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        orgId = info.getId();
                        initMap(info.getName(), orgId);
                        initTextView();
                        // Must come after initMap, which stores the new level under the current
                        // flag; the next organisation opened then lands one level deeper.
                        flag++;
                        ZQThreadDispatcher.dispatch(new NimOrgAction(ZQNimGroupActivity.this, orgId, resultListener));
                    }
                } else if (position > BRANCH_NUMBER) {
                    showZQNimUserProfileActivity(position);
                }
            }
        });
    }

    /**
     * Opens the profile for a member row; if the row is not a NimUserInfo, the failed cast is
     * logged and nothing opens.
     */
    private void showZQNimUserProfileActivity(int position) {
        NimUserInfo info = null;
        try {
            info = (NimUserInfo) mListData.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null) {
            ZQNimUserProfileActivity.start(this, info.getAccid());
        }
    }

    /**
     * 上面的textView的点击事件
     */
    private void initTextView() {
        tv = (TextView) findViewById(R.id.tv_content);
        tvLayout = (LinearLayout) findViewById(R.id.tv_content_layout);
        tvLayout.setVisibility(View.VISIBLE);

        // Example with root label "A" and path "A > X > Y" (length 9). ml is 2, so "A " links to
        // the top level. Depth 1, "A > X", gives l = 6, so [2,6) links to depth 1. Depth 2 gives l
        // = 10, which is not below 9, so the level being shown gets no link.
        SpannableString ss = new SpannableString(tvContent);
        int ml = MEMBER.length() + 1;
        int cl = tvContent.length();
        // Only false when the text is just the root label, so a lone label is never a link.
        if (cl > ml) {
            //党员通讯录的点击事件
            ss.setSpan(new Clickable(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildFirstGroupView();
                }
            }), 0, ml, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Starts at 1 because depth 0 is handled above. Entries deeper than the shown path are
        // longer than it and fail cl > l, so they get no span.
        for (int i = 1; i < branchMap.size(); i++) {
            int l = branchMap.get(i).length() + 1;
            // Depth 1 starts right after the root link at ml. Its handler sets flag to 2 and
            // CURRENT_POS to 1 itself rather than going through buildGroupView.
            if (cl > l && i == 1) {
                //首个分支机构的点击事件
                ss.setSpan(new Clickable(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNimGroupProgressView.setVisibility(View.VISIBLE);
                        tvContent = branchMap.get(1);
                        orgId = orgIdMap.get(1);
                        flag = 2;
                        CURRENT_POS = 1;
                        userLayout.setVisibility(View.GONE);
                        ZQThreadDispatcher.dispatch(new NimOrgAction(ZQNimGroupActivity.this, orgId, resultListener));
                        initTextView();
                    }
                }), ml, l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A deeper link starts where the parent's path ends, so it covers the arrow and name
            // added at that depth. For example, in "A > X > Y > Z" depth 2 spans [5,10).
            if (cl > l && i > 1) {
                final int index = i;
                ss.setSpan(new Clickable(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buildGroupView(index);
                    }
                }), branchMap.get(i - 1).length(), l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 设置该字段可点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss);
    }

    private void clearListView() {
        mListData.clear();
        mNimListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the path text from the parent level. With root "A", opening X at flag 1 stores "A >
     * X", then opening Y at flag 2 stores "A > X > Y". CURRENT_POS becomes the depth just
     * stored.
     */
    private void initMap(String name, int id) {
        branchMap.put(0, MEMBER);
        branchMap.put(flag, branchMap.get(flag - 1) + ARROW + name);
        orgIdMap.put(flag, id);
        // Removes every deeper level left over from an earlier path, stopping at the first missing
        // key, so both maps now end at the new depth.
        for (int k = flag + 1; branchMap.remove(k) != null; k++) {
            orgIdMap.remove(k);
        }
        CURRENT_POS = flag;
        tvContent = branchMap.get(flag);
    }

    /**
     * Jumps to a depth already in the maps and reloads that organisation. flag becomes pos + 1, so
     * the next opened organisation is stored right below it. Deeper entries remain until initMap
     * trims them.
     */
    private void buildGroupView(int pos) {
        mNimGroupProgressView.setVisibility(View.VISIBLE);
        orgId = orgIdMap.get(pos);
        tvContent = branchMap.get(pos);
        CURRENT_POS = pos;
        flag = CURRENT_POS + 1;
        userLayout.setVisibility(View.GONE);
        ZQThreadDispatcher.dispatch(new NimOrgAction(this, orgId, resultListener));
        initTextView();
    }

    /**
     * Returns to the top level: clears both maps and orgId, reloads the root organisations and
     * hides the path bar, which initTextView shows again on the next drill-down.
     */
    private void buildFirstGroupView() {
        mNimGroupProgressView.setVisibility(View.VISIBLE);
        flag = 1;
        CURRENT_POS = 0;
        orgIdMap.clear();
        branchMap.clear();
        orgId = -1;
        userLayout.setVisibility(View.GONE);
        ZQThreadDispatcher.dispatch(new NimOrgAction(this, resultListener));
        tvLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // At depth 2 or more this steps to the parent through buildGroupView; at depth 1 it
        // reloads the top level; at depth 0 back is handled as usual and the activity closes.
        if (CURRENT_POS > 1 && orgIdMap.size() > 0 && branchMap.size() > 0) {
            CURRENT_POS--;
            buildGroupView(CURRENT_POS);
        } else if (CURRENT_POS == 1) {
            buildFirstGroupView();
            CURRENT_POS = 0;
            orgIdMap = new HashMap<Integer, Integer>();
            branchMap = new HashMap<Integer, String>();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles replies to both request kinds. OK moves its work onto the UI thread with
     * runOnUiThread, because it changes the list data and views.
     */
    public class ResultListener extends ActionListenerStub {
        @Override
        public void OK(final Object obj) {
            if (obj != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A List is an organisation reply. The list is rebuilt from scratch,
                        // paging restarts at 1, and a "" row is appended after a non-empty list so
                        // that BRANCH_NUMBER indexes the separator. For example, 3 organisations
                        // give rows 0 to 2, the separator at 3 and members from 4.
                        if (obj instanceof List) {
                            clearListView();
                            BRANCH_NUMBER = -1;
                            currentPage = 1;
                            totalPage = 1;
                            try {
                                List<NimOrgInfo> data = (List<NimOrgInfo>) obj;
                                mListData.addAll(data);
                                if (mListData.size() > 0) {
                                    BRANCH_NUMBER = mListData.size();
                                    mListData.add("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            initListView();
                            // Chains the first member page for the same level, so each
                            // organisation reply is followed by a member reply.
                            if (orgId != -1) {
                                ZQThreadDispatcher.dispatch(new NimOrgUserAction(ZQNimGroupActivity.this, orgId, currentPage, resultListener));
                            } else {
                                ZQThreadDispatcher.dispatch(new NimOrgUserAction(ZQNimGroupActivity.this, currentPage, resultListener));
                            }
                        } else {
                            // Otherwise the reply is a member page. Its rows are appended after
                            // the rows already listed, which is how load-more grows the list.
                            try {
                                NimUserDataInfo dataInfo = (NimUserDataInfo) obj;
                                currentPage = dataInfo.getCurrentPage();
                                totalPage = dataInfo.getTotalPage();
                                mListData.addAll(dataInfo.getRows());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The empty layout appears only when there are neither organisations
                            // nor members.
                            if (mListData.size() <= 0) {
                                userLayout.setVisibility(View.VISIBLE);
                            } else {
                                userLayout.setVisibility(View.GONE);
                                mNimListAdapter.notifyDataSetChanged();
                            }
                        }
                        mListView.getHandler().sendEmptyMessage(7);
                        mListView.setClickable(true);
                        mNimGroupProgressView.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void ERROR(int resultCode, String message) {
            super.ERROR(resultCode, message);
            // Runs on mH, leaving the rows already listed in place; it only stops the list's
            // loading indicator, unlocks clicks and hides the progress view.
            mH.post(new Runnable() {
                @Override
                public void run() {
                    mListView.getHandler().sendEmptyMessageDelayed(8, 500);
                    mListView.setClickable(true);
                    mNimGroupProgressView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The row type comes from the position relative to BRANCH_NUMBER: organisations before it, the
     * blank separator at it, members after it. A fresh view is inflated on every call, and the
     * holder only bundles that row's child views locally.
     */
    protected class ZQNimListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ZQListViewHolder holder = new ZQListViewHolder();
            if (position < BRANCH_NUMBER) {
                view = View.inflate(getApplicationContext(), R.layout.zq_nim_group_list_item_branch, null);
                holder.branchName = (TextView) view.findViewById(R.id.branch_name);
                holder.top = view.findViewById(R.id.item_top_view);
                // Only the first row shows its top view.
                if (position == 0) {
                    holder.top.setVisibility(View.VISIBLE);
                } else {
                    holder.top.setVisibility(View.GONE);
                }
            } else if (position == BRANCH_NUMBER) {
                view = View.inflate(getApplicationContext(), R.layout.zq_nim_group_list_item_empty, null);
            } else {
                view = View.inflate(getApplicationContext(), R.layout.zq_nim_group_list_item_user, null);
                holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
                holder.userName = (TextView) view.findViewById(R.id.user_name);
                holder.top = view.findViewById(R.id.item_top_view);
                // A member can be row 0 only when there are no organisation rows, since
                // BRANCH_NUMBER is then -1.
                if (position == 0) {
                    holder.top.setVisibility(View.VISIBLE);
                } else {
                    holder.top.setVisibility(View.GONE);
                }
            }
            if (position < BRANCH_NUMBER) {
                NimOrgInfo info = null;
                try {
                    info = (NimOrgInfo) mListData.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    holder.branchName.setText(info.getName());
                }
            } else if (position > BRANCH_NUMBER) {
                NimUserInfo info = null;
                try {
                    info = (NimUserInfo) mListData.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    holder.userName.setText(info.getStaffName());
                    // The avatar loads only when there is a non-empty URL; otherwise the freshly
                    // inflated layout keeps its own image.
                    if (!TextUtils.isEmpty(info.getUserHead())) {
                        ImageLoader.getInstance().displayImage(info.getUserHead(), holder.userIcon);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Holds the child views of one row; getView fills only the fields used by that row's type.
     */
    private final static class ZQListViewHolder {
        TextView branchName;
        TextView userName;
        ImageView userIcon;
        View top;
    }


    /**
     * Link span for the path bar that forwards a click to the listener it was created with.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写父类updateDrawState 设置链接文字颜色
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super changes only the colour, so segments are drawn blue
            // and are not underlined.
            ds.setColor(getResources().getColor(R.color.blue));
        }
    }
}
