/*
 * Drives the kernel service's message polling against the test server and checks which
 * notifications get posted and where a tap on one leads. startKernel opens the main screen, takes
 * the KernelService intent it started and builds the service by hand, and that service's first
 * poll posts the notifications. tap fires a notification's PendingIntent and follows the launcher
 * through the main screen, where each test goes on to the message's own screen. readOnServer reads
 * the server's message list to see whether a message has been marked read, which happens
 * asynchronously after the screen opens.
 */
package com.norsavik.android.sfreader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.MainActivity;
import com.norsavik.android.sfreader.activity.NotiActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.info.ZQSystemNoticeActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.net.URLEncoder;
import java.time.Duration;

import logic.dao.base.Dao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class KernelServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the notifications currently posted on the shadow NotificationManager, so tests can
     * wait for totals such as eight after the first poll and nine after the next.
     */
    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** The main screen starts the kernel service, which the system then creates; its first poll runs at once. */
    private void startKernel() {
        openMain();
        Intent started;
        // Services are drained in start order, and any the main screen started before
        // KernelService are discarded.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!KernelService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not create a service from a startService call, so the captured intent
        // is used to build one; startCommand with flags 0 and start id 1 runs onStartCommand, and
        // that is where the first poll starts.
        Robolectric.buildService(KernelService.class, started).create().startCommand(0, 1);
    }

    /** A tap on the notification of the message: the launcher forwards its screen through the main screen. */
    private ZQMainActivity tap(int msgId) throws Exception {
        // Notifications are looked up by message id, so tap(9) and tap(2) open the notifications
        // of messages 9 and 2.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(msgId);
        n.contentIntent.send();
        // The PendingIntent only queues work on the main looper, so the looper must be idled
        // before the started activity appears in the shadow application.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {   // past what main started before (the tap is the newest)
            started = shadowOf(app).getNextStartedActivity();
        } while (!started.getBooleanExtra("zq_from_noti_n", false));
        // The tapped intent still carries zq_from_noti_n, and that flag makes the launcher forward
        // to ZQMainActivity instead of taking its normal start path.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        return startNext(launcher, ZQMainActivity.class);
    }

    private boolean readOnServer(int msgId) throws Exception {
        String list = serverPost("qryMsgList.do", "account=13800000002&length=100");
        // The substring test makes sure the message is listed at all. Re-serialising the JSON
        // gives the regex one line to match, and [^}]* keeps the isRead match inside that same
        // message object. The comma after the id stops msgId 9 from matching msgId 90.
        return list.contains("\"msgId\":" + msgId + ",") && new JSONObject(list).toString().matches(
                ".*\"msgId\":" + msgId + ",[^}]*\"isRead\":\"y\".*");
    }

    /** Jobs 82 and 62: the first poll notifies the unread messages; one added later is notified on the next poll, and its tap opens its screen. */
    @Test
    public void newMessageBecomesNotificationOnNextPollAndOpensItsScreen() throws Exception {
        startKernel();
        waitUntil("the seed messages as notifications", () -> notifications() == 8);
        // Adds one more message through the server's admin endpoint; title and content are
        // URL-encoded because the form body is sent as given.
        serverPost("admin/addMsg.do", "msgType=4&title=" + URLEncoder.encode("停电通知", "UTF-8")
                + "&msgContent=" + URLEncoder.encode("明天下午停电。", "UTF-8"));
        // Advances the main looper's clock by five minutes so the service's next scheduled poll
        // runs and fetches the added message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitUntil("the new message as a notification", () -> notifications() == 9);

        // The added message gets id 9, the next one after the eight seed messages; its
        // notification leads through the main screen to the system notice screen.
        ZQSystemNoticeActivity notice = startNext(tap(9), ZQSystemNoticeActivity.class);
        assertEquals("明天下午停电。", ((TextView) notice.findViewById(R.id.zqSystemNoticeText)).getText().toString());
        waitUntil("the notice read on the server", () -> readOnServer(9));
    }

    /** A poll notifies only the unread messages newer than the last one notified, and remembers the newest. */
    @Test
    public void pollNotifiesOnlyUnreadMessagesNewerThanTheLastPoll() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("QYReader10002", Context.MODE_PRIVATE);   // the user's settings
        // Seeding the last-notified time makes the poll treat every message up to that time as
        // already notified.
        prefs.edit().putString("last_noti_msgtime", "2024-04-27 12:00:00").commit();
        // Marks one message read on the server before the poll starts, so the poll has to skip it
        // even though it is newer than the stored time.
        serverPost("readMsgByViewId.do", "msgViewId=100020007");
        startKernel();
        // The stored time moves forward only once the poll has handled its messages, so the test
        // uses that change as its sign that the poll is done.
        waitUntil("the newest unread message notified", () -> "2024-04-30 09:00:00".equals(prefs.getString("last_noti_msgtime", "")));
        assertEquals(2, notifications());   // 6 and 8; 7 is read, 1 to 5 are older
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("春日阅读季专题", shadowOf(shadowOf(nm).getNotification(6)).getContentTitle().toString());
    }

    /** Job 63: a book push's notification opens the book's info through NotiActivity, which keeps the message and closes. */
    @Test
    public void bookPushNotificationOpensBookInfo() throws Exception {
        startKernel();
        waitUntil("the seed messages as notifications", () -> notifications() == 8);
        // Message 2 is a book push; its notification reaches NotiActivity, which starts book info
        // and finishes itself at once.
        NotiActivity noti = startNext(tap(2), NotiActivity.class);
        assertTrue(noti.isFinishing());
        Intent info = shadowOf(noti).getNextStartedActivity();
        assertEquals(ZQBookInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("1001", ((ZQBookInfo) info.getSerializableExtra("zq_bookinfo")).bookId);
        assertEquals("春山行旅", ((ZQBookInfo) info.getSerializableExtra("zq_bookinfo")).name);
        assertEquals(From_tag_enum.MSGNOTICE.getValue(), info.getStringExtra("zq_frompage"));
        waitUntil("the message kept on the device", () -> {
            // Queries the message table through the content resolver for msg_id 2 and checks it
            // was saved under the logged-in account's phone number.
            try (Cursor c = app.getContentResolver().query(Uri.parse(Dao.message_table), null, "msg_id = ?", new String[]{"2"}, null)) {
                return c != null && c.moveToFirst() && "13800000002".equals(c.getString(c.getColumnIndex("phone_number")));
            }
        });
        waitUntil("the push read on the server", () -> readOnServer(2));
    }
}
