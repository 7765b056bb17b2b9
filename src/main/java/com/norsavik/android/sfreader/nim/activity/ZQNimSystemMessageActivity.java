/*
 * Lists up to 100 IM system messages and keeps the list current while the screen is open. Each
 * reload replaces the whole list from the SDK, refreshes the adapter and then resets the SDK's
 * system-message unread count. Reload runs once in onCreate and again on every incoming system
 * message, through an observer registered in onCreate and removed in onDestroy. Tapping a team
 * invite opens that team's chat only if the team is known locally.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表（入群邀请等），打开即全部标为已读；点击入群邀请进入该群聊。
 */
public class ZQNimSystemMessageActivity extends BaseBusinessActivity {

    /**
     * Upper bound on how many system messages one reload fetches, starting at offset 0.
     */
    private static final int MAX_COUNT = 100;

    private final List<SystemMessage> messages = new ArrayList<SystemMessage>();
    private BaseAdapter adapter;

    /**
     * Every incoming message triggers a full reload rather than an insert, so new messages are
     * also marked read at once while this screen exists.
     */
    private final Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage message) {
            reload();
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, ZQNimSystemMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        ListView listView = ZQNimViewHelper.list(this, "暂无系统消息", content);
        setContentView(ZQNimViewHelper.page(this, "系统消息", content));
        // The adapter must exist before the observer is registered and before reload runs, because
        // reload calls notifyDataSetChanged on it.
        adapter = new SystemMessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter draws from, so it always matches
                // the row that was tapped.
                SystemMessage message = messages.get(position);
                // Only team invites react, and only when queryTeamBlock finds the team; taps on
                // other message types, or on invites to unknown teams, do nothing.
                if (message.getType() == SystemMessageType.TeamInvite
                        && NIMClient.getService(TeamService.class).queryTeamBlock(message.getTargetId()) != null) {
                    ZQNimSessionHelper.startTeamSession(ZQNimSystemMessageActivity.this, message.getTargetId());
                }
            }
        });
        // Registered with true here and removed with false in onDestroy; without the removal the
        // SDK would keep calling reload on a destroyed activity.
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, true);
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, false);
    }

    private void reload() {
        // Clearing first makes each reload a full replacement, so messages removed on the SDK side
        // disappear from the list.
        messages.clear();
        messages.addAll(NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, MAX_COUNT));
        adapter.notifyDataSetChanged();
        // Everything on screen counts as read.
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
    }

    private class SystemMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the SDK message id instead of the position, so ids stay with a message even
            // when the list is reloaded.
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a new row view is built on every call.
            Context c = ZQNimSystemMessageActivity.this;
            SystemMessage message = messages.get(position);
            // The second line joins the sender's display name and the formatted time with two
            // spaces; the third slot holds "未读" for unread messages and is null otherwise.
            return ZQNimViewHelper.row(c, null, message.getContent(),
                    UserInfoHelper.getUserName(message.getFromAccount()) + "  " + TimeUtil.getTimeShowString(message.getTime()),
                    message.isUnread() ? "未读" : null);
        }
    }
}
