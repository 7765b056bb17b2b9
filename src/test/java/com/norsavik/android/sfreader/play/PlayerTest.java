/*
 * Drives the audio book player under Robolectric, starting from the app's start. Each test opens
 * seed book 2001, presses play, and then checks one area: chapter changes and seeks, the
 * one-episode timer, media-button and notification controls with a restart, the lock screen, or
 * batch downloads. resetPlayer clears the player's static state and gives ShadowMediaPlayer a
 * duration for each chapter URL. Services that the app starts do not run by themselves.
 * runServices takes each started intent, keeps one controller per class in services and delivers
 * the command. await calls runServices on every poll, so a condition can see the service's work.
 * stopServices destroys those controllers after each test.
 */
package com.norsavik.android.sfreader.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.LockScreenActivity;
import com.norsavik.android.sfreader.info.ZQBookInfoMusicActivity;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.play.ui.ReadSoundBookDownloadList;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import logic.hzdracom.reader.data.SharedStatic;

/** Jobs 52 (player), 53 (background playback), 54 (lock screen) and 58 (chapter downloads), from the app's start; the
 * services the app starts run as Robolectric services, the seed chapters' files have durations. */
public class PlayerTest extends AppTestBase {
    /** Seed audio book 2001: chapter ids and lengths (s). */
    static final int[] CHAPTERS = {200101, 200102, 200103};
    /**
     * Matches CHAPTERS index by index, in seconds; for example 185 s becomes 185000 ms in
     * resetPlayer and shows as 03:05 on the player.
     */
    static final int[] LENGTHS = {185, 172, 196};
    /**
     * Holds one controller per service class, created by the first start intent of that class and
     * reused for later ones; a test that removes an entry must destroy that controller itself.
     */
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Set by openPlayer; play() clicks this screen's button and reads its next started activity,
     * so play needs openPlayer to have run earlier in the test.
     */
    ZQBookInfoMusicActivity music;
    /**
     * Replaced on each play(); the restart test tears it down to leave no player behind.
     */
    ActivityController<PlayerActivity> playerController;

    /**
     * Also called partway through a test, together with tearing down the player and its service,
     * to start from the same state a new process would have.
     */
    @Before
    public void resetPlayer() throws Exception {
        // The player's state lives in statics that outlast a test (and a process, here).
        PlayManager.onDestroy();
        // Reflection swaps the static current-playing info for a new empty PlayingInfo, so no
        // chapter or saved position carries over between tests.
        Field info = PlayManager.class.getDeclaredField("mCurrPlayingInfo");
        info.setAccessible(true);
        info.set(null, new PlayManager.PlayingInfo());
        SharedStatic.clearCurrPlayInfo();
        SharedStatic.currBookId = "";
        // The chained assignment sets all three timer fields to 0, so a one-episode timer from an
        // earlier test cannot stop this test's playback.
        SharedStatic.currTimingTag = SharedStatic.currTimingSetTag = SharedStatic.currTimingSetTempPosition = 0;
        // The main screen's mini player turns while a book plays: frames come with the clock, not at once.
        ShadowChoreographer.setPaused(true);
        // For each chapter, for example 200101, the data source ".../2001_200101_32.mp3" gets a
        // MediaInfo of 185000 ms duration and a preparation delay of 10, so the shadow player can
        // prepare the chapter and report that length.
        for (int i = 0; i < CHAPTERS.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + server.getPort()
                    + "/zqswserver/file/audio/2001_" + CHAPTERS[i] + "_32.mp3"), new ShadowMediaPlayer.MediaInfo(LENGTHS[i] * 1000, 10));
        }
    }

    @After
    public void stopServices() {
        // Destroys every service that runServices created; one that a test removed from the map is
        // not destroyed a second time.
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
    }

    /** Runs the services the app started (one instance per class, as Android keeps them). */
    void runServices() {
        Intent i;
        // getNextStartedService takes each intent off the queue, so the loop ends when the queue
        // is empty, and it also picks up services that a startCommand itself starts.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                // The service is created only on the first intent for its class, as Android keeps
                // a single instance.
                if (!services.containsKey(c)) services.put(c, Robolectric.buildService(c, i).create());
                // Each intent is delivered with flags 0 and start id 1.
                services.get(c).withIntent(i).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A class that cannot be found fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
    }

    /** waitUntil with the started services run on each turn. */
    void await(String what, Callable<Boolean> condition) {
        // Runs the services before each check, so work queued by the app is done before the
        // condition is read.
        waitUntil(what, () -> {
            runServices();
            return condition.call();
        });
    }

    /** From the app's start: the audio book's detail screen, then play() . */
    PlayerActivity openPlayer() {
        music = openBook("2001", "城南旧事（有声版）", 2, ZQBookInfoMusicActivity.class);
        // The chapter text comes from the server; the test waits for it before pressing play.
        waitUntil("detail", () -> text(music, R.id.zqBookChapter).length() > 0);
        return play();
    }

    /** The detail screen's play button: the player opens and plays. */
    PlayerActivity play() {
        music.findViewById(R.id.zqBookInfoActionOpen).performClick();
        Intent next = shadowOf(music).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the player through create, start and resume with the intent that the detail
        // screen sent.
        playerController = Robolectric.buildActivity(PlayerActivity.class, next).setup();
        // await, not waitUntil, because playback starts only once the started service has handled
        // its intent.
        await("the player to play", () -> PlayManager.isPlaying());
        return playerController.get();
    }

    static int chapter() {
        // Reads the chapter id from the shared PlayManager's current playing info.
        return PlayManager.getInstance(RuntimeEnvironment.getApplication()).getCurrPlayingInfo().mCurrChapter.id;
    }

    /**
     * Casts the found view, so the id must belong to a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger down at (x0, y0), moved to (x1, y1) and lifted there. */
    static void gesture(Consumer<MotionEvent> to, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        to.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        to.accept(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        to.accept(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x1, y1, 0));
        to.accept(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A horizontal swipe over the player: right to left is the next chapter, left to right the previous. */
    static void swipe(PlayerActivity a, float dx) {
        // A leftward swipe starts at x 300 and a rightward one at x 20, both at y 400: dx -200
        // goes from 300 to 100, and dx 200 from 20 to 220.
        gesture(a::onTouchEvent, dx < 0 ? 300 : 20, 400, (dx < 0 ? 300 : 20) + dx, 400);
    }

    /** A touch on the player's ring at the clock angle (0 at 12 o'clock, 90 at 3): a seek to that share of the chapter. */
    static void touchRing(PlayerActivity player, double degrees) {
        // Takes child 1 of the seekbar container as the ring that receives the touch.
        View ring = ((ViewGroup) player.findViewById(R.id.audio_seekbar)).getChildAt(1);
        // The touch radius is 0.62 of half the smaller side; on a 400 × 400 ring that is 124.
        float r = Math.min(ring.getWidth(), ring.getHeight()) / 2f * 0.62f;
        // Subtracting 90 turns clock degrees into screen angles with y pointing down: 0 gives sin
        // -1 (the top) and 90 gives cos 1 (the right).
        double a = Math.toRadians(degrees - 90);
        // For 90 degrees on a 400 × 400 ring: x = 200 + 124 = 324, y = 200.
        float x = ring.getWidth() / 2f + (float) (r * Math.cos(a)), y = ring.getHeight() / 2f + (float) (r * Math.sin(a));
        gesture(ring::dispatchTouchEvent, x, y, x, y);
    }

    @Test
    public void playsTheFirstChapterGoesNextAndBackAndSeeks() {
        final PlayerActivity player = openPlayer();
        assertEquals("城南旧事（有声版）", text(player, R.id.title));
        assertEquals("第一集 惠安馆", text(player, R.id.audio_index));
        // The chapter is 185 s, which shows as 03:05; the test waits until five seconds have
        // played.
        await("five seconds played", () -> text(player, R.id.audio_progress).equals("00:05/03:05"));

        // dx -200 is right to left, the next chapter.
        swipe(player, -200);
        await("chapter 2", () -> chapter() == CHAPTERS[1] && PlayManager.isPlaying());
        assertEquals("第二集 我们看海去", text(player, R.id.audio_index));
        swipe(player, 200);
        await("chapter 1 again", () -> chapter() == CHAPTERS[0] && PlayManager.isPlaying());
        assertEquals("第一集 惠安馆", text(player, R.id.audio_index));

        // 3 o'clock on the ring is a quarter of the chapter's 185 s.
        touchRing(player, 90);
        // A quarter of 185 s is 46.25 s, which shows as 00:46; startsWith allows any text after
        // the time.
        await("the seek", () -> text(player, R.id.audio_progress).startsWith("00:46/03:05"));
    }

    @Test
    public void theTimerByOneEpisodeStopsAtTheEndOfTheNextOne() {
        final PlayerActivity player = openPlayer();
        tap(player.findViewById(R.id.player_timer));
        View timer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The switch before any count is chosen only shows the toast that asks for a count.
        tap(timer.findViewById(R.id.zq_player_timing_set_switch_iv));
        assertEquals("请选择定集集数", ShadowToast.getTextOfLatestToast());
        // Chooses one episode, then turns the timer on.
        tap(timer.findViewById(R.id.zq_player_timing_set_btn_1));
        tap(timer.findViewById(R.id.zq_player_timing_set_switch_iv));
        assertEquals("1集后停止播放", ((android.widget.TextView) timer.findViewById(R.id.zq_player_timing_set_stop_tv)).getText().toString());

        // Near the end of the chapter playing, the next one follows; near its end, playing stops there.
        touchRing(player, 355);
        await("chapter 2", () -> chapter() == CHAPTERS[1] && PlayManager.isPlaying());
        // In chapter 2 the same angle is 172 × 355 / 360 ≈ 169.6 s; at its end the timer stops
        // playback instead of moving on.
        touchRing(player, 355);
        await("the stop", () -> !PlayManager.isPlaying());
        // Playback stays on chapter 2 once the timer has stopped it.
        assertEquals(CHAPTERS[1], chapter());
        assertEquals("您设定的定集关闭已完成", ShadowToast.getTextOfLatestToast());
    }

    /** A tap on a button of the playing notification's big view. */
    static void tapNotification(int buttonId) {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the notification posted under id 11111 from the shadow notification manager.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11111);
        // Builds the big view's RemoteViews into real views inside a FrameLayout, so the chosen
        // button can be clicked.
        n.bigContentView.apply(app, new FrameLayout(app)).findViewById(buttonId).performClick();
    }

    @Test
    public void nextByMediaKeyPausedFromTheNotificationResumesThereAfterARestart() throws Exception {
        final PlayerActivity player = openPlayer();
        // Sends a media-button broadcast with a key-down of MEDIA_NEXT, the same event a headset
        // sends.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // Waits until chapter 2 has played to 00:10, so a nonzero position is saved before the
        // pause.
        await("chapter 2 at 00:10", () -> chapter() == CHAPTERS[1] && text(player, R.id.audio_progress).startsWith("00:10/"));
        assertEquals("第二集 我们看海去", text(player, R.id.audio_index));
        tapNotification(R.id.read_book_paly_pause);
        await("the pause", () -> !PlayManager.isPlaying());
        // The listening time reaches the server after the pause; the poll waits until the reply no
        // longer shows 0 ms.
        await("listening time on the server", () -> !serverPost("admin/readTime.do", "account=13800000002").contains("\"listenMs\":0"));

        // A new process: the player and its service are gone, the saved chapter and point remain.
        playerController.pause().stop().destroy();
        // Removing the service from the map means runServices creates a new one, and stopServices
        // will not destroy this one a second time.
        services.remove(PlayService.class).destroy();
        // Clears the statics a new process would not have, and registers the chapter durations
        // again.
        resetPlayer();
        // Uses the same detail screen as before; its play button should resume where playback was
        // saved.
        final PlayerActivity again = play();
        assertEquals("第二集 我们看海去", text(again, R.id.audio_index));
        await("the first tick", () -> !text(again, R.id.audio_progress).startsWith("00:00"));
        // Resumes from the saved point in chapter 2 (172 s, shown as 02:52); the first tick after
        // that reads 00:11.
        assertEquals("00:11/02:52", text(again, R.id.audio_progress));
    }

    @Test
    public void screenOffWhilePlayingShowsTheLockScreenWhoseNextPlaysTheNextChapter() {
        final PlayerActivity player = openPlayer();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The app starts the lock screen when it receives the broadcast; peek leaves the intent in
        // the queue for the next line.
        waitUntil("the lock screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), i.getComponent().getClassName());
        // Builds the lock screen from the intent the app started, so it receives that intent's
        // data.
        final LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, i).setup().get();
        assertEquals("第一集 惠安馆", text(lock, R.id.Lock_screen_song));

        tap(lock.findViewById(R.id.lock_screen_next_music));
        await("chapter 2", () -> chapter() == CHAPTERS[1] && PlayManager.isPlaying());
        assertEquals("第二集 我们看海去", text(lock, R.id.Lock_screen_song));
        assertEquals("第二集 我们看海去", text(player, R.id.audio_index));
        // One second into chapter 2, shown against its length of 02:52.
        await("the time of chapter 2", () -> text(lock, R.id.lock_screen_play_time).equals("00:01/02:52"));

        // Slid right past a third of its width, the strip unlocks.
        View slider = lock.findViewById(R.id.slider_layout);
        // Drags from x 5 to half the strip's width at a fixed y, past the one-third point.
        gesture(slider::dispatchTouchEvent, 5, 20, slider.getWidth() / 2f, 20);
        waitUntil("unlocked", () -> lock.isFinishing());

        // Paused, screen-off shows no lock screen.
        tap(lock.findViewById(R.id.lock_screen_pause));
        await("the pause", () -> !PlayManager.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the main looper so that any reaction to the screen-off broadcast happens before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // null here means no activity was started, so no lock screen is shown while paused.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Walks the tree depth-first, checking root before its children, and adds every view of the
     * given type to into, which it also returns.
     */
    static <T extends View> List<T> all(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, into);
        return into;
    }

    /**
     * Returns the first TextView in that walk whose whole text equals text, or null. Buttons and
     * EditTexts count too, since they are TextViews.
     */
    static TextView exact(View root, String text) {
        for (TextView t : all(root, TextView.class, new ArrayList<TextView>())) if (t.getText().toString().equals(text)) return t;
        return null;
    }

    /**
     * Builds each row's view in turn until one has a TextView with that exact text; the name must
     * be in the list, because the loop has no upper bound.
     */
    static int row(ListView rows, String name) {
        int i = 0;
        while (exact(rows.getAdapter().getView(i, null, rows), name) == null) i++;
        return i;
    }

    @Test
    public void batchDownloadsAreOnDiskAndListedAPausedOneIsNotAndOnlyTheOneNotPlayingDeletes() {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver count broadcasts into a value that the
        // lambdas below can read.
        final int[] done = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0]++;
            }
        }, new IntentFilter(AudioBookDownLoadService.AUDIO_DOWNLOAD));
        final PlayerActivity player = openPlayer();
        tap(player.findViewById(R.id.player_chapter));
        // Moves the clock forward a second so the chapter list popup can build before its batch
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sound_list_item_batch_download_tv));

        // Episodes 1 to 3 of 3; a range past the book is refused.
        View batch = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The second EditText in the dialog is the last episode.
        EditText last = all(batch, EditText.class, new ArrayList<EditText>()).get(1);
        // 4 is past the book's 3 episodes, so the download is refused with the range toast.
        last.setText("4");
        tap(exact(batch, "下载"));
        assertEquals("请输入1-3之间的集数，且起始集数不大于结束集数", ShadowToast.getTextOfLatestToast());
        last.setText("3");
        tap(exact(batch, "下载"));
        // Confirms the prompt shown before downloading on mobile data.
        tap(inDialog(R.id.delete_remind_delete)); // on mobile data it asks first

        // Downloading opens the download list, which is the player's next started activity.
        final ReadSoundBookDownloadList downloads = Robolectric.buildActivity(ReadSoundBookDownloadList.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        View root = downloads.findViewById(android.R.id.content);
        // The third episode, still waiting, is paused before the service runs.
        ListView rows = all(root, ListView.class, new ArrayList<ListView>()).get(0);
        // Clicking the third episode's row while it still waits pauses it; this happens before
        // await runs the download service.
        rows.performItemClick(null, row(rows, "第三集 兰姨娘"), 0);
        // Needs both the list's summary and two broadcasts, so the UI and the service agree.
        await("two downloads done", () -> findText(root, "共3个下载，已完成2个") != null && done[0] == 2);
        // Both finished chapters are 1668 bytes on disk, the size the server sends for each.
        assertEquals(1668, new File(AudioBookDownLoadService.getAudioFilePath(app, "2001", "200101")).length());
        assertEquals(1668, new File(AudioBookDownLoadService.getAudioFilePath(app, "2001", "200102")).length());
        assertFalse(new File(AudioBookDownLoadService.getAudioFilePath(app, "2001", "200103")).exists());
        // Child 1 of the row holds the status text.
        assertEquals("已暂停", ((TextView) ((ViewGroup) rows.getAdapter().getView(row(rows, "第三集 兰姨娘"), null, rows)).getChildAt(1)).getText().toString());

        // The player's downloaded list holds the two; the one playing can't be deleted, the other can.
        tap(player.findViewById(R.id.player_download));
        View local = shadowOf(app).getLatestPopupWindow().getContentView();
        TextView count = local.findViewById(R.id.zq_player_local_book_list_item_toatl_chapter);
        assertEquals("共下载2集", count.getText().toString());
        ListView files = local.findViewById(R.id.zq_player_local_book_list_lv);
        // Chapter 1 is playing, so its delete is refused with a toast; chapter 2 is deleted.
        for (String name : new String[]{"第一集 惠安馆", "第二集 我们看海去"}) {
            tap(files.getAdapter().getView(row(files, name), null, files).findViewById(R.id.read_book_sound_local_book_list_item_delete_iv));
            tap(inDialog(R.id.delete_remind_delete));
        }
        // The latest toast comes from deleting chapter 2; the refusal came earlier, so it is
        // checked with showedToast.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("正在播放的文件不能被删除"));
        assertTrue(new File(AudioBookDownLoadService.getAudioFilePath(app, "2001", "200101")).exists());
        assertFalse(new File(AudioBookDownLoadService.getAudioFilePath(app, "2001", "200102")).exists());
        // The count view was read before the deletes and is updated in place.
        assertEquals("共下载1集", count.getText().toString());
    }
}
