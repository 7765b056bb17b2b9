/*
 * Drives HTTP actions directly against the replacement server after openMain() has logged in the
 * seed user 13800000002, and checks the object each action hands its listener. Each action is
 * built around an Answer listener and handed to ZQThreadDispatcher, as a screen would do. Answer
 * records the callback and releases a latch, so the test thread blocks in get() until a worker
 * thread answers or ten seconds pass. Some checks depend on order: the content flag is read before
 * and after its update, and the guidance subscription is read after it is written. Two checks skip
 * the server and feed an error body straight to doResponseXml.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.CloudReadColumn;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The actions that no screen calls, run by the app's dispatcher as a screen would, after the app's start. */
public class UncalledActionsTest extends AppTestBase {

    /** What an action handed its listener: the OK object, or "ERROR <code>". */
    private static class Answer implements ActionListener {
        /**
         * A count of one, so whichever of the three callbacks comes first releases get(); a later
         * callback would overwrite value without waking anyone.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object value;

        public void OK(Object obj) {
            value = obj;
            done.countDown();
        }

        public void ERROR(int resultCode, String message) {
            // Only the code is kept, so assertions compare against strings such as "ERROR 1001";
            // the message is dropped.
            value = "ERROR " + resultCode;
            done.countDown();
        }

        public void HTTPERROR(int statusCode) {
            value = "HTTPERROR " + statusCode;
            done.countDown();
        }

        Object get() throws InterruptedException {
            // Fails the test rather than returning null when no callback came within ten seconds,
            // so a null result means the action really called OK with null.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return value;
        }
    }

    private ZQMainActivity main;

    /**
     * Builds the action with a fresh Answer as its listener and dispatches it as a Runnable on the
     * app's worker pool; the result is whatever the callback stored.
     */
    private Object run(java.util.function.Function<ActionListener, Runnable> action) throws InterruptedException {
        Answer a = new Answer();
        ZQThreadDispatcher.dispatch(action.apply(a));
        return a.get();
    }

    @Test
    public void contentAndFeedbackActionsAnswerFromTheUsersState() throws Exception {
        main = openMain();
        assertEquals("1", run(l -> new QryHaveNewContentAction(main, "13800000002", l)));
        // Must run between the two queries: the seed first reports new content as "1", and after
        // this update the same query answers "0".
        run(l -> new UpdContentTimeAction(main, "13800000002", l));
        assertEquals("0", run(l -> new QryHaveNewContentAction(main, "13800000002", l)));
        assertEquals("FeedbackAction", run(l -> new FeedBackAction(main, "13800000002", "字太小", l)));
        // A message made only of a space comes back through ERROR with code 1001 instead of OK.
        assertEquals("ERROR 1001", run(l -> new FeedBackAction(main, "13800000002", " ", l)));
    }

    @Test
    public void guidanceSubscriptionIsKept() throws Exception {
        main = openMain();
        String blocks = (String) run(l -> new GuidanceQueryColumnListAction(main, 0, 10, l));
        // Expects at least two comma-separated id-name pairs; for "5-Name,7-Other" the first id
        // taken on the next line is "5".
        assertTrue(blocks, blocks.matches("\\d+-[^,]+(,\\d+-[^,]+)+"));
        String first = blocks.split(",")[0].split("-")[0];
        run(l -> new GuidanceSubscribeAction(main, first, l));
        // The subscription query answers with the id just subscribed, as a string.
        assertEquals(first, run(l -> new GuidanceQuerySubscribeAction(main, l)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void columnListsComeFromTheSeed() throws Exception {
        main = openMain();
        List<ZQBookInfo> books = (List<ZQBookInfo>) run(l -> new QryBooksByColumnIdAction(main, "13800000002", 101, 1, 10,
                From_tag_enum.BOOKCITY, l));
        assertEquals(2, books.size());
        assertEquals("春山行旅", books.get(0).name);
        assertEquals(5, ((List<?>) run(l -> new QryBooksListAction(main, "13800000002", 1, From_tag_enum.BOOKCITY, l))).size());
        // the server's error reply carries no list, and is no empty list
        String failure = "{\"resultCode\":9999,\"returnObject\":\"服务器异常\"}";
        Answer byColumn = new Answer();
        // doResponseXml runs on the test thread with the failure body, so no request is made; a
        // body with resultCode 9999 and no list is reported as ERROR -1.
        new QryBooksByColumnIdAction(main, "13800000002", 101, 1, 10, From_tag_enum.BOOKCITY, byColumn).doResponseXml(failure);
        assertEquals("ERROR -1", byColumn.get());
        Answer columns = new Answer();
        new QryBooksListAction(main, "13800000002", 1, From_tag_enum.BOOKCITY, columns).doResponseXml(failure);
        assertEquals("ERROR -1", columns.get());
        assertEquals(3, ((List<?>) run(l -> new QryAllMemberColumnAction(main, "13800000002", l))).size());
        CloudReadColumn cloud = (CloudReadColumn) run(l -> new QryCloudReadListByColumnIdAction(main, "13800000002", "201", 1, 10, l));
        assertEquals("2024年度读书计划", cloud.files.get(0).title);
        assertEquals(1, cloud.totalNum);
        assertTrue(((List<?>) run(l -> new ZQQueryEnterpriseCityNewsListByColumnIdAction(main, "13800000002", "1", "10", "201",
                From_tag_enum.BOOKCITY, l))).size() > 0);
        // Page 9 lies past the seeded news; the action then calls OK with null, since ERROR or
        // HTTPERROR would have stored a string.
        assertNull(run(l -> new ZQQueryEnterpriseCityNewsListByColumnIdAction(main, "13800000002", "9", "10", "201",
                From_tag_enum.BOOKCITY, l)));
    }
}
