/*
 * Robolectric tests, with native graphics so text is measured for real, of the reader opened from
 * a book's detail screen: page and chapter turns, a paid chapter, font size and a downloaded font,
 * bookmarks and notes, periodical issues, reading-time upload and read-aloud. A @Before step nulls
 * several static singleton fields so each test builds reader state anew. detail opens a detail
 * screen and waits until its catalog row is clickable; reader and read then build the started
 * MagazineReaderActivity and wait until it shows a chapter. Pages are driven by synthetic taps at
 * fixed x positions, and the shown MagazineReadView is found by a depth-first search of the
 * window.
 */
package com.quavivex.android.sfreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.book.ZQBookCatalogActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoActivity;
import com.pelrotra.sfreader.font.FontDB;
import com.pelrotra.sfreader.font.FontManager;
import com.pelrotra.sfreader.ui.CartoonReaderCatalogActivity;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.magazine2.MagazineReadView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import logic.dao.external.ReadTime_Dao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 50 and 51: a seed book read from its detail screen, laid out with real text metrics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {
    /**
     * Tap x positions: in these tests a tap at LEFT turns back, at RIGHT turns forward and at
     * MIDDLE opens the menu, each made at y 240.
     */
    private static final float LEFT = 20, MIDDLE = 160, RIGHT = 300;

    /** The reader keeps its settings, databases and upload timer in statics: each test starts them afresh, as a new process. */
    @Before
    public void freshReaderStatics() throws Exception {
        // Each pair is a class name and one of its static fields; Class.forName or
        // getDeclaredField throws if either is missing, failing the test before it runs.
        String[][] statics = {{"logic.action.AddReadTimeAction", "mAddReadTimeAction"}, {"com.pelrotra.epub.reader.Configuration", "sInstance"},
                {"com.quavivex.android.sfreader.util.PreferencesUtil", "sInstance"}, {"com.pelrotra.sfreader.font.FontManager", "sInstance"},
                {"com.quavivex.android.sfreader.dao.BookDigestsDB", "sInstance"}};
        for (String[] s : statics) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private ZQBookInfoActivity detail(String id, String name) {
        // Uses bookType2 1; the periodical test passes 4 through the other overload.
        return detail(id, name, 1);
    }

    private ZQBookInfoActivity detail(String id, String name, int bookType2) {
        final ZQBookInfoActivity info = openBook(id, name, bookType2, ZQBookInfoActivity.class);
        // The catalog row's click listener is taken as the sign that the detail screen is ready.
        waitUntil("catalog", () -> info.findViewById(R.id.zqBookInfoCatalogLayout).hasOnClickListeners());
        return info;
    }

    /** The reader that the activity started (its "read" button or a catalog row), once it shows a chapter. */
    private ActivityController<MagazineReaderActivity> reader(Activity from) {
        // The started intent is read from the shadow and built into a real activity; setup runs
        // create, start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MagazineReaderActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MagazineReaderActivity> c = Robolectric.buildActivity(MagazineReaderActivity.class, next).setup();
        // curChapter stays negative until a chapter is shown; the paid-chapter test sees -1 while
        // the refusal is up.
        waitUntil("the first chapter", () -> c.get().curChapter >= 0);
        return c;
    }

    private MagazineReaderActivity read(ZQBookInfoActivity info) {
        info.findViewById(R.id.zqBookInfoActionOpen).performClick();
        return reader(info).get();
    }

    /**
     * Depth-first search that returns the first MagazineReadView found, or null.
     */
    private static MagazineReadView page(View v) {
        if (v instanceof MagazineReadView) return (MagazineReadView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MagazineReadView p = page(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    private static MagazineReadView page(Activity reader) {
        return page(reader.getWindow().getDecorView());
    }

    /** A finger put on the page at (x, y) and lifted after holdMs. */
    private static void touch(Activity reader, float x, float y, long holdMs) {
        // Both events share the down time t, and the up event's time is t + holdMs, so a hold is
        // expressed only through timestamps with no clock advanced between them; the looper is
        // idled afterwards so work posted by the gesture runs.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap in the middle of the page opens the menu, then a tap on one of its items. */
    private void menu(Activity reader, String item) {
        waitUntil("the page to fade in", () -> page(reader).isStartAnimFinished());
        touch(reader, MIDDLE, 240, 0);
        tap(findText(reader.getWindow().getDecorView(), item));
    }

    /** The shown TextView under root whose whole text is the given one, or null. */
    private static TextView exact(View root, String text) {
        // Hidden subtrees are skipped, so an invisible item with the same text is not matched, and
        // only whole-text equality counts.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = exact(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The decor of a shown dialog holding the given text, or null. */
    private static View shownDialog(String part) {
        // isShowing is checked as well, so a dialog that was shown and then dismissed does not
        // match.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && findText(d.getWindow().getDecorView(), part) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    @Test
    public void aCartoonOpensInTheCartoonReaderAndTurnsToItsNextChapter() {
        ZQBookInfoActivity info = detail("5001", "山居小画");
        info.findViewById(R.id.zqBookInfoActionOpen).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(CartoonReaderActivity.class.getName(), next.getComponent().getClassName());
        final CartoonReaderActivity reader = Robolectric.buildActivity(CartoonReaderActivity.class, next).setup().get();
        waitUntil("the first chapter", () -> reader.curChapter == 0);
        assertTrue(page(reader).getContentText().contains("搬进山里的第一天。"));
        touch(reader, RIGHT, 240, 0);
        waitUntil("chapter 2", () -> reader.curChapter == 1);
        assertTrue(page(reader).getContentText().contains("一只松鼠来做客。"));
    }

    @Test
    public void bookFromItsDetailTurnsPagesAndChaptersUpToBothEnds() {
        final MagazineReaderActivity reader = read(detail("1001", "春山行旅"));
        MagazineReadView page = page(reader);
        // The first page starts with chapter 1 but stops before 正午时分, so the chapter spans more
        // than one page.
        assertTrue(page.getContentText().startsWith("第一章 出发清晨的薄雾还没有散去，我背起行囊走出了小镇。"));
        assertFalse(page.getContentText().contains("正午时分"));

        // A left tap on the first page does not move; it only toasts that this is the start of the
        // book.
        touch(reader, LEFT, 240, 0);
        waitUntil("the start of the book", () -> "对不起，当前已经是该书的开始".equals(ShadowToast.getTextOfLatestToast()));
        // One right tap reaches the end of chapter 1, so at this layout the chapter is two pages
        // long.
        touch(reader, RIGHT, 240, 0);
        assertTrue(page.getContentText().endsWith("像一幅没有画完的水墨。我知道，这一程才刚刚开始。"));
        touch(reader, RIGHT, 240, 0);
        waitUntil("chapter 2", () -> reader.curChapter == 1);
        // Chapter 2 fits on a single page, so the page text equals the whole chapter.
        assertEquals("第二章 山寺半山腰有一座小寺，钟声悠远。老僧请我喝了一杯新采的明前茶，茶香里有整座山的味道。", page.getContentText());
        // Turning back from a chapter's first page lands on the previous chapter's last page.
        touch(reader, LEFT, 240, 0);
        waitUntil("chapter 1 again", () -> reader.curChapter == 0);
        assertTrue(page.getContentText().endsWith("这一程才刚刚开始。"));

        touch(reader, RIGHT, 240, 0);
        waitUntil("chapter 2", () -> reader.curChapter == 1);
        touch(reader, RIGHT, 240, 0);
        waitUntil("chapter 3", () -> reader.curChapter == 2);
        touch(reader, RIGHT, 240, 0);
        // Past the last page of chapter 3 the reader stays put and toasts that this is the end.
        waitUntil("the end of the book", () -> "对不起，当前已经是该书的末尾".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.getContentText().startsWith("第三章 归途"));
    }

    @Test
    public void chargeableChapterChosenInTheCatalogIsRefusedAsUnpaid() {
        ZQBookInfoActivity info = detail("1002", "管理的常识");
        tap(info.findViewById(R.id.zqBookInfoCatalogLayout));
        ZQBookCatalogActivity catalog = startNext(info, ZQBookCatalogActivity.class);
        final ListView chapters = (ListView) catalog.findViewById(R.id.zqBookCatalogListView);
        waitUntil("the catalog", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        // Row 2 is the chargeable chapter; the reader is then built from the catalog's started
        // intent.
        shadowOf(chapters).performItemClick(2);

        Intent next = shadowOf(catalog).getNextStartedActivity();
        final MagazineReaderActivity reader = Robolectric.buildActivity(MagazineReaderActivity.class, next).setup().get();
        waitUntil("the refusal", () -> shownDialog("本章为收费章节") != null);   // a start-up dialog may show too
        View dialog = shownDialog("本章为收费章节，订购后才能阅读。\n该章节为收费章节，请先订购");
        assertTrue(dialog != null);
        // The chapter index stays -1 because the refused chapter is never shown.
        assertEquals(-1, reader.curChapter);
        assertTrue(findText(reader.getWindow().getDecorView(), "本章为收费章节，订购后才能阅读") != null);

        // The 订购 button starts chapter selection from index 2 for at most one chapter.
        tap(exact(dialog, "订购"));
        Intent order = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterSelectActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra(ChapterSelectActivity.EXTRA_CHAPTER_START_INDEX, -1));
        assertEquals(1, order.getIntExtra(ChapterSelectActivity.EXTRA_MAX_SELECTABLE_CHAPTER_COUNT, -1));
    }

    @Test
    public void fontSizeAndADownloadedFontChangeThePage() throws Exception {
        MagazineReaderActivity reader = read(detail("1001", "春山行旅"));
        MagazineReadView page = page(reader);
        String before = page.getContentText();
        menu(reader, "字体");
        tap(reader.findViewById(R.id.btnFontSizePlus));
        String bigger = page.getContentText();
        // A bigger font fits fewer characters, so the new first page is a shorter prefix of the
        // old one.
        assertTrue(before.startsWith(bigger) && bigger.length() < before.length());

        tap(findText(reader.getWindow().getDecorView(), "更多字体"));
        ActivityController<FontListviewActivity> fonts = Robolectric.buildActivity(FontListviewActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        ListView list = (ListView) fonts.get().findViewById(R.id.listView);
        // Item 1's record is held so its state and path can be read after the download fills them
        // in.
        final FontDB.FontRecord kai = (FontDB.FontRecord) list.getAdapter().getItem(1);
        assertEquals("方正楷体", kai.name);
        shadowOf(list).performItemClick(1);                      // not downloaded yet: nothing to use
        assertEquals(FontManager.SYSTEM_DEFAULT_PATH, FontManager.getTargetFont());
        tap(exact(list.getChildAt(1), "下载"));
        waitUntil("the font download", () -> kai.state == FontDB.STATE_DOWNLOADED);
        // A file over 10 000 bytes shows font data was written to the recorded path.
        assertTrue(new File(kai.path).length() > 10000);
        shadowOf(list).performItemClick(1);
        assertEquals(kai.path, FontManager.getTargetFont());

        // The page bitmap is captured before the font screen closes; once it is destroyed and the
        // looper idled, the preferred font is the downloaded one and the bitmap differs.
        Bitmap shown = page.getCurrentPageBitmap();
        fonts.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kai.path, FontManager.getPreferedFont());
        assertFalse(page.getCurrentPageBitmap().sameAs(shown));
    }

    @Test
    public void bookmarkAndNoteAreListedAndKeptAcrossReopening() {
        ZQBookInfoActivity info = detail("1001", "春山行旅");
        info.findViewById(R.id.zqBookInfoActionOpen).performClick();
        ActivityController<MagazineReaderActivity> first = reader(info);
        MagazineReadView page = page(first.get());
        touch(first.get(), RIGHT, 240, 0);
        // The start index of the second page is kept to compare after reopening.
        int second = page.getPageStartIndex();
        menu(first.get(), "书签");
        assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());

        touch(first.get(), 100, 60, 800);                         // a long press selects the sentence under the finger
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(findText(actions.getContentView(), "笔记"));
        Dialog note = ShadowDialog.getLatestDialog();
        View save = exact(note.getWindow().getDecorView(), "保存");
        tap(save);                                                // no remark written yet
        assertTrue(note.isShowing());
        ((EditText) note.findViewById(R.id.remarks_edit)).setText("好句子");
        tap(save);
        assertFalse(note.isShowing());
        // The first reader goes through pause, stop and destroy before the book is reopened from
        // the same detail screen.
        first.pause().stop().destroy();

        info.findViewById(R.id.zqBookInfoActionOpen).performClick();
        MagazineReaderActivity reader = reader(info).get();
        page = page(reader);
        assertEquals(second, page.getPageStartIndex());           // reopened where it was left
        menu(reader, "目录");
        View panel = reader.getWindow().getDecorView();
        assertTrue(findText(panel, "第一章 出发") != null);
        // The bookmark row is found by the first 8 characters of the page it marks.
        assertTrue(findText(panel, page.getContentText().substring(0, 8)) != null);
        tap(exact(panel, "笔记"));
        assertTrue(findText(panel, "笔记：好句子") != null);
    }

    @Test
    public void periodicalOpensAnotherIssueOfItsSeries() {
        final MagazineReaderActivity reader = read(detail("3001", "知趣月刊", 4));
        final MagazineReadView page = page(reader);
        assertTrue(page.getContentText().startsWith("阅读的力量一个爱读书的组织，才是一个会学习的组织。"));
        menu(reader, "往期");
        Intent pick = shadowOf(reader).getNextStartedActivity();
        CartoonReaderCatalogActivity issues = Robolectric.buildActivity(CartoonReaderCatalogActivity.class, pick).setup().get();
        final GridView grid = (GridView) issues.findViewById(R.id.gridview_cartoon_catalog);
        waitUntil("the issues", () -> grid.getAdapter() != null);
        assertEquals("2024年第2期", ((ContentInfo) grid.getAdapter().getItem(1)).contentName);
        shadowOf(grid).performItemClick(1);
        // Picking an issue finishes the catalog screen with a result.
        assertTrue(issues.isFinishing());

        // The catalog and reader were built separately, so the catalog's result intent is handed
        // to the reader with receiveResult.
        shadowOf(reader).receiveResult(pick, Activity.RESULT_OK, shadowOf(issues).getResultIntent());
        waitUntil("the other issue", () -> page.getContentText().startsWith("听见好书耳朵也可以读书。"));
    }

    private long readMs() throws Exception {
        // Reads the server's total reading milliseconds for the account from returnObject.readMs.
        return new JSONObject(serverPost("admin/readTime.do", "account=13800000002")).getJSONObject("returnObject").getLong("readMs");
    }

    /** The reader measures reading time by the wall clock; its upload timer runs on the main looper. */
    @Test
    public void readingTimeIsUploadedEachMinuteAndCountedByTheServer() throws Exception {
        long before = readMs();
        final MagazineReaderActivity reader = read(detail("1001", "春山行旅"));
        final long shown = System.currentTimeMillis();
        // A real second is waited so at least 1000 ms is measured, since idling the looper does
        // not move System.currentTimeMillis.
        waitUntil("a second of reading", () -> System.currentTimeMillis() - shown > 1000);
        // Advancing the looper 60 seconds fires the minute upload timer without waiting a real
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil("the read time upload", () -> readMs() > before);
        long added = readMs() - before;
        // The increase must be at least the second waited and at most the real time since the page
        // was shown plus 1000 ms of slack; 1300 ms elapsed allows 1000 to 2300 ms.
        assertTrue("added " + added, added >= 1000 && added <= System.currentTimeMillis() - shown + 1000);
        // Once uploaded, the local read-time record is removed, so the table empties.
        waitUntil("the uploaded record to be dropped", () -> new ReadTime_Dao(reader).getAllReadRecord().isEmpty());
    }

    @Test
    public void readAloudFollowsTheSpokenTextOverPagesAndChapters() {
        final MagazineReaderActivity reader = read(detail("1001", "春山行旅"));
        final MagazineReadView page = page(reader);
        menu(reader, "朗读");
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar speed = (SeekBar) settings.getContentView().findViewById(R.id.speed_seekBar);
        // The speed is applied as a user drag would apply it, through the listener's stop-tracking
        // callback.
        speed.setProgress(100);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);

        // Narration moves pageStartIndex past 0 on its own, then reaches chapter 2, with the
        // settings popup still open.
        waitUntil("the second page", () -> page.getPageStartIndex() > 0);
        waitUntil("the next chapter", () -> reader.curChapter == 1);
        assertTrue(settings.isShowing());
        tap(settings.getContentView().findViewById(R.id.quit_voice_read));
        assertFalse(settings.isShowing());
        // The quit tap is logged in the analytics provider; the query counts rows whose clickPage
        // is the sound-quit entry and expects exactly one.
        Cursor quit = reader.getContentResolver().query(Uri.parse("content://com.norsavik.android.sfreader10000916.PROVIDER_ANALYTICS/analytics"),
                null, "clickPage = ?", new String[]{"BookReaderActivity-SoundSettingPopWindow-soundQuit"}, null);
        assertEquals(1, quit.getCount());
        quit.close();
    }
}
