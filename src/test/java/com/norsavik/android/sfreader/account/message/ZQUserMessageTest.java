/*
 * Exercises the message centre opened from the profile tab against the test server. It checks the
 * list's content and order, read marking, deleting one message and then all of them, the screen
 * each message type opens, and the web page of a link message with its script bridge. The helpers
 * open the list and wait for an exact row count, click a row and capture the intent it starts
 * without launching it, read titles, read the server's own list, and drive the long-press delete
 * popup. startActivity launches a captured intent later as a real activity. Server changes come
 * from asynchronous requests, so the server checks are polled.
 */
package com.norsavik.android.sfreader.account.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.WebActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoMusicActivity;
import com.norsavik.android.sfreader.info.ZQSystemNoticeActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.bookstore.LookAsideDetailActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ZQUserMessageTest extends AppTestBase {

    /** The profile tab's message row opens the message center; returns its list once the server's messages are in. */
    private ListView openMessages(int count) {
        ZQMainActivity main = openTab(4);
        tap(main.findViewById(R.id.zqAccountUserMessage));
        ZQUserMessageActivity messages = startNext(main, ZQUserMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.zqUserMessageList);
        // Waiting for the exact count means callers never read a list that is only partly filled.
        waitUntil("the message list", () -> list.getCount() == count);
        return list;
    }

    /** A tap on the row at the position; returns the screen it asked for. */
    private static Intent open(ListView list, int position) {
        // A fresh row view is built from the adapter, because rows off screen have no child; the
        // position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the click work posted to the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the intent off the shadow's queue and gives null when the tap started
        // nothing, which the empty book push checks.
        return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.zqUserMessageListItemTitle)).getText().toString();
    }

    /** The user's messages as the server keeps them: msgId -> isRead, newest first. */
    private JSONArray serverMessages() throws Exception {
        // A length of 100 is above every count these tests reach, so the whole list comes back.
        return new JSONObject(serverPost("qryMsgList.do", "account=13800000002&length=100"))
                .getJSONObject("returnObject").getJSONArray("msgsViewsList");
    }

    /** A long press on the row, then the popup's row (0 delete, 1 delete all), then the dialog's OK. */
    private void delete(ListView list, int position, int popupRow) {
        // The listener is called directly with the laid-out child at that index, so the position
        // must be on screen; these tests pass only 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) pop.getContentView().findViewById(R.id.popwinList);
        rows.performItemClick(rows.getAdapter().getView(popupRow, null, rows), popupRow, popupRow);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog raised by the popup's choice is the latest one, so its OK confirms that
        // choice.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok));
    }

    /** Jobs 60 and 61: the list shows the seed's messages; opening a notice marks it read and shows its text; delete one, then all. */
    @Test
    public void messagesListOpenMarksReadAndDeleteRemovesOnServer() throws Exception {
        // Eight is the seeded message count, and the titles at 0 and 5 fix the order the rows
        // show.
        ListView list = openMessages(8);
        assertEquals("读书计划文件", title(list, 0));
        assertEquals("系统维护通知", title(list, 5));
        // This assumes server index 5 is the same message as row 5, unread before the tap.
        assertEquals("n", serverMessages().getJSONObject(5).getString("isRead"));

        // The intent is only captured here, so the read flag has to change because of the tap
        // itself, before the notice screen starts.
        Intent notice = open(list, 5);
        waitUntil("the notice to be read on the server", () -> "y".equals(serverMessages().getJSONObject(5).getString("isRead")));
        ZQSystemNoticeActivity shown = startActivity(notice);
        assertEquals("系统将于本周六凌晨2点至4点进行维护，期间暂停服务。",
                ((TextView) shown.findViewById(R.id.zqSystemNoticeText)).getText().toString());

        delete(list, 0, 0);
        // The row goes from the list at once, but the server is polled because its delete runs
        // asynchronously.
        assertEquals(7, list.getCount());
        assertEquals("有声与期刊", title(list, 0));
        waitUntil("the message deleted on the server", () -> serverMessages().length() == 7);
        assertEquals("有声与期刊", serverMessages().getJSONObject(0).getString("title"));

        // Popup row 1 is delete all, so the list and then the server must reach zero.
        delete(list, 0, 1);
        assertEquals(0, list.getCount());
        waitUntil("all deleted on the server", () -> serverMessages().length() == 0);
    }

    /** Each message opens the screen of its type; a link wins over the type; a book push without books only says so. */
    @Test
    public void messagesOpenTheirScreenByType() throws Exception {
        // A message of type 1 with no books becomes the newest row, which lifts the count to 9 and
        // shifts every seeded row down one.
        serverPost("admin/addMsg.do", "msgType=1&title=" + java.net.URLEncoder.encode("空书单", "UTF-8"));
        ListView list = openMessages(9);
        assertEquals("空书单", title(list, 0));
        // Null means the tap started no screen, so the toast is the only response.
        assertEquals(null, open(list, 0));
        assertEquals("该书已下架", ShadowToast.getTextOfLatestToast());

        Intent aside = open(list, 1);                                                    // 9: look aside
        assertEquals(LookAsideDetailActivity.class.getName(), aside.getComponent().getClassName());
        assertEquals(1L, aside.getLongExtra("file_id", 0));
        Intent audio = open(list, 2);                                                    // 8: first book
        assertEquals(ZQBookInfoMusicActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("2001", ((ZQBookInfo) audio.getSerializableExtra("zq_bookinfo")).bookId);
        assertEquals(TopicDetailActivity.class.getName(), open(list, 3).getComponent().getClassName());
        Intent video = open(list, 4);
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra("message_id"));
        Intent web = open(list, 5);                                                       // 3 with a link
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Only the path suffix is checked, because the host part carries the test server's port.
        assertTrue(web.getStringExtra("url").endsWith("/static/zqsw/special/readingfest.html"));
        Intent book = open(list, 7);                                                      // 1
        assertEquals(ZQBookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1001", ((ZQBookInfo) book.getSerializableExtra("zq_bookinfo")).bookId);
        Intent news = open(list, 8);                                                      // 0: enterprise news
        assertEquals(ZQEnterpriseInformationInfoActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("5001", news.getStringExtra("message_id"));
    }

    /** Job 64: a link message opens its page for this user, under its title; the page's zqreader bridge dials numbers only. */
    @Test
    public void linkMessageOpensWebPageWhoseBridgeDials() throws Exception {
        // With only the eight seeded messages, the link message is row 4; in the test before, the
        // added message pushed it to row 5.
        WebActivity web = startActivity(open(openMessages(8), 4));
        assertEquals("读书节活动页", ((TextView) web.findViewById(R.id.zqCommonToolbarTitle)).getText().toString());
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.web_webview);
        String url = shadowOf(view).getLastLoadedUrl();
        // The time parameter changes on each run, so only the prefix and the suffix are fixed.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/static/zqsw/special/readingfest.html?time="));
        // The suffix carries the user's nickname and account in brackets.
        assertTrue(url, url.endsWith("&sojumpparm=李华[13800000002]"));
        Object bridge = shadowOf(view).getJavascriptInterface("zqreader");
        java.lang.reflect.Method dial = bridge.getClass().getMethod("dial", String.class);
        // getMethod finds only public methods; setAccessible lets invoke reach one even when the
        // bridge class itself is not public.
        dial.setAccessible(true);
        dial.invoke(bridge, "客服热线");
        // A text that is not a number must start nothing.
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        dial.invoke(bridge, "4008001234");
        Intent call = shadowOf(web).getNextStartedActivity();
        // The bridge hands the number to the dialer as a tel URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    private <T extends android.app.Activity> T startActivity(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through creation and resume, so its views and the intent's
            // extras are ready when it is returned.
            return org.robolectric.Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be resolved fails the test without making callers declare the
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
