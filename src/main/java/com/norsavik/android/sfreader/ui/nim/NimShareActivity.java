/*
 * Takes what is to be shared as intent extras from one of two start methods and lets the user
 * choose a colleague. The choice can come from a search view given a copy of the extras, a header
 * row that passes the extras to NimSelectFriendActivity, or a list of recent P2P contacts. share
 * builds a ZQCustomAttachment from the extras and sends it as a custom P2P message. If the note is
 * not empty, share then sends it as a text message, opens the chat and finishes. Extras that the
 * chosen start method did not set are read back as null.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimViewHelper;
import com.norsavik.android.sfreader.search.NimSearchView;
import com.norsavik.android.sfreader.ui.nim.custom.ZQCustomAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享给同事：搜索同事（搜索结果点击即发送），或从最近联系人、好友列表中选择；
 * 分享内容作为自定义消息发出，附言另发一条文字消息，随后进入该会话。
 */
public class NimShareActivity extends BaseBusinessActivity {

    /**
     * Accounts from recent P2P sessions, without the user's own account, collected once in
     * onCreate. The header row moves them down one list position.
     */
    private final List<String> recentAccounts = new ArrayList<String>();

    /**
     * 分享书籍、新闻、文件等（bookType见ZQBookInfo.ShareType_*）。
     */
    public static void start(Context context, String bookType, String id, String name, String url, String moreMessage) {
        // Book, news or file share: the book type is set, and the note, excerpt and location
        // extras are left unset.
        Intent intent = new Intent(context, NimShareActivity.class);
        intent.putExtra(ZQCustomAttachment.KEY_BOOK_TYPE, bookType);
        intent.putExtra(ZQCustomAttachment.KEY_BOOK_ID, id);
        intent.putExtra(ZQCustomAttachment.KEY_NAME, name);
        intent.putExtra(ZQCustomAttachment.KEY_URL, url);
        intent.putExtra("moreMessage", moreMessage);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 分享笔记：书籍加想法、文摘及其位置。
     */
    public static void start(Context context, String id, String name, String url, String note, String contentMsg,
                             String chapterId, String position, String moreMessage) {
        // Note share: the note, excerpt, chapter and position are set, and the book type is left
        // unset.
        Intent intent = new Intent(context, NimShareActivity.class);
        intent.putExtra(ZQCustomAttachment.KEY_BOOK_ID, id);
        intent.putExtra(ZQCustomAttachment.KEY_NAME, name);
        intent.putExtra(ZQCustomAttachment.KEY_URL, url);
        intent.putExtra(ZQCustomAttachment.KEY_NOTE, note);
        intent.putExtra(ZQCustomAttachment.KEY_CONTENT_MSG, contentMsg);
        intent.putExtra(ZQCustomAttachment.KEY_CHAPTER_ID, chapterId);
        intent.putExtra(ZQCustomAttachment.KEY_POSITION, position);
        intent.putExtra("moreMessage", moreMessage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZQNimSessionHelper.init(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(ZQNimViewHelper.text(this, "分享《" + getIntent().getStringExtra(ZQCustomAttachment.KEY_NAME) + "》给：",
                14, 0xFF666666), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 搜索同事：结果页处于分享模式，点击即发送
        NimSearchView searchView = new NimSearchView(this);
        // A separate intent holding all the share extras, so that a search result can send the
        // same content.
        Intent shareIntent = new Intent();
        shareIntent.putExtras(getIntent());
        searchView.setShareIntent(shareIntent);
        content.addView(searchView);

        // Blocking query. Team sessions and the session with the user's own account are skipped.
        for (RecentContact recent : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (recent.getSessionType() == SessionTypeEnum.P2P && !recent.getContactId().equals(NimUIKit.getAccount())) {
                recentAccounts.add(recent.getContactId());
            }
        }
        FrameLayout listFrame = new FrameLayout(this);
        ListView listView = ZQNimViewHelper.list(this, "暂无最近联系人", listFrame);
        View friendsRow = ZQNimViewHelper.row(this, null, "从好友列表选择", null, null);
        // The header takes position 0 in the ListView, ahead of the adapter's rows.
        listView.addHeaderView(friendsRow);
        listView.setAdapter(new RecentAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the header offset: position 0 gives -1 and opens the friend picker, and
                // position 2 gives recentAccounts[1].
                int index = position - 1;
                if (index < 0) {
                    Intent intent = new Intent(NimShareActivity.this, NimSelectFriendActivity.class);
                    // The picker receives every share extra so it can send the same content.
                    // finish keeps this page from coming back on Back.
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    finish();
                } else {
                    share(recentAccounts.get(index));
                }
            }
        });
        content.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(ZQNimViewHelper.page(this, "分享给同事", content));
    }

    private void share(String account) {
        Intent intent = getIntent();
        ZQCustomAttachment attachment = new ZQCustomAttachment();
        attachment.setName(intent.getStringExtra(ZQCustomAttachment.KEY_NAME));
        attachment.setBookCoverUrl(intent.getStringExtra(ZQCustomAttachment.KEY_URL));
        attachment.setBookId(intent.getStringExtra(ZQCustomAttachment.KEY_BOOK_ID));
        attachment.setBookType(intent.getStringExtra(ZQCustomAttachment.KEY_BOOK_TYPE));
        attachment.setNote(intent.getStringExtra(ZQCustomAttachment.KEY_NOTE));
        attachment.setContentMsg(intent.getStringExtra(ZQCustomAttachment.KEY_CONTENT_MSG));
        attachment.setChapterId(intent.getStringExtra(ZQCustomAttachment.KEY_CHAPTER_ID));
        attachment.setPosition(intent.getStringExtra(ZQCustomAttachment.KEY_POSITION));
        MsgService msgService = NIMClient.getService(MsgService.class);
        // If sending reports failure, the user is told, and neither the note nor the chat follows;
        // the page stays open to try again.
        if (!msgService.sendMessage(MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, attachment), false)) {
            Toast.makeText(this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        String moreMessage = intent.getStringExtra("moreMessage");
        // An absent or empty note sends nothing more.
        if (!TextUtils.isEmpty(moreMessage)) {
            IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, moreMessage);
            msgService.sendMessage(message, false);
        }
        Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
        // Opens the chat with the recipient, and finish removes the share page under it.
        ZQNimSessionHelper.startP2PSession(this, account, true);
        finish();
    }

    private class RecentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts only the recent accounts; the ListView adds the header row itself.
            return recentAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return recentAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String account = recentAccounts.get(position);
            UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
            return ZQNimViewHelper.row(NimShareActivity.this,
                    ZQNimViewHelper.avatar(NimShareActivity.this, 40, info == null ? null : info.getAvatar()),
                    UserInfoHelper.getUserName(account), "最近联系人", null);
        }
    }
}
