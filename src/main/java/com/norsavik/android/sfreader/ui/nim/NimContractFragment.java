/*
 * Builds a contact list whose first FUNC_COUNT rows are fixed entries, with the friend accounts
 * after them, and maps each clicked position to the matching screen or chat. reload refills
 * friends from FriendDataCache, sorts them, queries the system-message unread count, stores it in
 * both unread managers and redraws the list. It runs when the view is created, on resume, and
 * after friend, user-info or login-sync events. Unread changes only redraw the list. Registration
 * happens in onCreateView, after the adapter exists, because reload does nothing while adapter is
 * null.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.netease.nim.uikit.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.contact.core.util.ContactHelper;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimSystemMessageActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamListActivity;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimReminderManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimSystemMessageUnreadManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimViewHelper;
import com.norsavik.android.sfreader.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录页：系统消息、党员通讯录（组织架构）、高级群三个入口，下面是好友列表（按首字母排序），点击好友进入单聊。
 */
public class NimContractFragment extends BaseFragment {

    /**
     * Row positions of the fixed entries. Friend i is shown at position i + FUNC_COUNT, so with 3
     * fixed rows friends[0] sits at position 3.
     */
    private static final int FUNC_SYSTEM_MESSAGE = 0;
    private static final int FUNC_ORGANIZATION = 1;
    private static final int FUNC_TEAM = 2;
    private static final int FUNC_COUNT = 3;

    /**
     * Display-ordered friend accounts, rebuilt only by reload and read through the FUNC_COUNT
     * offset.
     */
    private final List<String> friends = new ArrayList<String>();
    private BaseAdapter adapter;

    /**
     * Only redraws, so the system-message row picks up the new contact unread count without
     * sorting the friends again.
     */
    private final ZQNimReminderManager.UnreadNumChangedCallback unreadCallback = new ZQNimReminderManager.UnreadNumChangedCallback() {
        @Override
        public void onUnreadNumChanged(int sessionUnreadNum, int contactUnreadNum) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Every friend-cache change, including blacklist changes, rebuilds and re-sorts the whole list
     * instead of patching it.
     */
    private final FriendDataCache.FriendDataChangedObserver friendObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            reload();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            reload();
        }

        @Override
        public void onAddUserToBlackList(List<String> accounts) {
            reload();
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> accounts) {
            reload();
        }
    };

    /**
     * Display names decide the sort order, so a change of user info needs a full reload, not just
     * a redraw.
     */
    private final UserInfoObservable.UserInfoObserver userInfoObserver = new UserInfoObservable.UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            reload();
        }
    };

    /**
     * Reloads once the data sync after login has completed, so friends that arrive with that sync
     * are shown.
     */
    private final Observer<Void> loginSyncObserver = new Observer<Void>() {
        @Override
        public void onEvent(Void v) {
            reload();
        }
    };

    public static NimContractFragment newInstance() {
        return new NimContractFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZQNimSessionHelper.init(getActivity());
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = ZQNimViewHelper.list(getActivity(), "", root);
        adapter = new ContractAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context c = getActivity();
                if (position == FUNC_SYSTEM_MESSAGE) {
                    ZQNimSystemMessageActivity.start(c);
                } else if (position == FUNC_ORGANIZATION) {
                    ZQNimGroupActivity.start(c, 3);
                } else if (position == FUNC_TEAM) {
                    ZQNimTeamListActivity.start(c, ZQNimTeamListActivity.TYPE_ADVANCED_TEAM);
                } else {
                    // Any position past the fixed rows is a friend; for example, position 4 opens
                    // friends[1].
                    NimUIKit.getContactEventListener().onItemClick(c, friends.get(position - FUNC_COUNT));
                }
            }
        });
        ZQNimReminderManager.getInstance().registerUnreadNumChangedCallback(unreadCallback);
        // The boolean picks registration: true here, and false in onDestroyView to remove the same
        // observer.
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendObserver, true);
        UserInfoHelper.registerObserver(userInfoObserver);
        LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(loginSyncObserver);
        // The first fill happens here because reload returns early until the adapter has been
        // created.
        reload();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume also queries the system-message unread count again, which the
        // observers do not deliver.
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZQNimReminderManager.getInstance().unregisterUnreadNumChangedCallback(unreadCallback);
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendObserver, false);
        UserInfoHelper.unregisterObserver(userInfoObserver);
    }

    /**
     * The order matters: friends are rebuilt and sorted first, the unread count is stored next,
     * and the redraw comes last so it sees both.
     */
    private void reload() {
        if (adapter == null) {
            return;
        }
        friends.clear();
        friends.addAll(FriendDataCache.getInstance().getMyFriendAccounts());
        // Friends are sorted by the initial letter that ContactHelper gives for the display name,
        // and then by the full name. So two names with the same letter keep alphabetical order
        // within that letter's group.
        Collections.sort(friends, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                String na = UserInfoHelper.getUserName(a);
                String nb = UserInfoHelper.getUserName(b);
                int c = ContactHelper.getLetter(na).compareTo(ContactHelper.getLetter(nb));
                return c != 0 ? c : na.compareTo(nb);
            }
        });
        // The count is asked here too: it may have changed before any change was observed.
        int unread = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
        // The reminder manager's contact count is the number that the system-message row shows.
        ZQNimSystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unread);
        ZQNimReminderManager.getInstance().updateContactUnreadNum(unread);
        adapter.notifyDataSetChanged();
    }

    private class ContractAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 3 fixed rows plus 5 friends gives 8 rows.
            return FUNC_COUNT + friends.size();
        }

        @Override
        public Object getItem(int position) {
            // Fixed rows have no backing item, so they return null.
            return position < FUNC_COUNT ? null : friends.get(position - FUNC_COUNT);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = getActivity();
            if (position == FUNC_SYSTEM_MESSAGE) {
                int unread = ZQNimReminderManager.getInstance().getContactUnreadNum();
                // The badge text is set only when the count is above 0; otherwise no count is
                // shown.
                return ZQNimViewHelper.row(c, null, "系统消息", null, unread > 0 ? String.valueOf(unread) : null);
            } else if (position == FUNC_ORGANIZATION) {
                return ZQNimViewHelper.row(c, null, c.getString(R.string.zq_nim_address_func_member), null, null);
            } else if (position == FUNC_TEAM) {
                return ZQNimViewHelper.row(c, null, "高级群", null, null);
            }
            String account = friends.get(position - FUNC_COUNT);
            // The provider can return null for an unknown account, and then the avatar is built
            // with a null URL.
            UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
            return ZQNimViewHelper.row(c, ZQNimViewHelper.avatar(c, 40, info == null ? null : info.getAvatar()),
                    UserInfoHelper.getUserName(account), null, null);
        }
    }
}
