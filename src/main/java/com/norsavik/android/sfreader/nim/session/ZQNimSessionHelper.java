/*
 * Opens IM chat sessions and, on first use, sets up how shared-book messages are parsed, shown and
 * opened. Every start method calls init first, which runs once per process: it registers
 * CustomAttachParser with the SDK and installs one session customization for both one-to-one and
 * team chats. The customization turns share attachments into text and, on tap, builds a ZQBookInfo
 * from the attachment and opens the book detail screen. getShareAttachment is public and gives the
 * same view of a share for incoming and outgoing messages.
 */
package com.norsavik.android.sfreader.nim.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.activity.MessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.nim.session.extension.CustomAttachParser;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.ui.nim.custom.ZQCustomAttachment;

/**
 * 打开单聊/群聊界面；首次使用时注册自定义消息的解析与显示（分享的书籍点击后打开详情）。
 */
public class ZQNimSessionHelper {

    /**
     * Process-wide flag; together with the synchronized init it lets the registration below happen
     * only once.
     */
    private static boolean inited;

    public static synchronized void init(Context context) {
        if (inited) {
            return;
        }
        inited = true;
        if (ZQNimUtils.getContext() == null) {
            ZQNimUtils.setContext(context);
        }
        // After this, received share payloads arrive as ZQCustomAttachment objects instead of raw
        // data.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        SessionCustomization customization = new SessionCustomization() {
            @Override
            public String getMessageText(IMMessage message) {
                ZQCustomAttachment attachment = getShareAttachment(message);
                if (attachment == null) {
                    return null;
                }
                // The text is the content message, with the note on a second line when it has one:
                // content "X" and note "Y" give "X\nY".
                String text = attachment.getContentMsg();
                if (!TextUtils.isEmpty(attachment.getNote())) {
                    text = text + "\n" + attachment.getNote();
                }
                return text;
            }

            @Override
            public void onMessageClick(Context context, IMMessage message) {
                ZQCustomAttachment attachment = getShareAttachment(message);
                // A tap opens nothing unless the share names a book id and the context can start
                // an activity as an Activity.
                if (attachment != null && !TextUtils.isEmpty(attachment.getBookId()) && context instanceof Activity) {
                    openSharedItem((Activity) context, attachment);
                }
            }
        };
        NimUIKit.setCommonP2PSessionCustomization(customization);
        NimUIKit.setCommonTeamSessionCustomization(customization);
    }

    /**
     * 分享附件，按接收方看到的样子还原（发送方自己的消息也一样）；其他消息返回null。
     */
    public static ZQCustomAttachment getShareAttachment(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        // Plain text messages have no attachment and yield null at once.
        if (attachment == null) {
            return null;
        }
        // A received attachment was built by the parser already; the sender's own copy holds the
        // attachment as it was filled before sending, so it goes through the parser here.
        MsgAttachment parsed = message.getDirect() == MsgDirectionEnum.In
                ? attachment : new CustomAttachParser().parse(attachment.toJson(false));
        // Any attachment that does not parse into a ZQCustomAttachment, including other custom
        // types, yields null.
        return parsed instanceof ZQCustomAttachment ? (ZQCustomAttachment) parsed : null;
    }

    private static void openSharedItem(Activity activity, ZQCustomAttachment attachment) {
        ZQBookInfo info = new ZQBookInfo();
        info.bookId = attachment.getBookId();
        info.name = attachment.getName();
        // A missing cover URL becomes an empty string instead of null.
        info.logoUrl = attachment.getBookCoverUrl() == null ? "" : attachment.getBookCoverUrl();
        String type = attachment.getBookType();
        if (ZQBookInfo.AudioBook_Type.equals(type)) {
            info.type = ZQBookInfo.AudioBook_Type;
        }
        // Numeric types also fill bookType2; for example "5" gives bookType2 5 and reserved 1, "2"
        // gives reserved 0, and a null or non-numeric type leaves both unset.
        if (type != null && type.matches("\\d+")) {
            info.bookType2 = Integer.parseInt(type);
            // News (3, 4, 6) and files (5) are routed by bookType2 only when reserved is set.
            info.reserved = info.bookType2 >= 3 && info.bookType2 <= 6 ? 1 : 0;
        }
        // The detail screen receives the book-share source tag as the string and the built book
        // info as the object.
        ZQUtils.startZQBookInfoActivity(activity,
                new ZQBinder.BinderData().setString(From_tag_enum.BOOK_SHARE.getValue()).setObject(info));
    }

    public static void startP2PSession(Context context, String account) {
        // Each entry point calls init first, so the customization is in place before the first
        // session screen opens.
        init(context);
        NimUIKit.startP2PSession(context, account);
    }

    /**
     * reuse为true时，已打开的同一会话界面被复用（其上的界面关闭），用于分享后进入会话。
     */
    public static void startP2PSession(Context context, String account, boolean reuse) {
        init(context);
        // With reuse false the flag is 0 and the session screen starts normally.
        MessageActivity.start(context, account, SessionTypeEnum.P2P, reuse ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0);
    }

    public static void startTeamSession(Context context, String teamId) {
        init(context);
        NimUIKit.startTeamSession(context, teamId);
    }
}
