/*
 * Robolectric tests for the communication tab and the IM screens. They cover the IM login and its
 * retry, session and contact lists, system messages, kick-out, team creation through the contact
 * picker, the paged organisation directory, and sharing a seed book by search, friend list or
 * recent contact. The static helpers find the first ListView under a view and flatten each adapter
 * row into its texts joined by spaces, so assertions compare rows as plain strings. imTab and page
 * reach into the main pager's fourth fragment and then its inner pager. Messages are injected and
 * read back through NimCloud, and most steps poll with waitUntil because login, lists and sends
 * complete asynchronously.
 */
package com.norsavik.android.sfreader.ui.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.contact_selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.contact_selector.activity.NimContactSearchResultActivity;
import com.netease.nim.uikit.session.activity.MessageActivity;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamListActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimUserProfileActivity;
import com.norsavik.android.sfreader.nim.utils.ZQNimPreferences;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.search.NimSearchResultActivity;
import com.norsavik.android.sfreader.ui.MainFragmentAdapter;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The communication tab and the IM screens, with the IM cloud stand-in seeded from stubs/nim-seed.json. */
public class NimTest extends AppTestBase {

    /**
     * Depth-first search in pre-order that returns null when no ListView exists under root; rows
     * dereferences the result without a check.
     */
    static ListView list(View root) {   // the first under root
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = list(((ViewGroup) root).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Each row of the list under root (as its adapter makes it), its texts joined by spaces. */
    static List<String> rows(View root) {
        ListView l = list(root);
        // Rows are built by the adapter with a null convertView, so rows outside the screen are
        // included too.
        ListAdapter a = l.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // ListView's header and footer wrapper reports these positions as
            // ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which is negative.
            if (a.getItemViewType(i) < 0) continue;   // header or footer
            StringBuilder sb = new StringBuilder();
            texts(a.getView(i, null, l), sb);
            // trim drops the trailing space, so a row with the texts "A" and "B" becomes "A B".
            out.add(sb.toString().trim());
        }
        return out;
    }

    private static void texts(View v, StringBuilder sb) {
        // Any TextView subclass, such as a Button or EditText, also adds its text, and an empty
        // one still adds its space.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The IM tab opened from the start, once the IM login is done; pages 0 messages, 1 contacts. */
    private NimFragment imTab(ZQMainActivity main) {
        // Login completes asynchronously and is done once the cloud reports the expected current
        // account.
        waitUntil("IM login", () -> "zq10002".equals(NimCloud.currentAccount()));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        return (NimFragment) ((MainFragmentAdapter) pager.getAdapter()).getItem(3);
    }

    private static View page(NimFragment nim, int i) {
        Fragment f = ((NimFragmentAdapter) ((ViewPager) nim.getView().findViewById(R.id.nim_viewpager)).getAdapter()).getItem(i);
        // This is null until the fragment has created its view, which is why callers first wait
        // for page to be non-null.
        return f.getView();
    }

    // the IM login with the account the app's login returns; a notification opens its session
    @Test
    public void imLoginWithAppAccountAndNotificationOpensTheSession() {
        ZQMainActivity main = openMain();
        waitUntil("IM login", () -> "zq10002".equals(NimCloud.currentAccount()));
        assertEquals("zq10002", ZQNimUtils.getAccount());
        // The login also stores the account and token that the app's own login returned.
        assertEquals("nimtoken10002", ZQNimPreferences.getUserToken());
        NimCloud.deliverText("zq10003", "zq10002", SessionTypeEnum.P2P, "下午三点开会");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent is read from the PendingIntent and launched directly instead of sending
        // it.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        // launch returns the activity that the intent ends up showing, here the main screen.
        ZQMainActivity again = (ZQMainActivity) launch(tapped);   // the app runs: the launcher goes straight to main
        MessageActivity chat = startNext(again, MessageActivity.class);
        assertEquals("zq10003", chat.getIntent().getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        assertNotNull(findText(chat.getWindow().getDecorView(), "下午三点开会"));
    }

    @Test
    public void refusedImLoginIsRetriedAfterFiveSeconds() {
        // Registering the account with a different token makes the app's login attempt fail.
        NimCloud.addUser("zq10002", "revoked", null, null);   // the IM cloud holds another token for now
        openMain();
        // Three seconds is under the five-second retry, so no login can have happened yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(NimCloud.currentAccount());
        // With the token restored, the scheduled retry succeeds.
        NimCloud.addUser("zq10002", "nimtoken10002", null, null);
        waitUntil("IM login retried", () -> "zq10002".equals(NimCloud.currentAccount()));
    }

    // the communication tab
    @Test
    public void imTabShowsSeedSessionsAndContactsAndKickOutClearsToken() {
        NimFragment nim = imTab(openTab(3));
        // The seed holds three sessions, and the wait also covers the page not existing yet.
        waitUntil("sessions", () -> page(nim, 0) != null && rows(page(nim, 0)).size() == 3);
        List<String> sessions = rows(page(nim, 0));
        assertTrue(sessions.get(0).startsWith("王芳 你好，市场部的分享材料发你了"));
        assertTrue(sessions.get(1).startsWith("群聊 王芳：四月读书打卡请大家按时提交"));
        assertTrue(sessions.get(2).startsWith("张明 来，我带《春山行旅》"));
        NimCloud.deliverText("zq10001", "zq10002", SessionTypeEnum.P2P, "明天见");
        // A new message moves its session to the top and adds an unread count of (1) at the end of
        // the row.
        waitUntil("received", () -> rows(page(nim, 0)).get(0).startsWith("张明 明天见") && rows(page(nim, 0)).get(0).endsWith("(1)"));
        waitUntil("contacts", () -> page(nim, 1) != null);
        List<String> contacts = rows(page(nim, 1));
        // The first contact row is the system-message entry, showing an unread count of 1.
        assertEquals("系统消息 1", contacts.get(0));
        assertEquals(5, contacts.size());
        assertTrue(contacts.contains("张明") && contacts.contains("王芳"));
        list(page(nim, 1)).performItemClick(null, 0, 0);
        com.norsavik.android.sfreader.nim.activity.ZQNimSystemMessageActivity sys = startNext(nim.getActivity(),
                com.norsavik.android.sfreader.nim.activity.ZQNimSystemMessageActivity.class);
        assertTrue(rows(sys.getWindow().getDecorView()).get(0).startsWith("王芳请求添加你为好友"));
        // Opening the system messages clears their unread count on the contacts page.
        assertEquals("系统消息", rows(page(nim, 1)).get(0));   // seen: the count is gone
        waitUntil("create-team button", () -> nim.getView().findViewById(R.id.zqNimAdvancedFn).getVisibility() == View.VISIBLE);

        NimCloud.kickOut();
        // Idling lets the kick-out callback run before the stored values are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After a kick-out the token and account are empty strings, not null.
        assertEquals("", ZQNimPreferences.getUserToken());
        assertEquals("", ZQNimUtils.getAccount());
    }

    private void waitRows(String what, View root, int n) {
        // The adapter check comes first because rows would fail on a list with no adapter yet.
        waitUntil(what, () -> list(root).getAdapter() != null && rows(root).size() == n);
    }

    /** The Enter key in the search field under root (the search views act on a key event). */
    private static void search(View root, String word) {
        EditText et = (EditText) root.findViewById(R.id.search_et);
        et.setText(word);
        // onKeyDown is called directly because dispatching the key would not reach the handler the
        // same way.
        et.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static IMMessage last(String account, String other) {
        List<IMMessage> l = NimCloud.messages(account, other, SessionTypeEnum.P2P);
        // Returns the newest message of the P2P conversation as seen from account, or null when it
        // has none.
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The contact picker that the IM tab's create-team button opens (shown: the enterprise's team configure is "true"). */
    private ContactSelectActivity teamPicker(ZQMainActivity main) {
        NimFragment nim = imTab(main);
        View create = nim.getView().findViewById(R.id.zqNimAdvancedFn);
        // The button only appears once the enterprise's team setting has loaded.
        waitUntil("create-team button", () -> create.getVisibility() == View.VISIBLE);
        tap(create);
        return startNext(main, ContactSelectActivity.class);
    }

    /** The members of the team whose session the creation opened. */
    private List<String> createdTeam(Activity from) {
        MessageActivity chat = startNext(from, MessageActivity.class);
        assertEquals("Team", chat.getIntent().getStringExtra(MessageActivity.EXTRA_TYPE));
        // The created team's id arrives as EXTRA_ACCOUNT, and its members are read from the cloud.
        return NimCloud.members(chat.getIntent().getStringExtra(MessageActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void teamCreatedFromTwoContactsHoldsBoth() {
        ZQMainActivity main = openTab(3);
        ContactSelectActivity pick = teamPicker(main);
        ListView l = list(pick.getWindow().getDecorView());
        assertEquals(2, l.getCount());                       // the seed friends 张明 and 王芳
        l.performItemClick(null, 0, 0);
        l.performItemClick(null, 1, 1);
        // The confirm button's label carries the number of contacts picked.
        tap(findText(pick.getWindow().getDecorView(), "确定 (2)"));
        // Robolectric does not pass activity results between activities by itself, so the picker's
        // result is delivered to main by hand.
        shadowOf(main).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        List<String> members = createdTeam(main);
        // The team holds the creator plus the two picked contacts.
        assertTrue(members.size() == 3 && members.containsAll(java.util.Arrays.asList("zq10001", "zq10002", "zq10003")));
        ZQNimTeamListActivity.start(main, ZQNimTeamListActivity.TYPE_ADVANCED_TEAM);
        ZQNimTeamListActivity teams = startNext(main, ZQNimTeamListActivity.class);
        // The team name joins the members' names with "、" and ends with the member count.
        assertTrue(rows(teams.getWindow().getDecorView()).contains("李华、张明、王芳 3人"));
    }

    // the organisation directory
    @Test
    public void directoryListsDepartmentMembersAndLoadsTheSecondPage() {
        ZQMainActivity main = openTab(3);
        NimFragment nim = imTab(main);
        waitUntil("contacts", () -> page(nim, 1) != null);
        // Position 1 of the contacts page is the member directory entry.
        list(page(nim, 1)).performItemClick(null, 1, 1);     // 成员
        ZQNimGroupActivity dir = startNext(main, ZQNimGroupActivity.class);
        View root = dir.findViewById(R.id.zqNimListView);
        waitRows("top level", root, 22);
        assertEquals("知趣示范企业", rows(root).get(0));        // the enterprise, then everyone (page 1 of 2)
        ((ListView) root).performItemClick(null, 0, 0);
        // Tapping the enterprise row switches the list to four rows, with a department at index 1.
        waitUntil("departments", () -> rows(root).size() == 4 && rows(root).get(1).equals("研发部"));
        ((ListView) root).performItemClick(null, 1, 1);
        waitRows("研发部 page 1", root, 20);
        assertEquals("李华", rows(root).get(0));
        ListView l = (ListView) root;
        // The footer is the adapter's last item; a fresh copy is built and its first child, the
        // load-more control, is tapped.
        tap(((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0));   // the footer
        // Page 2 brings the department from 20 rows to 23.
        waitUntil("研发部 page 2", () -> rows(root).size() == 23);
        assertEquals("研发同事22", rows(root).get(22));
        ((ListView) root).performItemClick(null, 22, 22);
        ZQNimUserProfileActivity profile = startNext(dir, ZQNimUserProfileActivity.class);
        assertNotNull(findText(profile.getWindow().getDecorView(), "账号：zqs22"));
        tap(findText(profile.getWindow().getDecorView(), "发消息"));
        MessageActivity chat = startNext(profile, MessageActivity.class);
        assertEquals("zqs22", chat.getIntent().getStringExtra(MessageActivity.EXTRA_ACCOUNT));
    }

    /** The detail of seed book 1001 shared through its share sheet with the given words: the share screen. */
    private NimShareActivity shareBook(String words) {
        ZQBookInfoActivity info = openBook("1001", "春山行旅", 1, ZQBookInfoActivity.class);
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) info.findViewById(R.id.zqCommonToolbar);
        waitUntil("share item", () -> bar.getMenu().findItem(R.id.menu_share).isVisible());
        // The share action is performed through the menu, so it does not depend on the toolbar's
        // views being laid out.
        bar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.sharePopInput)).setText(words);
        tap(pop.findViewById(R.id.pop_nim_share_btn));
        // Sharing needs the IM login, so the share screen is only expected after it.
        waitUntil("IM login", () -> "zq10002".equals(NimCloud.currentAccount()));
        return startNext(info, NimShareActivity.class);
    }

    // colleague search; a tap sends the shared item
    @Test
    public void searchFindsColleagueByNameAndSendsTheBookNobodyForUnknownName() {
        NimShareActivity share = shareBook("");
        search(share.getWindow().getDecorView(), "");            // an empty word searches nothing
        // An empty search word starts no activity.
        assertNull(shadowOf(share).peekNextStartedActivity());
        search(share.getWindow().getDecorView(), "赵无名");
        NimSearchResultActivity none = startNext(share, NimSearchResultActivity.class);
        waitUntil("empty result", () -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        search(share.getWindow().getDecorView(), "王芳");
        NimSearchResultActivity found = startNext(share, NimSearchResultActivity.class);
        View root = found.findViewById(R.id.refresh_view);
        waitRows("result", root, 1);
        assertEquals("王芳 知趣示范企业/市场部 发送", rows(root).get(0));
        ListView l = (ListView) root;
        // Clicking the adapter-built row sends the shared book to that colleague.
        l.getAdapter().getView(0, null, l).performClick();
        // The sent message is read from the receiver's side of the conversation.
        IMMessage sent = last("zq10003", "zq10002");
        assertEquals(MsgTypeEnum.custom, sent.getMsgType());
        // The book travels as a custom message whose attachment JSON carries the book id.
        assertTrue(sent.getAttachment().toJson(false).contains("\"book_id\":\"1001\""));
    }

    // a friend picked from the friend list gets the shared item
    @Test
    public void friendPickedFromFriendListGetsTheSharedBook() {
        NimShareActivity share = shareBook("");
        list(share.getWindow().getDecorView()).performItemClick(null, 0, 0);   // 从好友列表选择
        NimSelectFriendActivity pick = startNext(share, NimSelectFriendActivity.class);
        View root = pick.findViewById(R.id.contact_list_view);
        waitUntil("friends", () -> list(root).getAdapter() != null && rows(root).contains("王芳"));
        assertNotNull(findText(pick.getWindow().getDecorView(), "共有好友2名"));
        assertTrue(pick.findViewById(R.id.liv_index).isShown());                // the letter index is on screen
        // The position comes from the row strings; this list has no header before its rows.
        list(root).performItemClick(null, rows(root).indexOf("张明"), 0);
        MessageActivity chat = startNext(pick, MessageActivity.class);
        assertEquals("zq10001", chat.getIntent().getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        assertTrue(last("zq10001", "zq10002").getAttachment().toJson(false).contains("\"book_id\":\"1001\""));
    }

    // colleagues found by the member picker's search make the team
    @Test
    public void pickerSearchAddsColleaguesToTheNewTeam() {
        ZQMainActivity main = openTab(3);
        ContactSelectActivity pick = teamPicker(main);
        search(pick.getWindow().getDecorView(), "研发同事2");
        NimContactSearchResultActivity found = startNext(pick, NimContactSearchResultActivity.class);
        View root = found.findViewById(R.id.refresh_view);
        waitRows("result", root, 4);                         // 研发同事2, 20, 21, 22
        ListView l = (ListView) root;
        for (int i = 0; i < 2; i++) {
            // Only the first two of the four results are selected.
            l.getAdapter().getView(i, null, l).findViewById(R.id.user_item).performClick();
        }
        Button ok = (Button) found.findViewById(R.id.btnSelect);
        assertTrue(ok.isEnabled());
        tap(ok);
        List<String> members = createdTeam(found);
        // The exact order is the creator first, then the picked colleagues in the order they were
        // tapped.
        assertEquals(java.util.Arrays.asList("zq10002", "zqs2", "zqs20"), members);
    }

    // the share sheet of a book page sends the book and the words to a recent contact
    @Test
    public void shareSheetSendsBookAndWordsToRecentContact() {
        NimShareActivity share = shareBook("值得一读");
        assertNotNull(findText(share.getWindow().getDecorView(), "分享《春山行旅》给："));
        List<String> recent = rows(share.getWindow().getDecorView());
        assertEquals("王芳 最近联系人", recent.get(0));
        // Adapter position 1 is the first recent contact, because position 0 is the
        // pick-from-friends header that rows skips.
        list(share.getWindow().getDecorView()).performItemClick(null, 1, 1);
        MessageActivity chat = startNext(share, MessageActivity.class);
        assertEquals("zq10003", chat.getIntent().getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        List<IMMessage> got = NimCloud.messages("zq10003", "zq10002", SessionTypeEnum.P2P);
        // The book is the second-to-last message and the shared words are the last.
        assertTrue(got.get(got.size() - 2).getAttachment().toJson(false).contains("\"book_id\":\"1001\""));
        assertNotNull(findText(chat.getWindow().getDecorView(), "值得一读"));   // the words follow as text
    }
}
