/*
 * A single Robolectric test that downloads a seed book from its detail screen and then checks the
 * saved file, the recorded size, the finished notification and the absence of a DRM ticket. It
 * then adds an online-only bookmark and an audio-book bookmark with one chapter file on disk. Next
 * it opens My Downloads from the account tab and checks that the grid lists only the downloaded
 * book and the audio book. Finally it checks that tapping each one starts the reader and the
 * player respectively.
 */
package com.norsavik.android.sfreader.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logic.dao.external.BookMarks_Dao;
import logic.dao.external.Drm_Dao;
import logic.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyDownloadsTest extends AppTestBase {

    @Test
    public void aBookDownloadedFromItsDetailIsListedInMyDownloadsAndOpens() throws Exception {
        final ZQBookInfoActivity info = openBook("1001", "春山行旅", 1, ZQBookInfoActivity.class);
        final TextView download = (TextView) info.findViewById(R.id.zqBookInfoActionDownload);
        // The download button is only exercised once the catalogue has loaded, which the click
        // listener on the catalogue layout signals.
        waitUntil("catalog", () -> info.findViewById(R.id.zqBookInfoCatalogLayout).hasOnClickListeners());
        download.performClick();
        waitUntil("download confirm", () -> inDialog(R.id.common_dialog_ok) != null);
        inDialog(R.id.common_dialog_ok).performClick();
        // The finished download changes the button text, and a second click then only raises a
        // toast.
        waitUntil("download to finish", () -> download.getText().toString().equals("已下载"));
        download.performClick();
        assertEquals("该书已下载", ShadowToast.getTextOfLatestToast());
        File ceb = new File(FileUtil.DownloadBookPath(info) + "1001.ceb");
        // The recorded size is the file's length stored as a string under user 10002.
        assertEquals(String.valueOf(ceb.length()), SESharedPerferencesUtil.getInstance(info, 10002).getDownLoadSize("1001"));
        assertTrue(ceb.length() > 0);
        assertNull(new Drm_Dao(info).getDrmTicket("1001")); // the licence server refused the ticket
        // The notification's RemoteViews are inflated with apply so that their text and progress
        // can be read.
        View note = shadowOf(info.getSystemService(NotificationManager.class)).getNotification(0).contentView.apply(info, null);
        assertEquals("下载完成", ((TextView) note.findViewById(R.id.content_view_text1)).getText().toString());
        assertEquals(100, ((ProgressBar) note.findViewById(R.id.content_view_progress)).getProgress());
        // on the shelf too: a book read online only, and an audio book with a chapter downloaded earlier
        BookMarks_Dao marks = new BookMarks_Dao(info);
        marks.saveOnlineBook(BookMarks_Dao.NewNetSystemBookmark("1002", 2, "1", "管理的常识", "陈立言", ""));
        marks.saveOnlineBook(BookMarks_Dao.NewNetSystemBookmark("2001", 2, "2", "城南旧事（有声版）", "林海音", ""));
        File chapters = new File(AudioBookDownLoadService.getAudioBookPath(info, "2001"));
        chapters.mkdirs();
        // An empty chapter file in the audio book's folder is enough to list the audio book, while
        // book 1002 has no file and stays off the grid.
        new FileOutputStream(new File(chapters, "200101.mp3")).close();
        info.finish();

        ZQMainActivity main = ZQUtils.getMainActivity();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        tap(main.findViewById(R.id.zqAccountUserDownload));
        final ZQBookDownloadActivity downloads = startNext(main, ZQBookDownloadActivity.class);
        final GridView grid = (GridView) downloads.findViewById(R.id.read_shelf_grid);
        // Two of the three shelf books: the online-only book is left out.
        waitUntil("the downloads", () -> grid.getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.zqShelfItemBookName)).getText().toString());
        }
        // The audio book is listed before the downloaded text book.
        assertEquals(Arrays.asList("城南旧事（有声版）", "春山行旅"), names);

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent read = shadowOf(downloads).getNextStartedActivity();
        assertEquals("1001", read.getStringExtra(BaseReaderActivity.EXTRA_BOOK_ID));
        // The reader receives the book id and type "1" as string extras.
        assertEquals("1", read.getStringExtra(BaseReaderActivity.EXTRA_BOOK_TYPE));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The player starts asynchronously; peek leaves the intent in place so that the next line
        // can read it.
        waitUntil("the player", () -> shadowOf(downloads).peekNextStartedActivity() != null);
        assertEquals(PlayerActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
    }
}
