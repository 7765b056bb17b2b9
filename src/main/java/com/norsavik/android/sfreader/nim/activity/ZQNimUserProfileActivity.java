/*
 * Shows one IM user's profile: an avatar row with display name and account, plus a chat button
 * unless the account is the logged-in user's own. The account comes from the intent extra set by
 * `start`; without it the activity closes at once. The button starts a one-to-one session through
 * ZQNimSessionHelper.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimViewHelper;

/**
 * 同事资料：头像、姓名、账号，可发起单聊。
 */
public class ZQNimUserProfileActivity extends BaseBusinessActivity {

    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, ZQNimUserProfileActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account is required; a start without it finishes the activity before any view is
        // built.
        final String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        if (account == null) {
            finish();
            return;
        }
        // The user info can be null, for example for an account the provider has no data for; the
        // avatar is then given a null URL.
        UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // The row shows a size-64 avatar, the display name, and the account prefixed with "账号：".
        content.addView(ZQNimViewHelper.row(this, ZQNimViewHelper.avatar(this, 64, info == null ? null : info.getAvatar()),
                UserInfoHelper.getUserName(account), "账号：" + account, null));
        // Chatting with oneself is not offered.
        if (!account.equals(NimUIKit.getAccount())) {
            Button chat = new Button(this);
            chat.setText("发消息");
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the final account captured above, so the button always opens a chat
                    // with the profile shown.
                    ZQNimSessionHelper.startP2PSession(ZQNimUserProfileActivity.this, account);
                }
            });
            content.addView(chat);
        }
        // The vertical content is wrapped in a page titled "个人资料".
        setContentView(ZQNimViewHelper.page(this, "个人资料", content));
    }
}
