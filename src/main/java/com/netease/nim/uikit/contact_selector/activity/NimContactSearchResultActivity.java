/*
 * Shows a paged list of users found for a search keyword and lets the user pick contacts, then
 * either adds them to an existing team or starts creating a new team. onCreate requests page 1,
 * SearchResultListener fills NimContactSearchResultAdapter on the UI thread, and taps on a row go
 * to initItemClick. The account set selects is shared by the activity and the adapter, while the
 * avatar strip adapter holds the matching contacts. Each change to either must be followed by
 * arrangeSelected, which redraws both lists and the confirm button. If the screen stops without a
 * confirm, onStop opens ContactSelectActivity with the current selection.
 */
package com.netease.nim.uikit.contact_selector.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.nim.utils.ZQNimTeamCreateHelper;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.ZQBaseLoadMoreListView;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.IContact;
import com.netease.nim.uikit.contact.core.util.ContactHelper;
import com.netease.nim.uikit.contact_selector.adapter.ContactSelectAvatarAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarovan.httpsdk.bean.NimUserDataInfo;
import com.brarovan.httpsdk.bean.NimUserInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.NimSearchAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 搜索结果界面
 *
 */

public class NimContactSearchResultActivity extends BaseBusinessActivity implements View.OnClickListener {

    private RelativeLayout bottomPanel;
    private Button btnSelect;
    private ZQBaseLoadMoreListView refreshView;
    private NimContactSearchResultAdapter searchResultAdapter;
    private ContactSelectAvatarAdapter contactSelectedAdapter;
    private HorizontalScrollView scrollViewSelected;
    private GridView imageSelectedGridView;
    /**
     * Accounts handed in by the caller. onCreate replaces this set with the intent extra, and each
     * page-1 response makes selects point to this same set object.
     */
    private HashSet<String> intentSelects = new HashSet<String>();
    /**
     * Account ids marked in the result list, keyed by accid. The adapter reads it through
     * isSelected, and onStop passes it back. After setData it is the same object as intentSelects,
     * so changes show in both.
     */
    private HashSet<String> selects = new HashSet<String>();
    private ContactSelectActivity.Option option;
    private boolean createGroup = false;//是否点击确定创建群
    private String keyword;//搜索关键字
    /**
     * Both page counters are overwritten from each response. onLoadMore compares them to decide
     * whether another page exists.
     */
    private int totalPage = 1;
    private int currentPage = 1;
    private View emptyView;

    private SearchResultListener searchResultListener;

    private ImageView backImg;
    private TextView title;

    public static final String EXTRA_DATA = "EXTRA_DATA";//主页面选中的
    public static final String EXTRA_DATA2 = "EXTRA_DATA2";

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to that instance, so a
     * newer instance's reference is not wiped.
     */
    static Context mContext;

    /**
     * Starts this screen with the option, the accounts already chosen and the keyword under the
     * "key" extra, which onCreate reads back.
     */
    public static void open(Context context, ContactSelectActivity.Option option, HashSet<String> selects, String key) {
        Intent intent = new Intent();
        intent.setClass(context, NimContactSearchResultActivity.class);
        intent.putExtra(EXTRA_DATA, option);
        intent.putExtra(EXTRA_DATA2, selects);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nim_contact_search_result);
        ZQUtils.buildToolBar(this, getResources().getString(R.string.zq_nim_search_result));
        option = (ContactSelectActivity.Option) getIntent().getSerializableExtra(EXTRA_DATA);
        intentSelects = (HashSet<String>) getIntent().getSerializableExtra(EXTRA_DATA2);
        mContext = this;

        emptyView = findViewById(R.id.empty_view);
        refreshView = (ZQBaseLoadMoreListView) findViewById(R.id.refresh_view);
        refreshView.setListViewCallback(new ZQBaseLoadMoreListView.ZQBaseLoadMoreListViewCallback() {
            @Override
            public void onLoadMore() {
                // A next page is requested only while pages remain. The request asks for the next
                // page, and currentPage is set only by the response.
                if (totalPage > currentPage) {
                    //加载下一页
                    ZQThreadDispatcher.dispatch(new NimSearchAction(NimContactSearchResultActivity.this, keyword, currentPage + 1, searchResultListener));
                } else {
                    // No pages remain, so message 8 goes to the list's handler after 500 ms, the
                    // same call the error path makes.
                    refreshView.getHandler().sendEmptyMessageDelayed(8, 500);
                }
            }
        });

        // Both adapters must exist before initContactSelectArea, which binds and fills them.
        contactSelectedAdapter = new ContactSelectAvatarAdapter(this);
        searchResultAdapter = new NimContactSearchResultAdapter(this);
        refreshView.setAdapter(searchResultAdapter);

        initContactSelectArea();

        keyword = getIntent().getStringExtra("key");
        // An empty keyword only shows a toast; the request below is still dispatched with it.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "无效的搜索词", Toast.LENGTH_SHORT).show();
        }

        //初始化搜索监听器
        searchResultListener = new SearchResultListener();

        //开始搜索
        ZQThreadDispatcher.dispatch(new NimSearchAction(this, keyword, currentPage, searchResultListener));
    }

    /**
     * The bottom panel appears only in multi mode. Unless allowSelectEmpty is set, the confirm
     * button starts disabled and is enabled later by arrangeSelected. Accounts from
     * option.alreadySelectedAccounts are merged into selects and shown in the strip.
     */
    private void initContactSelectArea() {
        btnSelect = (Button) findViewById(R.id.btnSelect);

        // 已选择区
        if (!option.allowSelectEmpty) {
            btnSelect.setEnabled(false);
        } else {
            btnSelect.setEnabled(true);
        }

        btnSelect.setOnClickListener(this);

        bottomPanel = (RelativeLayout) findViewById(R.id.rlCtrl);
        scrollViewSelected = (HorizontalScrollView) findViewById(R.id.contact_select_area);

        if (option.multi) {
            bottomPanel.setVisibility(View.VISIBLE);

            if (option.showContactSelectArea) {
                scrollViewSelected.setVisibility(View.VISIBLE);
                btnSelect.setVisibility(View.VISIBLE);
            } else {
                scrollViewSelected.setVisibility(View.GONE);
                btnSelect.setVisibility(View.GONE);
            }

            // With nothing chosen yet the label reads "(0)".
            btnSelect.setText(getOKBtnText(0));
        } else {
            bottomPanel.setVisibility(View.GONE);
        }

        imageSelectedGridView = (GridView) findViewById(R.id.contact_select_area_grid);

        imageSelectedGridView.setAdapter(contactSelectedAdapter);

        // Sizes the strip to the current count, which is zero at this point.
        notifySelectAreaDataSetChanged();// 初始化

        imageSelectedGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            // Tapping an avatar takes it out of the strip and its id out of
                            // selects, then refreshes both views.
                            if (contactSelectedAdapter.getItem(position) == null) {
                                return;
                            }
                            IContact iContact =contactSelectedAdapter.remove(position);
                            if(iContact!=null) {
                                searchResultAdapter.cancelItem(iContact);
                            }
                            arrangeSelected();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // 已选的选中显示
        List<String> selectedUids = option.alreadySelectedAccounts;
        // getSelectedItem resolves each account through the UIKit user info provider and skips
        // accounts it cannot find, so the strip may hold fewer entries than selects.
        if (selectedUids != null && !selectedUids.isEmpty()) {
            searchResultAdapter.setAlreadySelectedAccounts(selectedUids);
            List<ContactItem> selectedItems = searchResultAdapter.getSelectedItem();
            for (ContactItem i : selectedItems) {
                contactSelectedAdapter.addContact(i.getContact());
            }
            arrangeSelected();
        }
    }

    /**
     * Called from setData on every page-1 response. It adds a strip contact for each account in
     * intentSelects that the user info provider knows, using the same ContactItem form as
     * getSelectedItem.
     */
    private void initIntentSelects() {
        List<ContactItem> selectedItems = new ArrayList<>();
        for(String account : intentSelects){
            UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
            if(info!=null){
                selectedItems.add(new ContactItem(ContactHelper.makeContactFromUserInfo(info), 1));
            }
        }
        for (ContactItem i : selectedItems) {
            contactSelectedAdapter.addContact(i.getContact());
        }
        arrangeSelected();
    }

    /**
     * item点击
     */
    private void initItemClick(final int position, final List<NimUserInfo> userInfos) {
        // Taps come from list rows. An index the list no longer holds is caught and ignored. In
        // multi mode the tap toggles the row; in single mode it confirms that one account at once.
        NimUserInfo userInfo = null;
        try {
            userInfo = userInfos.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userInfo == null) {
            return;
        }

        if (option.multi) {
            // The adapter does not override isEnabled, so BaseAdapter's default applies.
            if (!searchResultAdapter.isEnabled(position)) {
                return;
            }
            // Wraps the tapped row as an IContact (id from accid, name from staffName, type 0) so
            // the avatar strip adapter can hold it.
            final IContact contact = new IContact() {

                NimUserInfo info = userInfos.get(position);

                @Override
                public int getContactType() {
                    return 0;
                }

                @Override
                public String getContactId() {
                    return info.getAccid();
                }

                @Override
                public String getDisplayName() {
                    return info.getStaffName();
                }
            };

            if (searchResultAdapter.isSelected(position)) {
                searchResultAdapter.cancelItem(position);
                if (contact != null) {
                    contactSelectedAdapter.removeContact(contact);
                }
            } else {
                // The check uses the strip count before adding. With maxSelectNum 5 and five
                // contacts in the strip, one more is still accepted; the tap is refused only once
                // the strip holds six.
                if (contactSelectedAdapter.getCount() > option.maxSelectNum) {
                    Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
                } else {
                    searchResultAdapter.selectItem(position);
                    if (contact != null) {
                        contactSelectedAdapter.addContact(contact);
                    }
                }
            }

            arrangeSelected();
        } else {
            // Single mode: createGroup is set so onStop does not reopen the selector, and
            // onSelected finishes the screen.
            ArrayList<String> selects = new ArrayList<String>();
            selects.add(userInfo.getAccid());
            createGroup = true;
            onSelected(selects);
            arrangeSelected();
        }
    }

    /**
     * 整理选中状态
     */
    private void arrangeSelected() {
        // In multi mode the button needs more than one strip contact unless allowSelectEmpty is
        // set. For example, one contact leaves it disabled, and two enable it with the label
        // "(1)".
        searchResultAdapter.notifyDataSetChanged();
        if (option.multi) {
            int selectedCount = contactSelectedAdapter.getCount();
            if (!option.allowSelectEmpty) {
                btnSelect.setEnabled(selectedCount > 1);
            } else {
                btnSelect.setEnabled(true);
            }
            btnSelect.setText(getOKBtnText(selectedCount));
            notifySelectAreaDataSetChanged();
        }
    }

    private String getOKBtnText(final int counter) {
        String caption = getString(R.string.ok);
        // The shown number is one less than the count: 3 gives "(2)", and 0 or 1 give "(0)".
        return caption + " (" + (counter < 1 ? 0 : counter - 1) + ")";
    }

    /**
     * 重新layout区域，改变图标大小
     */
    private void notifySelectAreaDataSetChanged() {
        // Each avatar cell is 46 dp square, the width is the count times one cell, and there is
        // one column per contact, so the strip grows sideways. At density 2.0 a cell is 92 px, and
        // three contacts make it 276 px wide.
        int gridWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,
                getResources().getDisplayMetrics()));

        ViewGroup.LayoutParams params = imageSelectedGridView.getLayoutParams();
        params.width = contactSelectedAdapter.getCount() * gridWidth;
        params.height = gridWidth;
        imageSelectedGridView.setLayoutParams(params);
        imageSelectedGridView.setNumColumns(contactSelectedAdapter.getCount());
        try {
            final int x = params.width;
            final int y = params.height;
            // The scroll is posted to the current thread's looper so it runs after this call
            // returns, once the new width has been applied. It moves the strip to its right end so
            // the newest avatar shows.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollViewSelected.scrollTo(x, y);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        contactSelectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSelect) {
            // Ids come from the strip, not from selects. allowSelectEmpty skips the min/max check.
            // createGroup is set even when the check fails and nothing is submitted, so onStop
            // will not reopen the selector afterwards.
            List<IContact> contacts = contactSelectedAdapter.getSelectedContacts();
            if (option.allowSelectEmpty || checkMinMaxSelection(contacts.size())) {
                ArrayList<String> selects = new ArrayList<String>();
                for (IContact i : contacts) {
                    selects.add(i.getContactId());
                }
                onSelected(selects);
            }
            createGroup = true;
        }
    }

    private boolean checkMinMaxSelection(final int selectSize) {
        boolean res = true;
        // For example, with min 2 and max 10, a size of 1 shows the min tip and returns false, 11
        // shows the max tip and returns false, and 2 to 10 return true.
        if (option.minSelectNum > selectSize) {
            res = showMaxMinSelectTip(true);
        } else if (option.maxSelectNum < selectSize) {
            res = showMaxMinSelectTip(false);
        }

        return res;
    }

    private boolean showMaxMinSelectTip(boolean min) {
        if (min) {
            Toast.makeText(NimContactSearchResultActivity.this,
                    option.minSelectedTip, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(NimContactSearchResultActivity.this,
                    option.maxSelectedTip, Toast.LENGTH_SHORT).show();
        }
        // Returns false in both cases so checkMinMaxSelection can return its result directly.
        return false;
    }

    public void onSelected(ArrayList<String> selects) {
        // With a teamId the ids are sent through the SDK TeamService addMembers call, and the
        // success toast is shown right after the call rather than from a callback. Without one,
        // the helper starts creating an advanced team. Both paths finish this screen.
        if (option.teamId != null) {
            NIMClient.getService(TeamService.class).addMembers(option.teamId, selects);
            Toast.makeText(NimContactSearchResultActivity.this,
                    R.string.team_invite_members_success, Toast.LENGTH_SHORT).show();
        } else {
            ZQNimTeamCreateHelper.createAdvancedTeam(NimContactSearchResultActivity.this, selects);
        }

        finish();
    }

    /**
     * Holds the result rows. Whether a row is selected is looked up in the outer selects set by
     * accid, so selection outlives paging and list refreshes.
     */
    public class NimContactSearchResultAdapter extends BaseAdapter {

        private Context context;
        private List<NimUserInfo> userInfos;

        public NimContactSearchResultAdapter(Context _context) {
            context = _context;
            userInfos = new ArrayList<>();
        }

        public void setData(List<NimUserInfo> _userInfos) {
            // Replaces the rows for page 1. It also points selects at intentSelects and re-adds
            // those accounts to the strip. A null list leaves everything as it was.
            if (_userInfos != null) {
                userInfos = _userInfos;
                selects = intentSelects;
                initIntentSelects();
                notifyDataSetChanged();
            }
        }

        public void addData(List<NimUserInfo> _userInfos) {
            if (_userInfos != null) {
                // Appends a later page to the current rows. A null list is ignored.
                userInfos.addAll(_userInfos);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public NimUserInfo getItem(int position) {
            return userInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the staff id taken from the user record.
            return userInfos.get(position).getStaffId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // 设置已选中效果

            View view = View.inflate(context, R.layout.listitem_contact_search_result, null);
            ResultViewHolder holder = new ResultViewHolder();
            holder.select = (ImageView) view.findViewById(R.id.imgSelect);
            holder.userImg = (ImageView) view.findViewById(R.id.user_avatar);
            holder.userLayout = (View) view.findViewById(R.id.user_item);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.userDepart = (TextView) view.findViewById(R.id.user_department);
            view.setTag(holder);

            // Each call inflates a fresh row, so the avatar is loaded only when a head URL exists,
            // and otherwise the layout's default image stays.
            NimUserInfo userInfo = userInfos.get(position);
            if (!TextUtils.isEmpty(userInfo.getUserHead())) {
                ImageLoader.getInstance().displayImage(userInfo.getUserHead(), holder.userImg);
            }
            if (isSelected(position)) {
                holder.select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
            } else {
                holder.select.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
            }
            holder.userName.setText(userInfo.getStaffName());
            holder.userDepart.setText(userInfo.getOrganizationStructurePath());

            // The click handler gets the adapter's current list, which initItemClick indexes by
            // the same position.
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initItemClick(position, userInfos);
                }
            });
            return view;
        }

        /**
         * 设置选中项
         */
        public final void setAlreadySelectedAccounts(List<String> data) {
            // Merges into selects without redrawing; the caller refreshes afterwards.
            selects.addAll(data);
        }

        public final List<ContactItem> getSelectedItem() {
            // Returns null when selects is empty. Otherwise it returns one ContactItem for each
            // account the user info provider resolves.
            List<ContactItem> res = null;

            if (selects.isEmpty()) {
                ;
            } else {
                res = new ArrayList<ContactItem>();
                for (String account : selects) {
                    UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
                    if (info != null) {
                        res.add(new ContactItem(ContactHelper.makeContactFromUserInfo(info), 1));
                    }
                }
            }
            return res;
        }

        public final void selectItem(int position) {
            NimUserInfo userInfo = null;
            try {
                userInfo = userInfos.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Marks the row's accid and redraws the list. The strip is not updated here.
            selects.add(userInfo.getAccid());
            notifyDataSetChanged();
        }

        public final boolean isSelected(int position) {

            NimUserInfo userInfo = null;
            try {
                userInfo = userInfos.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // True when the row's accid is in selects.
            return selects.contains(userInfo.getAccid());
        }

        public final void cancelItem(int position) {
            NimUserInfo userInfo = null;
            try {
                userInfo = userInfos.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unmarks by accid and redraws the list.
            selects.remove(userInfo.getAccid());
            notifyDataSetChanged();
        }

        public final void cancelItem(IContact iContact) {
            // Removes by contact id without redrawing. The strip click path calls arrangeSelected
            // right after.
            selects.remove(iContact.getContactId());
        }

        public class ResultViewHolder {
            ImageView select;
            ImageView userImg;
            View userLayout;
            TextView userName;
            TextView userDepart;
        }
    }

    /**
     * Receives each search response. Since the handling touches views and adapters, OK moves its
     * work to the UI thread.
     */
    public class SearchResultListener extends ActionListenerStub {

        @Override
        public void OK(Object obj) {
            if (obj != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NimUserDataInfo userDataInfo = (NimUserDataInfo) obj;
                        // The page number in the response, not the one requested, decides the
                        // action: page 1 replaces the rows through setData, and any other page
                        // appends them.
                        currentPage = userDataInfo.getCurrentPage();
                        totalPage = userDataInfo.getTotalPage();

                        //填充返回结果
                        if (currentPage != 1) {//加载更多
                            searchResultAdapter.addData(userDataInfo.getRows());
                        } else {//重新刷新
                            searchResultAdapter.setData(userDataInfo.getRows());
                        }
                        // Message 7 goes to the list's handler after every page that is received.
                        refreshView.getHandler().sendEmptyMessage(7);
                        // The empty view replaces the list only when no rows are held at all.
                        if (searchResultAdapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                        } else {
                            refreshView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @Override
        public void ERROR(int resultCode, String des) {
            super.ERROR(resultCode, des);
            // Reports the failure to the list's handler in the same way as when no more pages
            // remain. Rows loaded earlier stay visible.
            refreshView.getHandler().sendEmptyMessageDelayed(8, 500);
            if (searchResultAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
            } else {
                refreshView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including going to the background. Unless a confirm set createGroup,
        // it opens ContactSelectActivity with selects and request code 12312.
        if(!createGroup){
            ContactSelectActivity.startActivityForResult(this, option, selects, 12312);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext == this) {
            mContext = null;
        }
    }
}
