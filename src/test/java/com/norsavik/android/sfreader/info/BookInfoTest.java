/*
 * Checks the book detail screens for the seeded text book, periodical and audio book against the
 * test server. Each test opens a detail, waits for its asynchronous load, then clicks actions. It
 * then inspects the intents that were started, the shelf stored through BookMarks_Dao, and the
 * download state on disk and in per-user preferences.
 */
package com.norsavik.android.sfreader.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.ui.nim.NimShareActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.quavivex.android.sfreader.ui.MagazineReaderActivity;

import java.io.File;

import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.BookInfoBean;
import logic.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BookInfoTest extends AppTestBase {

    /** The detail of book 1001, loaded down to its catalog (read, shelf and download need it). */
    private ZQBookInfoActivity openSpringBook() {
        final ZQBookInfoActivity info = openBook("1001", "春山行旅", 1, ZQBookInfoActivity.class);
        waitUntil("catalog", () -> info.findViewById(R.id.zqBookInfoCatalogLayout).hasOnClickListeners());
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheBookAndReadsSharesAndShelvesIt() {
        ZQBookInfoActivity info = openSpringBook();
        assertEquals("春山行旅", text(info, R.id.zqBookInfoBookName));
        assertEquals("林清远", text(info, R.id.zqBookInfoBookAuthor));
        assertEquals("共3章", text(info, R.id.zqBookInfoCatalogCount));
        // The comment count is awaited on its own, since the catalog being ready does not mean the
        // count has arrived.
        waitUntil("comment count", () -> text(info, R.id.zqBookInfoCommentCount).equals("评论  (2)"));

        info.findViewById(R.id.zqBookInfoActionOpen).performClick();
        Intent read = shadowOf(info).getNextStartedActivity();
        assertEquals(MagazineReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1001", read.getStringExtra(BaseReaderActivity.EXTRA_BOOK_ID));
        assertEquals("1", read.getStringExtra(BaseReaderActivity.EXTRA_BOOK_TYPE));

        Toolbar bar = (Toolbar) info.findViewById(R.id.zqCommonToolbar);
        assertTrue(bar.getMenu().findItem(R.id.menu_share).isVisible());
        // The share menu item shows a popup window, reached through the application's shadow, and
        // the popup's share button starts the share activity.
        bar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_nim_share_btn).performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(NimShareActivity.class.getName(), share.getComponent().getClassName());

        info.findViewById(R.id.zqBookAddToShelf).performClick();
        waitUntil("shelf button", () -> text(info, R.id.zqBookAddToShelf).equals("已加书架"));
        boolean shelved = false;
        // |= folds every shelved book into one flag, so the position of book 1001 in the shelf
        // list does not matter.
        for (BookInfoBean b : new BookMarks_Dao(info).getShelfBookList()) shelved |= b.getId().equals("1001");
        assertTrue(shelved);
    }

    @Test
    public void failedDownloadLeavesNoBookAndCanBeRetried() {
        final ZQBookInfoActivity info = openSpringBook();
        View download = info.findViewById(R.id.zqBookInfoActionDownload);
        download.performClick();
        waitUntil("download confirm", () -> inDialog(R.id.common_dialog_ok) != null);
        View ok = inDialog(R.id.common_dialog_ok);
        // The server stops after the confirm dialog appears but before it is accepted, so the
        // download request fails.
        server.stop();
        ok.performClick();
        // The download button is disabled while a download runs and enabled again when it ends,
        // and that is how the test waits for the failure.
        assertFalse(download.isEnabled());
        waitUntil("download to fail", () -> download.isEnabled());

        assertEquals("下载", text(info, R.id.zqBookInfoActionDownload));
        // A failed download must leave neither the book file on disk nor a stored download size
        // for the book.
        assertFalse(new File(FileUtil.DownloadBookPath(info) + "1001.ceb").exists());
        assertEquals("", SESharedPerferencesUtil.getInstance(info, 10002).getDownLoadSize("1001"));
    }

    @Test
    public void periodicalShowsItsIssueCountAndOpensInThePeriodicalReader() {
        // This book is opened with type 4, but the reader is handed type 6. The text book above,
        // opened with type 1, passes type 1 through unchanged.
        final ZQBookInfoActivity info = openBook("3001", "知趣月刊", 4, ZQBookInfoActivity.class);
        waitUntil("catalog", () -> info.findViewById(R.id.zqBookInfoCatalogLayout).hasOnClickListeners());
        assertEquals("3篇", text(info, R.id.zqBookInfoBookWordCount));
        info.findViewById(R.id.zqBookInfoActionOpen).performClick();
        assertEquals("6", shadowOf(info).getNextStartedActivity().getStringExtra(BaseReaderActivity.EXTRA_BOOK_TYPE));
    }

    @Test
    public void audioDetailShowsTheAudioBookAndPlaysIt() {
        final ZQBookInfoMusicActivity music = openBook("2001", "城南旧事（有声版）", 2, ZQBookInfoMusicActivity.class);
        // A non-empty episode count is taken as the sign that the audio detail has loaded.
        waitUntil("detail", () -> text(music, R.id.zqBookChapter).length() > 0);
        assertEquals("城南旧事（有声版）", text(music, R.id.zqBookInfoBookName));
        assertEquals("主播：王琳", text(music, R.id.zqBookInfoBookAnchor));
        assertEquals("3集", text(music, R.id.zqBookChapter));

        music.findViewById(R.id.zqBookInfoActionOpen).performClick();
        Intent play = shadowOf(music).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());

        music.findViewById(R.id.zqBookAddToShelf).performClick();
        waitUntil("shelf button", () -> text(music, R.id.zqBookAddToShelf).equals("已加书架"));
        // Checks the shelf through a new BookMarks_Dao on the application context, so the test
        // reads what was stored rather than what the button shows.
        assertTrue(new BookMarks_Dao(RuntimeEnvironment.getApplication()).checkWhetherThisBookIsOnShelf("2001"));
    }
}
