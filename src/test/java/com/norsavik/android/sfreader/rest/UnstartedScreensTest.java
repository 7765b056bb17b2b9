/*
 * Opens screens that no other code starts, each through an explicit intent after the app's start,
 * and checks that they show the seed's data or post to the server. open starts the main screen
 * first and then builds the target from the given extras. Some tests fill in beans by hand, as a
 * caller would pass them, and a few check the result on the server with serverPost.
 */
package com.norsavik.android.sfreader.rest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.activity.CommentListActivity;
import com.norsavik.android.sfreader.activity.QyCardLoginedActivity;
import com.pelrotra.sfreader.ui.AwardFragmentActivity;
import com.quavivex.android.sfreader.data.Comment;
import com.quavivex.android.sfreader.ui.CommentReplyActivity;
import com.quavivex.android.sfreader.util.AndroidJS;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreDynamicActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreInternalPublishActivity;
import com.norsavik.android.sfreader.ui.city.ZQCityClassifyInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens that no present file starts: each opens by its intent after the app's start and shows the seed's data. */
public class UnstartedScreensTest extends AppTestBase {

    /**
     * Each call opens main first, so start-up and login have run; setClass turns the extras-only
     * intent into an explicit one for the screen.
     */
    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        ZQMainActivity main = openMain();
        return Robolectric.buildActivity(screen, extras.setClass(main, screen)).setup().get();
    }

    /**
     * Searches the window's decor view, which also covers text outside the content area.
     */
    private void shows(Activity a, String text) {
        shows(a.getWindow().getDecorView(), text);
    }

    @Test
    public void enterpriseDynamicsTabTheSeedsNewsColumns() {
        BookstoreDynamicActivity a = open(BookstoreDynamicActivity.class, new Intent());
        shows(a, "企业动态");
        shows(a, "培训动态");
    }

    @Test
    public void internalPublicationsListTheJournals() {
        BookstoreInternalPublishActivity a = open(BookstoreInternalPublishActivity.class, new Intent().putExtra("title", "内部刊物"));
        shows(a, "内部刊物");
        shows(a, "知趣月刊");
    }

    @Test
    public void aCategoryListsItsBooksAndEachChildItsOwn() {
        // Builds by hand the category bean a caller would pass: id 2, with children 21 and 22.
        ZQClassifyInfo jingguan = new ZQClassifyInfo();
        jingguan.id = 2;
        jingguan.name = "经管";
        for (int i = 1; i <= 2; i++) {
            ZQClassifyInfo child = new ZQClassifyInfo();
            child.id = 20 + i;
            child.name = i == 1 ? "管理" : "职场";
            jingguan.childList.add(child);
        }
        ZQCityClassifyInfoActivity a = open(ZQCityClassifyInfoActivity.class, new Intent().putExtra("name", "经管").putExtra("data", jingguan));
        shows(a, "管理的常识");
        shows(a, "职场沟通课");
        // Clicking a child's tab replaces the parent's list with that child's books.
        findText(a.getWindow().getDecorView(), "职场").performClick();
        // The parent's book disappears once the child's list has loaded.
        waitUntil("the child's books", () -> findText(a.getWindow().getDecorView(), "管理的常识") == null);
        shows(a, "职场沟通课");
    }

    @Test
    public void aReplyToACommentIsPostedAndHandedBack() throws Exception {
        Comment c = new Comment();
        c.commentID = "2";
        c.fromUserId = "10003";
        c.fromUser = "13800000003";
        c.content = "适合睡前读。";
        CommentReplyActivity a = open(CommentReplyActivity.class, new Intent()
                .putExtra(CommentReplyActivity.EXTRA_CONTENT_ID, "1001").putExtra(CommentReplyActivity.EXTRA_COMMENT, c));
        // With an empty reply, commit keeps the screen open.
        tap(a.findViewById(R.id.commit_btn));
        assertTrue(!a.isFinishing());
        ((android.widget.EditText) a.findViewById(R.id.reply_et)).setText("同感，睡前读正好。");
        tap(a.findViewById(R.id.commit_btn));
        waitUntil("the reply to be posted", () -> a.isFinishing());
        ShadowActivity s = shadowOf(a);
        // The screen finishes with RESULT_OK and returns the posted reply as a Comment.
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        Comment reply = (Comment) s.getResultIntent().getSerializableExtra(CommentReplyActivity.EXTRA_RESULT_COMMENT);
        assertEquals("同感，睡前读正好。", reply.content);
        // fromUser is the logged-in account's display name, not the account number.
        assertEquals("李华", reply.fromUser);
        // The reply must also be on the server, in the comment list of book 1001.
        assertTrue(serverPost("qryCommentList.do", "account=13800000001&targetType=1&targetValue=1001&length=20").contains("同感，睡前读正好。"));
    }

    @Test
    public void rewardCentreOpensWithItsTitle() {
        AwardFragmentActivity a = open(AwardFragmentActivity.class, new Intent());
        shows(a, a.getString(R.string.reward_center));
    }

    @Test
    public void theWebPagesBridgeOpensABooksDetail() {
        ZQMainActivity main = openMain();
        // Calls the web page bridge directly, as page script would.
        new AndroidJS(main, new android.webkit.WebView(main)).bookInfo("1001", "春山行旅", "1");
        // The detail screen starts after a frame, so the helper waits for that frame.
        ZQBookInfoActivity info = startNextAfterItsFrame(main, ZQBookInfoActivity.class);
        shows(info, "林清远");
    }

    @Test
    public void aLoggedInUserActivatesACardWithItsCode() {
        final QyCardLoginedActivity card = open(QyCardLoginedActivity.class, new Intent());
        ((android.widget.TextView) card.findViewById(R.id.qycard_activate_nologin_account_tv)).setText("13800000002");
        tap(card.findViewById(R.id.qycard_activate_nologin_send_code_tv));
        // Waits for the server to record the SMS before reading its code.
        waitUntil("the code", () -> server.lastSms("13800000002") != null);
        String code = server.lastSms("13800000002").replaceAll(".*为(\\d{6}).*", "$1");
        ((android.widget.TextView) card.findViewById(R.id.qycard_activate_nologin_code_et)).setText(code);
        ((android.widget.TextView) card.findViewById(R.id.qycard_activate_nologin_card_number_et)).setText("ZQ20240002");
        tap(card.findViewById(R.id.qycard_activate_nologin_card_btn));
        // the main screen's update offer may show after it
        waitUntil("the activation notice", () -> inDialog(R.id.qycard_activate_dialog_tv) != null);
        assertTrue(((android.widget.TextView) inDialog(R.id.qycard_activate_dialog_tv)).getText().toString().startsWith("激活成功"));
    }

    @Test
    public void onlyTheUsersOwnCommentOffersDeleteAndLeavesTheServer() throws Exception {
        final CommentListActivity a = open(CommentListActivity.class, new Intent()
                .putExtra("targetType", "1").putExtra("targetValue", "1001").putExtra("commentNum", "2"));
        final android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.comment_list_lv);
        // Waits for more than 2 items, so the list holds the loaded comments and not only its
        // header rows.
        waitUntil("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        int own = -1, other = -1;
        // Checks only comment beans; own and other end up as the last matching rows, and each must
        // be found, because -1 would fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof logic.bean.ZQCommentBean) {
                if ("13800000002".equals(((logic.bean.ZQCommentBean) item).commentUserAccount)) own = i; else other = i;
            }
        }
        // A long press on another user's comment must open no popup.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(other, null, list), other, 0);
        assertEquals(null, shadowOf(a.getApplication()).getLatestPopupWindow());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(own, null, list), own, 0);
        // On the user's own comment, the popup offers delete.
        tap(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_comment_rl));
        waitUntil("the deletion", () -> "评论删除成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        String left = serverPost("qryCommentList.do", "account=13800000002&targetType=1&targetValue=1001&length=20");
        // The other user's comment stays on the server; the deleted comment's text is gone.
        assertTrue(left.contains("适合睡前读。") && !left.contains("文字很美"));
    }
}
