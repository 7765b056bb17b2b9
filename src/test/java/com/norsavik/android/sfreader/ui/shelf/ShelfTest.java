/*
 * Robolectric tests of the shelf tab: dragging one book onto another to make a folder and renaming
 * it, opening e-books and audio books, deleting several books at once, the message tip, Wi-Fi
 * transfer, the downloaded-books popup and the service-expiry notice. Most tests begin with
 * shelfWith, which posts reading records to the server, opens the main screen and waits until the
 * local bookmark database and the CellLayout both hold those books. Views are driven through tap,
 * performItemClick or synthetic MotionEvents, and results are checked on views, started intents,
 * the shelf database and later server queries. startAfresh clears a static main-activity field so
 * a test can launch the app again from the splash screen.
 */
package com.norsavik.android.sfreader.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.ZQWifiTransferActivity;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoMusicActivity;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.pelrotra.sfreader.shelf.ShelfDB;
import com.pelrotra.sfreader.shelf.ShelfManager;
import com.pelrotra.sfreader.shelf.ShelfManager.ShelfItemInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.AudioBookDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShelfTest extends AppTestBase {

    /** The user keeps the given books on the shelf (synced from the server); main opens and the shelf tab is tapped. */
    private ZQMainActivity shelfWith(String... bookIds) throws Exception {
        // Each record's chapter id is the book id followed by 01, so book 1001 gets chapter
        // 100101; bookMarkType=2 is the same type the deletion checks query.
        for (String id : bookIds) {
            serverPost("addReadBook.do", "account=13800000002&bookMarkType=2&isOnline=1&startTime=1&endTime=2&chapterName=1&chapterId="
                    + id + "01&bookId=" + id);
        }
        final ZQMainActivity main = openMain();
        // The local database is waited on first, so the sync has finished before the tab is shown.
        waitUntil("the shelf to sync", () -> new BookMarks_Dao(main).getShelfBookList().size() == bookIds.length);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        final CellLayout cells = (CellLayout) main.findViewById(R.id.cellLayout);
        // getCellCount must equal the number of books, and the view must hold at least one child
        // more than that.
        waitUntil("the books on the shelf", () -> cells.getCellCount() == bookIds.length && cells.getChildCount() > bookIds.length);
        return main;
    }

    /** The shown cell of the shelf item whose name is given. */
    private static View cell(CellLayout cells, String name) {
        // Matches on the ShelfItemInfo tag's content name rather than on shown text, so folders
        // and books are found the same way; the first match wins and a missing name fails with an
        // AssertionError.
        for (int i = 0; i < cells.getChildCount(); i++) {
            Object tag = cells.getChildAt(i).getTag();
            if (tag instanceof ShelfItemInfo && name.equals(((ShelfItemInfo) tag).contentInfo.contentName)) return cells.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

    /**
     * Sends one touch event to the layer at the centre of the target view, in the layer's
     * coordinates: each axis is the view's window position minus the layer's, plus half the view's
     * size. A layer at (0, 100) and an 80 by 120 view at (40, 300) give (80, 260). The event is
     * recycled after dispatch because obtain takes it from a pool.
     */
    private static void touch(View layer, int action, View at) {
        int[] l = new int[2], v = new int[2];
        layer.getLocationInWindow(l);
        at.getLocationInWindow(v);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, v[0] - l[0] + at.getWidth() / 2f, v[1] - l[1] + at.getHeight() / 2f, 0);
        layer.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aBookDraggedOntoAnotherMakesAFolderThatKeepsItsNameAndOrder() throws Exception {
        ZQMainActivity main = shelfWith("1001", "1002");
        CellLayout cells = (CellLayout) main.findViewById(R.id.cellLayout);
        View layer = main.findViewById(R.id.dragLayer);
        View dragged = cell(cells, "管理的常识"), onto = cell(cells, "春山行旅");
        // The down event reaches the layer before performLongClick, as in a real long press; the
        // move and up events then go to the same layer over the target.
        touch(layer, MotionEvent.ACTION_DOWN, dragged);
        dragged.performLongClick();
        touch(layer, MotionEvent.ACTION_MOVE, onto);
        // The finger rests over the target for 600 ms of looper time, so delayed work posted
        // during the hover runs before the drop.
        shadowIdle(600);
        touch(layer, MotionEvent.ACTION_UP, onto);
        waitUntil("the folder", () -> cells.getCellCount() == 1);
        ShelfItemInfo folder = ShelfManager.getInstance().getShownItemList().get(0);
        assertEquals(2, folder.itemType);
        assertEquals("新建文件夹", folder.contentInfo.contentName);
        // The folder opens on a tap; its name is edited (a blank name is refused) and kept.
        tap(cell(cells, "新建文件夹"));
        Folder fd = (Folder) main.findViewById(R.id.folder_container);
        assertTrue(fd.isFolderOpen());
        TextView name = (TextView) fd.findViewById(R.id.name);
        EditText edit = (EditText) fd.findViewById(R.id.edit_name);
        // A tap on the name shows the edit field; leaving the folder area with only spaces typed
        // keeps the default name.
        tap(name);
        edit.setText("  ");
        tap(fd.findViewById(R.id.out_of_folder));
        assertEquals("新建文件夹", name.getText().toString());
        tap(name);
        edit.setText(" 经管 ");
        // The first tap outside keeps the trimmed name, the second closes the folder, as the
        // isFolderOpen check shows.
        tap(fd.findViewById(R.id.out_of_folder));
        tap(fd.findViewById(R.id.out_of_folder));
        assertFalse(fd.isFolderOpen());
        assertEquals("经管", ((TextView) cell(cells, "经管").findViewById(R.id.zqShelfItemBookName)).getText().toString());
        // The shelf database keeps the folder, and the dragged book first in it.
        final String folderId = folder.contentInfo.contentID;
        waitUntil("the folder to be saved", () -> {
            StringBuilder b = new StringBuilder();
            for (ShelfItemInfo i : ShelfDB.getInstance().queryRecordsByUser("10002")) {
                b.append(i.contentInfo.contentName).append(i.itemPositionInContainer).append(folderId.equals(i.itemInWhichFolder)).append(';');
            }
            return b.toString().contains("经管0false") && b.toString().contains("管理的常识0true") && b.toString().contains("春山行旅1true");
        });
    }

    @Test
    public void anEBookOpensInTheReaderAndAnAudioBookInThePlayer() throws Exception {
        ZQMainActivity main = shelfWith("1001", "2001");
        tap(cell((CellLayout) main.findViewById(R.id.cellLayout), "春山行旅"));
        // The intent is taken, not launched, so only its book id is checked.
        assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra(BaseReaderActivity.EXTRA_BOOK_ID));
        // A book not among the server's recommendations (which leave out shelf books) has its click counted here.
        waitUntil("the click", () -> SESharedPerferencesUtil.getInstance(main, 10002).getClickNum("1001") == 1);
        tap(cell((CellLayout) main.findViewById(R.id.cellLayout), "城南旧事（有声版）"));
        // The player is started only after a delay, so the intent is polled before it is taken.
        waitUntil("the player", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("bookId"));
        // The detail travels as a Serializable extra, so its author field shows the audio detail
        // was loaded before the player started.
        assertEquals("林海音", ((AudioBookDetail) next.getSerializableExtra("audioDetailBook")).authorName);
    }

    @Test
    public void twoCheckedBooksAreDeletedFromTheShelfAndTheServer() throws Exception {
        ZQMainActivity main = shelfWith("1001", "1002", "1003");
        CellLayout cells = (CellLayout) main.findViewById(R.id.cellLayout);
        // Row 0 puts the shelf in edit mode, where a tap on a cell selects the book instead of
        // opening it.
        menu(main, 0);
        tap(cell(cells, "春山行旅"));
        tap(cell(cells, "职场沟通课"));
        tap(main.findViewById(R.id.func_to_delete));
        // The prompt counts the selected books: two here.
        assertEquals("确定删除选中的2本书吗？", ((TextView) inDialog(R.id.common_dialog_text)).getText().toString());
        tap(inDialog(R.id.common_dialog_ok));
        waitUntil("the server to drop both", () -> {
            String l = serverPost("qryReadBookList.do", "account=13800000002&bookMarkType=2");
            // Ids are matched with their quotes in the raw JSON text, so 1002 is not found inside
            // a longer number.
            return l.contains("\"1002\"") && !l.contains("\"1001\"") && !l.contains("\"1003\"");
        });
        waitUntil("one book left", () -> cells.getCellCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.zqShelfFunction).getVisibility());
    }

    @Test
    public void theMessageTipOpensTheLatestBookMessageAndMarksItRead() throws Exception {
        ZQMainActivity main = shelfWith("1001");
        View tip = main.findViewById(R.id.read_shelf_list);
        waitUntil("the tip", () -> tip.getVisibility() == View.VISIBLE);
        // The latest message of the book kinds (1 and 8): its first book (an audio book) opens.
        assertEquals("有声与期刊", ((TextView) tip.findViewById(R.id.bookshelf_ad_title)).getText().toString());
        tap(tip);
        // Message 7 must carry isRead y inside the same JSON object, since [^}]* cannot pass its
        // closing brace.
        waitUntil("the message to be read", () -> serverPost("qryMsgList.do", "account=13800000002&position=1")
                .matches(".*\"msgId\":7,[^}]*\"isRead\":\"y\".*"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ZQBookInfoMusicActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", ((ZQBookInfo) detail.getSerializableExtra("zq_bookinfo")).bookId);
    }

    @Test
    public void aClosedMessageTipStaysClosedUntilANewerMessage() throws Exception {
        ZQMainActivity main = shelfWith("1001");
        waitUntil("the tip", () -> main.findViewById(R.id.read_shelf_list).getVisibility() == View.VISIBLE);
        tap(main.findViewById(R.id.book_shelf_tip_delete));
        // The same user logs in again through the splash screen; the closed tip must stay hidden.
        ZQMainActivity again = startAfresh(10002, "13800000002", "654321");
        waitUntil("the messages", () -> {
            // Visibility alone cannot tell a hidden tip from one not yet loaded, so the wait looks
            // for a ShelfFragment whose shelfAdInfos holds exactly one message before GONE is
            // checked.
            for (Object f : again.getSupportFragmentManager().getFragments()) {
                if (f instanceof ShelfFragment && ((ShelfFragment) f).shelfAdInfos.size() == 1) return true;
            }
            return false;
        });
        assertEquals(View.GONE, again.findViewById(R.id.read_shelf_list).getVisibility());
        // An admin call adds a newer message of kind 1 for book 1003; the title is URL-encoded
        // because it is Chinese text in a form body.
        serverPost("admin/addMsg.do", "msgType=1&title=" + java.net.URLEncoder.encode("新书到了", "UTF-8") + "&books=1003&account=13800000002");
        View tip = startAfresh(10002, "13800000002", "654321").findViewById(R.id.read_shelf_list);
        waitUntil("the newer tip", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals("新书到了", ((TextView) tip.findViewById(R.id.bookshelf_ad_title)).getText().toString());
    }

    @Test
    public void withWifiOffTheTransferScreenSaysSoAndCloses() throws Exception {
        ZQMainActivity main = shelfWith("1001");
        ((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        menu(main, 1);
        ZQWifiTransferActivity wifi = startNext(main, ZQWifiTransferActivity.class);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WiFi未开启，请先开启WiFi", shadowOf(alert).getMessage().toString());
        // The alert's negative button finishes the transfer activity.
        tap(alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void aFileUploadedOverWifiJoinsTheShelfAndLeavesItWhenDeleted() throws Exception {
        ZQMainActivity main = shelfWith("1001");
        CellLayout cells = (CellLayout) main.findViewById(R.id.cellLayout);
        menu(main, 1);
        ZQWifiTransferActivity wifi = startNext(main, ZQWifiTransferActivity.class);
        TextView address = (TextView) wifi.findViewById(R.id.transfer_ipport);
        waitUntil("the transfer server", () -> address.getText().toString().startsWith("http://"));
        String base = "http://127.0.0.1" + address.getText().toString().replaceAll(".*(:\\d+)$", "$1");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/upload").openConnection();
        c.setDoOutput(true);
        // The body is a hand-built multipart form with boundary xyz: one part named file holding a
        // one-line text file, then the closing --xyz--.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"山居笔记.txt\"\r\n\r\n第一章 山居\r\n--xyz--\r\n").getBytes("UTF-8"));
        }
        // Redirects are not followed, so the 303 the transfer server answers after an upload is
        // seen directly.
        c.setInstanceFollowRedirects(false);
        assertEquals(303, c.getResponseCode());
        // The result label must report one file sent and none failed, and the bookmark database
        // must now hold two books.
        waitUntil("the upload to be reported and saved", () -> "共传输1个文件，失败0个".equals(((TextView) wifi.findViewById(R.id.transfer_res)).getText().toString())
                && new BookMarks_Dao(main).getShelfBookList().size() == 2);
        // A cancelled result for the transfer screen is handed to main by hand, after which the
        // shelf shows the uploaded file as a second cell.
        shadowOf(main).receiveResult(new Intent(main, ZQWifiTransferActivity.class), android.app.Activity.RESULT_CANCELED, null);
        waitUntil("the file on the shelf", () -> cells.getCellCount() == 2);
        // The uploaded text file has no author, so its shelf item carries the default author name.
        assertEquals("佚名", ((ShelfItemInfo) cell(cells, "山居笔记.txt").getTag()).contentInfo.authorName);

        // The transfer server's delete endpoint takes the file name; afterwards the book leaves
        // both the shelf view and the bookmark database.
        new URL(base + "/delete?name=" + java.net.URLEncoder.encode("山居笔记.txt", "UTF-8")).openStream().close();
        waitUntil("the file to leave the shelf", () -> cells.getCellCount() == 1 && new BookMarks_Dao(main).getShelfBookList().size() == 1);
    }

    @Test
    public void theMenuListsDownloadedBooksWhichOpenInTheReaderAndCanBeDeleted() throws Exception {
        // A download size is stored for 1002 before the shelf opens, and the popup then lists that
        // book alone.
        SESharedPerferencesUtil.getInstance(RuntimeEnvironment.getApplication(), 10002).setDownLoadSize("1002", "1.2M");
        ZQMainActivity main = shelfWith("1001", "1002");
        CellLayout cells = (CellLayout) main.findViewById(R.id.cellLayout);
        menu(main, 2);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof BookDownloadPOP);
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.read_shelf_grid);
        // The grid is laid out by hand at 600 by 600 so getChildAt returns a view for its first
        // item.
        grid.layout(0, 0, 600, 600);
        assertEquals(1, grid.getCount());
        assertEquals("管理的常识", ((TextView) grid.getChildAt(0).findViewById(R.id.zqShelfItemBookName)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals("1002", reader.getStringExtra(BaseReaderActivity.EXTRA_BOOK_ID));
        // The edit button switches the grid to selection, so the next item click selects the book
        // instead of opening it.
        tap(pop.getContentView().findViewById(R.id.edit_tv));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tap(pop.getContentView().findViewById(R.id.delete_bt));
        assertEquals("确定删除《管理的常识》吗？", ((TextView) inDialog(R.id.common_dialog_text)).getText().toString());
        tap(inDialog(R.id.common_dialog_ok));
        // The grid empties as soon as OK is tapped, while the shelf and the server are polled
        // afterwards.
        assertEquals(0, grid.getCount());
        waitUntil("the book to leave the shelf and the server", () -> cells.getCellCount() == 1
                && !serverPost("qryReadBookList.do", "account=13800000002&bookMarkType=2").contains("\"1002\""));
    }

    @Test
    public void aServiceEndingSoonIsNoticedOnceADayAndTheAddCellOpensTheBookstore() throws Exception {
        // A new reader's e-card of 3 days (the server sends the code and the password by SMS).
        serverPost("getEcardCode.do", "phone=13900000009");
        // (?s) lets the dot span line breaks, and the lazy prefix makes the first run of six
        // digits in the SMS text the check code.
        String code = serverPost("admin/sms.do", "account=13900000009").replaceAll("(?s).*?(\\d{6}).*", "$1");
        serverPost("activateEcard.do", "id=13900000009&checkCode=" + code + "&cardNumber=ZQ20240003");
        // The second SMS is searched for the six digits after 初始密码为, the initial password sent on
        // activation.
        String pwd = serverPost("admin/sms.do", "account=13900000009").replaceAll("(?s).*初始密码为(\\d{6}).*", "$1");
        // The expected expiry is three days ahead: now plus 3 × 86 400 000 = 259 200 000 ms,
        // formatted as year-month-day as in the notice.
        String until = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 3 * 86400000L));
        // Both launches fall on the same day: the first must show the expiry notice, the second
        // must not.
        for (int day = 0; day < 2; day++) {
            ZQMainActivity main = startAfresh(10004, "13900000009", pwd);
            View notice = main.findViewById(R.id.read_shelf_service_llay);
            if (day == 0) {
                waitUntil("the notice", () -> notice.getVisibility() == View.VISIBLE);
                assertEquals("您的阅读权限将于" + until + "到期,请",
                        ((TextView) notice.findViewById(R.id.service_overdue_dialog_content)).getText().toString());
                tap(notice.findViewById(R.id.service_overdue_dialog_cancel));
                assertEquals(View.GONE, notice.getVisibility());
            } else {
                // The same day the shelf does not ask again.
                waitUntil("the message tip", () -> main.findViewById(R.id.read_shelf_list).getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, notice.getVisibility());
                tap(main.findViewById(R.id.add));
                // Tapping the add cell switches the main pager to page 2.
                assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            }
        }
    }

    /** The app started afresh (a new process has no main screen yet) by the saved user; its shelf tab shown. */
    private ZQMainActivity startAfresh(long userId, String account, String password) throws Exception {
        // The static mMainActivity of ZQUtils is nulled by reflection so the relaunch does not
        // reuse the earlier main screen.
        java.lang.reflect.Field f = ZQUtils.class.getDeclaredField("mMainActivity");
        f.setAccessible(true);
        f.set(null, null);
        savedUser(userId, account, password);
        android.app.Activity splash = launch(new Intent());
        // The main screen is started by the splash, so the test waits until the splash is
        // finishing before taking its next started activity.
        waitUntil("splash to finish", () -> splash.isFinishing());
        ZQMainActivity main = startNext(splash, ZQMainActivity.class);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        return main;
    }

    /** Opens the shelf menu and taps its row at the given position (0 edit, 1 Wi-Fi transfer, 2 downloaded books). */
    private static void menu(ZQMainActivity main, int row) {
        tap(main.findViewById(R.id.zqShelfFunction));
        // The popup is reached through ZQShelfPopWindow's static mWindow field, and the row is
        // clicked with a null view and both position and id equal to row.
        ListView list = (ListView) ZQShelfPopWindow.mWindow.getContentView().findViewById(R.id.popwinList);
        list.performItemClick(null, row, row);
        // Idling runs whatever the item click posted before the caller checks its effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void shadowIdle(long ms) {
        // Advances the main looper's clock by ms, running each delayed message that falls due in
        // that span.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
