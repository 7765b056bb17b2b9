package com.norsavik.android.sfreader.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.pelrotra.sfreader.shelf.ShelfDB;
import com.pelrotra.sfreader.shelf.ShelfManager;
import com.pelrotra.sfreader.shelf.ShelfManager.ShelfItemInfo;

import java.util.List;

import logic.dao.external.BookMarks_Dao;

import org.junit.Test;

public class ShelfTest extends AppTestBase {

    /** The user keeps the given books on the shelf (synced from the server); main opens and the shelf tab is tapped. */
    private ZQMainActivity shelfWith(String... bookIds) throws Exception {
        for (String id : bookIds) {
            serverPost("addReadBook.do", "account=13800000002&bookMarkType=2&isOnline=1&startTime=1&endTime=2&chapterName=1&chapterId="
                    + id + "01&bookId=" + id);
        }
        final ZQMainActivity main = openMain();
        waitUntil("the shelf to sync", () -> new BookMarks_Dao(main).getShelfBookList().size() == bookIds.length);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        final CellLayout cells = (CellLayout) main.findViewById(R.id.cellLayout);
        waitUntil("the books on the shelf", () -> cells.getCellCount() == bookIds.length && cells.getChildCount() > bookIds.length);
        return main;
    }

    /** The shown cell of the shelf item whose name is given. */
    private static View cell(CellLayout cells, String name) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            Object tag = cells.getChildAt(i).getTag();
            if (tag instanceof ShelfItemInfo && name.equals(((ShelfItemInfo) tag).contentInfo.contentName)) return cells.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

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
        touch(layer, MotionEvent.ACTION_DOWN, dragged);
        dragged.performLongClick();
        touch(layer, MotionEvent.ACTION_MOVE, onto);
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
        tap(name);
        edit.setText("  ");
        tap(fd.findViewById(R.id.out_of_folder));
        assertEquals("新建文件夹", name.getText().toString());
        tap(name);
        edit.setText(" 经管 ");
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

    private void shadowIdle(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
