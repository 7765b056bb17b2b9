/*
 * Shows the recent sessions from the SDK's blocking recent-contact query. refresh re-queries that
 * list, adds up the unread counts, redraws, and passes the total to the reminder manager. It runs
 * when the view is created, on resume and whenever the SDK reports recent-contact changes. Each
 * row takes its title, preview, time and unread count from one RecentContact at bind time. A click
 * opens a team or P2P session depending on the session type. Changes to user info only redraw,
 * because names and avatars are read during getView.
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

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimReminderManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.nim.utils.ZQNimViewHelper;
import com.norsavik.android.sfreader.ui.BaseFragment;
import com.norsavik.android.sfreader.ui.nim.custom.ZQCustomAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页：最近会话列表（单聊与群聊），显示最后一条消息、时间和未读数，点击进入会话。
 */
public class NimMessageFragment extends BaseFragment {

    /**
     * A snapshot of the last query, in the order it was returned; list positions index it
     * directly.
     */
    private final List<RecentContact> recents = new ArrayList<RecentContact>();
    private BaseAdapter adapter;

    /**
     * The list in the event is ignored, because refresh queries the full list again.
     */
    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> list) {
            refresh();
        }
    };

    private final UserInfoObservable.UserInfoObserver userInfoObserver = new UserInfoObservable.UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            // Redraws without a new query: titles and avatars are looked up again when the rows
            // rebind.
            adapter.notifyDataSetChanged();
        }
    };

    public static NimMessageFragment newInstance() {
        return new NimMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZQNimSessionHelper.init(getActivity());
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = ZQNimViewHelper.list(getActivity(), "暂无会话", root);
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentContact recent = recents.get(position);
                // Team sessions open a team chat; every other session type is opened as P2P.
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    ZQNimSessionHelper.startTeamSession(getActivity(), recent.getContactId());
                } else {
                    ZQNimSessionHelper.startP2PSession(getActivity(), recent.getContactId());
                }
            }
        });
        // true registers the observer; onDestroyView passes false with the same observer to remove
        // it.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
        UserInfoHelper.registerObserver(userInfoObserver);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        UserInfoHelper.unregisterObserver(userInfoObserver);
    }

    private void refresh() {
        // Skips any call that comes before onCreateView has created the adapter.
        if (adapter == null) {
            return;
        }
        recents.clear();
        recents.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        // Total unread across all sessions: for example, sessions with 2, 0 and 5 unread give 7.
        int unread = 0;
        for (RecentContact recent : recents) {
            unread += recent.getUnreadCount();
        }
        adapter.notifyDataSetChanged();
        ZQNimReminderManager.getInstance().updateSessionUnreadNum(unread);
    }

    private String getTitle(RecentContact recent) {
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            // The team name comes from a blocking team query and then goes through filterTeamName.
            return ZQNimUtils.filterTeamName(NIMClient.getService(TeamService.class).queryTeamBlock(recent.getContactId()));
        }
        return UserInfoHelper.getUserName(recent.getContactId());
    }

    private String getContent(RecentContact recent) {
        String content = recent.getContent();
        // A custom message's text is replaced. A share attachment shows its name in brackets, and
        // any other custom type shows a generic label.
        if (recent.getMsgType() == MsgTypeEnum.custom) {
            content = recent.getAttachment() instanceof ZQCustomAttachment
                    ? "[分享]《" + ((ZQCustomAttachment) recent.getAttachment()).getName() + "》" : "[自定义消息]";
        }
        // In team sessions the sender's name is put before the preview, giving "Name：text", except
        // for notification messages, which are shown unchanged.
        if (recent.getSessionType() == SessionTypeEnum.Team && recent.getMsgType() != MsgTypeEnum.notification) {
            content = UserInfoHelper.getUserName(recent.getFromAccount()) + "：" + content;
        }
        return content;
    }

    private class RecentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recents.size();
        }

        @Override
        public Object getItem(int position) {
            return recents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = getActivity();
            RecentContact recent = recents.get(position);
            // Only P2P sessions look up user info; team rows get a null avatar URL.
            UserInfoProvider.UserInfo info = recent.getSessionType() == SessionTypeEnum.P2P
                    ? NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()) : null;
            String right = TimeUtil.getTimeShowString(recent.getTime());
            // An unread count is added after the time; for example, 3 unread appends " (3)".
            if (recent.getUnreadCount() > 0) {
                right = right + " (" + recent.getUnreadCount() + ")";
            }
            return ZQNimViewHelper.row(c, ZQNimViewHelper.avatar(c, 44, info == null ? null : info.getAvatar()),
                    getTitle(recent), getContent(recent), right);
        }
    }
}
