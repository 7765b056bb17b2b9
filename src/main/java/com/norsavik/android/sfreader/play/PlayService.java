/*
 * Runs audiobook playback in a background service. Intents built by the static factory methods
 * arrive at onStartCommand, which dispatches to play, pause, next, previous, seek or stop. Chapter
 * requests go to the PlayList, whose loaded callback resets the single MediaPlayer, picks a
 * finished local download over the streamed URL and prepares it asynchronously. The prepared and
 * seek-complete listeners then resume from a saved break point and start playback. The flags
 * isPrepared, isPreparing and isErrorReset coordinate these asynchronous steps, and each
 * play-state report rebuilds the notification, saves the position and informs PlayManager, while
 * listening time is measured between starts and pauses and stored as records.
 */
package com.norsavik.android.sfreader.play;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.LockScreenActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.io.IOException;
import java.util.HashMap;

import logic.action.AddReadTimeAction;
import logic.bean.DlListBean;
import logic.dao.external.DownLoadList_Dao;
import logic.dao.external.Music_Break_Resume_Dao;
import logic.dao.external.SoundRead_Dao;
import logic.hzdracom.reader.bean.AudioBookChapter;
import logic.hzdracom.reader.bean.AudioBookDetail;
import logic.hzdracom.reader.bean.AudioBookInfo;
import logic.hzdracom.reader.bean.ReadRecordBean;
import logic.hzdracom.reader.data.SharedStatic;
import logic.util.AppConfig;
import logic.util.FileUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;

public class PlayService extends Service {

    /**
     * Every action string is prefixed with the fully qualified class name so it cannot collide
     * with other actions; onStartCommand matches actions by equals on these constants.
     */
    private static final String PACKAGE = "com.norsavik.android.sfreader.play.PlayService.";
    private static final String ACTION_SETBOOK = PACKAGE + "SETBOOK";
    private static final String ACTION_PLAY = PACKAGE + "PLAY";
    private static final String ACTION_PAUSE = PACKAGE + "PAUSE";
    private static final String ACTION_PLAY_PAUSE = PACKAGE + "PLAYPAUSE";
    private static final String ACTION_NEXT = PACKAGE + "NEXT";
    private static final String ACTION_PREV = PACKAGE + "PREV";
    private static final String ACTION_SEEK = PACKAGE + "SEEK";

    /**
     * Handled by calling stopSelf, so the teardown happens in onDestroy.
     */
    private static final String ACTION_STOP = PACKAGE + "STOP";

    /**
     * Marks intents built for notification buttons. Only the presence of this extra is checked
     * through hasExtra, never its value, and its presence changes how pause, next, prev and stop
     * behave.
     */
    private static final String INTENT_KEY = "notification";
    /**
     * One fixed id, so each notify replaces the previous playback notification and cancel removes
     * exactly that one.
     */
    private static final int NOTIFY_ID_PLAY = 11111;

    /**
     * Polling interval in milliseconds; 1000 means one callProgress per second while the player is
     * running.
     */
    private static final int UPDATE_TIME = 1000;
    /**
     * Rebuilt from scratch on every updateNotification; it stays null until both a current chapter
     * and a book exist.
     */
    public Notification notification;
    private AudioManager mAudioManager;
    /**
     * A single player is reused for every chapter; a new source is only set after reset.
     */
    private MediaPlayer mMediaPlayer;
    private PlayList mPlayList;
    private Music_Break_Resume_Dao mMusicBreakResumeDao;
    private DownLoadList_Dao audioDl_dao;
    private NotificationManager mNotificationManager;
    private BroadcastReceiver mLockScreenReceiver;

    /**
     * Book id from the last SETBOOK intent, as a string; it keys the download lookup and the
     * break-resume rows, and is empty until a book is set.
     */
    private String currentPlayId = "";
    private String currentPlayBookName = "";
    /**
     * Goes false only when a streamed source was set while offline, so a later request for the
     * same chapter calls prepareAsync instead of start. It is set true as soon as prepareAsync is
     * issued, before onPrepared fires, and isPreparing covers that gap.
     */
    private boolean isPrepared = true;
    /**
     * True from prepareAsync until onPrepared; the player must not be started meanwhile.
     */
    private boolean isPreparing = false;
    /**
     * True after an error reset the player, so the next load of any chapter sets the source again.
     */
    private boolean isErrorReset = false;

    /**
     * The chapter whose source is loaded in the player; the loaded callback compares its id with
     * the incoming chapter to choose between resuming and switching.
     */
    private AudioBookChapter mCurrChapter = null;
    /**
     * Shared callback for current, next and previous chapter requests. Error code 0 with a chapter
     * loads or resumes it, 1 and 2 show first-chapter and last-chapter hints, and any other code
     * reports that no chapter was found.
     */
    private PlayList.OnChapterLoaded mOnChapterLoaded = new PlayList.OnChapterLoaded() {

        @Override
        public void onChapterLoaded(AudioBookChapter cp, int errorCode) {
            // Stays true unless a new source was set, because in that case onPrepared or
            // onSeekComplete reports the play state later.
            boolean show = true;
            if (errorCode == 0 && cp != null) {
                // The same chapter, not playing, and no error reset: resume without touching the
                // source, so the position is kept. For example, pausing chapter 5 and then
                // pressing play calls start from the paused point.
                if (mCurrChapter != null && mCurrChapter.id == cp.id && !mMediaPlayer.isPlaying() && !isErrorReset) {
                    // A prepare is still running, and onPrepared will start playback; calling
                    // start now would act on a player that is not yet prepared.
                    if (isPreparing) {
                        return;
                    }
                    if (isPrepared) {
                        mMediaPlayer.start();
                        mUpdateTimeHandler.postDelayed(mUpdateTimeRunnable, UPDATE_TIME);
                        callPlayStateChanged(mMediaPlayer.isPlaying());
                    } else {
                        // The source was set earlier while offline, so prepare is retried only if
                        // the network is back; otherwise checkNetWork shows a toast and sends a
                        // pause.
                        if (checkNetWork(PlayService.this)) {
                            mMediaPlayer.prepareAsync();
                            isPrepared = true;
                            isPreparing = true;
                        }
                    }
                    // The resume branch reports its own state, or leaves it to onPrepared, so the
                    // final broadcast is skipped.
                    return;
                }
                // A different chapter: listeners and the notification learn of it before its
                // source has loaded.
                mCurrChapter = cp;
                callChapterChanged();
                DlListBean dlBean = null;
                // Lookup keyed by book id and chapter id, both as strings.
                dlBean = audioDl_dao.getDownLoadBean(currentPlayId, "" + mCurrChapter.id);
                String currPlayUrl = "";
                // State 1 counts as a finished download, and its path is used only if it is
                // non-empty and the file exists; otherwise playback falls back to the stream.
                if (dlBean != null && dlBean.state == 1) {
                    String tempCurrPlayUrl = dlBean.file_path;
                    if (!Utils.isEmpty(tempCurrPlayUrl) && FileUtil.exists(tempCurrPlayUrl)) {
                        currPlayUrl = tempCurrPlayUrl;
                    }
                }

                AudioBookInfo.AudioFile af = cp.getAudioFile();
                // With neither a local path nor a URL nothing is loaded, show stays true, and the
                // current state is broadcast unchanged.
                if (!Utils.isEmpty(currPlayUrl) || (af != null && !TextUtils.isEmpty(af.url))) {
                    try {
                        // reset returns the player to idle, which setDataSource requires and which
                        // drops any pending prepare, so both flags are cleared with it.
                        mMediaPlayer.reset();
                        isPreparing = false;
                        isErrorReset = false;
                        if (!Utils.isEmpty(currPlayUrl)) {// 播放本地
                            mMediaPlayer.setDataSource(currPlayUrl);
                            mMediaPlayer.prepareAsync();
                            isPrepared = true;
                            isPreparing = true;
                        } else {// 播放网络
                            // The chapter URL is percent-encoded first, so spaces and non-ASCII
                            // characters do not break setDataSource.
                            String realUrl = encodeUrl(af.url);
                            mMediaPlayer.setDataSource(realUrl);
                            if (checkNetWork(PlayService.this)) {
                                mMediaPlayer.prepareAsync();
                                isPrepared = true;
                                isPreparing = true;
                            } else {
                                // Offline: the source is set but not prepared, and isPrepared
                                // false lets a later same-chapter request finish the prepare.
                                isPrepared = false;
                            }
                        }
                        // Progress starts at zero, and the chapter length in seconds is converted
                        // to milliseconds; for example, a length of 300 gives a total of 300000.
                        callProgress(0, mCurrChapter.length * 1000);
                        show = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (errorCode == 1) {
                Utils.showToast(PlayService.this, "已经是第一章了");
            } else if (errorCode == 2) {
                String hintStr = "";
                if (PlayManager.getInstance(PlayService.this).isPlayLocalAudio()) {
                    hintStr = "本地列表已是最后一章了";
                } else {
                    hintStr = "已经是最后一章了";
                }
                // The static flag lets the last-chapter hint appear only once each time it is set;
                // it is cleared right after the toast.
                if (PlayList.isShowLastChapterHint) {
                    Utils.showToast(PlayService.this, hintStr);
                    PlayList.isShowLastChapterHint = false;
                }
            } else {
                Utils.showToast(PlayService.this, "没有找到要播放的章节");
            }
            if (show) {
                callPlayStateChanged(mMediaPlayer.isPlaying());
            }
        }
    };
    /**
     * Created when the service is constructed and shared with the PlayList; it also schedules the
     * progress runnable.
     */
    private Handler mUpdateTimeHandler = new Handler();
    /**
     * Reports position and duration, and reposts itself only while the player is running, so the
     * loop ends by itself after a pause or completion. Each start path posts it again.
     */
    private Runnable mUpdateTimeRunnable = new Runnable() {

        @Override
        public void run() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                int curr = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();
                // The position can exceed the reported duration, so it is clamped before being
                // passed on.
                if (curr > duration) {
                    curr = duration;
                }
                callProgress(curr, duration);
                mUpdateTimeHandler.postDelayed(mUpdateTimeRunnable, UPDATE_TIME);
            }
        }
    };
    private ComponentName mMediaButtonReceiver;
    /**
     * Set only when a focus loss paused playback, so regaining focus resumes only what the service
     * paused itself and never playback the user paused.
     */
    private boolean mPausedByTransientLossOfFocus;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // A duck request is handled like a gain, resuming rather than lowering volume; every
            // other change, including permanent loss, pauses if playing.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (mPausedByTransientLossOfFocus) {
                    if (!mMediaPlayer.isPlaying()) {
                        // play goes through the PlayList and the loaded callback, so the same
                        // chapter resumes from its paused position.
                        play();
                    }
                    mPausedByTransientLossOfFocus = false;
                }
            } else {
                if (mMediaPlayer.isPlaying()) {
                    mPausedByTransientLossOfFocus = true;
                    pause();
                }
            }
        }
    };
    /**
     * Reference to the running instance, set in onCreate and cleared in onDestroy; cancelService
     * and onPrepared reach the service through it.
     */
    private static PlayService mTheService;
    /**
     * Held statically so it can be set without an instance; it fills the announcer field of the
     * player detail used by notification taps.
     */
    private static String theAnnouncerName = "";//当前班播音播讲主播的名字


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The PlayList receives the same handler the service uses for progress polling.
        mPlayList = new PlayList(this, mUpdateTimeHandler);

        createMediaPlay();

        mTheService = this;
        mMusicBreakResumeDao = Music_Break_Resume_Dao.getInstance(this);
        audioDl_dao = new DownLoadList_Dao(this);
        registerMediaButton();
        registerLockScreen();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //统计打开 听书的时间
        startSoundBookTime = System.currentTimeMillis();
        soundRead_Dao = new SoundRead_Dao(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        callPlayStateChanged(false);
        mUpdateTimeHandler.removeCallbacks(mUpdateTimeRunnable);

        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        unregisterMediaButton();

        if (mCurrChapter != null) {
            // Remembers the last chapter for SharedStatic.currBookId under the current user.
            SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setAudioCurrentChapterId(SharedStatic.currBookId, mCurrChapter.id);
        }
        PlayManager.onDestroy();
        unregisterLockScreen();
        mNotificationManager.cancelAll();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mTheService = null;
    }

    /**
     * Static entry point; it does nothing when no instance is running.
     */
    public static void cancelService() {
        if (mTheService != null) {
            mTheService.stopMe();
        }
    }

    /**
     * Does not stop the service: it clears every notification and saves the break point only if
     * audio is playing.
     */
    protected void stopMe() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            if (mCurrChapter != null)
                mMusicBreakResumeDao.insertOrUpdate("" + ActionConstant.user_id, currentPlayId, "" + mCurrChapter.id, mMediaPlayer.getCurrentPosition());
        }
    }

    //统计时 使用
    private ReadRecordBean readRecordBean;
    private long startSoundBookTime;
    private long endtSoundBookTime;
    private long soundBookTimeLength;
    private SoundRead_Dao soundRead_Dao;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts the sticky service; the playback
        // notification is cleared and nothing else is restored.
        if (intent == null) {
            mNotificationManager.cancel(NOTIFY_ID_PLAY);// cancel notification
            return super.onStartCommand(intent, flags, startId);
        }

        String act = intent.getAction();
        if (ACTION_SETBOOK.equals(act)) {
            // Closes the current listening segment as a record before the book changes.
            getCurPlayingInfo();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // Saves the old book's break point before currentPlayId is overwritten with the
                // new id.
                mMusicBreakResumeDao.insertOrUpdate("" + ActionConstant.user_id, currentPlayId, "" + mCurrChapter.id, mMediaPlayer.getCurrentPosition());
            }
            int chapterId = intent.getIntExtra("chapterId", 0);
            String bookId = intent.getStringExtra("bookId");
            currentPlayId = String.valueOf(bookId);
            currentPlayBookName = intent.getStringExtra("bookName");
            boolean isPlay = intent.getBooleanExtra("isPlay", false);
            mPlayList.setAutorName(intent.getStringExtra("authorName"));

            // The book object travels through the static map filled by getSetBookAction, not
            // through extras; removing it means each entry is used once. When it is absent, a bare
            // AudioBookInfo holding only the id is built instead.
            AudioBookInfo book = sActionBook.remove("" + bookId);

            boolean isClearOldBook = intent.getBooleanExtra("isClearOldBook", false);

            if (book == null) {
                if (bookId.isEmpty()) {
                    return super.onStartCommand(intent, flags, startId);
                }
                book = new AudioBookInfo();
                book.id = bookId;
            }
            if (isClearOldBook) {
                mPlayList.clearOldBookInfo();
            }

            mPlayList.setBook(book, chapterId);
            // Listening time restarts at the moment play is requested.
            if (isPlay) {
                startSoundBookTime = System.currentTimeMillis();
                play();
            }
        } else if (ACTION_PLAY.equals(act)) {
            startSoundBookTime = System.currentTimeMillis();
            play();
        } else if (ACTION_PAUSE.equals(act)) {
            // The notification close button pauses through close and cancels the notification.
            // callClose saves the position without rebuilding the notification, which a plain
            // pause would post again.
            if (intent.hasExtra(INTENT_KEY)) {// close player view when notification
                getCurPlayingInfo();
                mNotificationManager.cancel(NOTIFY_ID_PLAY);
                close();
            } else {
                getCurPlayingInfo();
                pause();
            }
        } else if (ACTION_PLAY_PAUSE.equals(act)) {
            // Toggles on the player's actual state rather than on a stored flag.
            if (mMediaPlayer.isPlaying()) {
                getCurPlayingInfo();
                pause();
            } else {
                startSoundBookTime = System.currentTimeMillis();
                play();
            }
        } else if (ACTION_NEXT.equals(act)) {
            // From the notification: with the timer set (isShowTimeSet) next only pauses.
            // Otherwise the shared position advances but never past the last index; for example,
            // with currSize 10 and currPosition 9 it stays at 9 before the next chapter is
            // requested.
            if (intent.hasExtra(INTENT_KEY)) {// from notification
                if (SharedStatic.isShowTimeSet(this)) {// 从信息栏直接播放下一首时 只把正在播放的音频暂停
                    getCurPlayingInfo();
                    pause();
                } else {
                    if (SharedStatic.currPosition < SharedStatic.currSize - 1)
                        SharedStatic.currPosition++;
                    getCurPlayingInfo();
                    playNext();
                }
            } else {
                // In-app next leaves SharedStatic.currPosition alone here.
                getCurPlayingInfo();
                playNext();
            }
        } else if (ACTION_PREV.equals(act)) {
            if (intent.hasExtra(INTENT_KEY)) {// from notification
                // Decrements only above 0, so the shared position never goes negative.
                if (SharedStatic.currPosition > 0)
                    SharedStatic.currPosition--;
            }
            getCurPlayingInfo();
            playPre();
        } else if (ACTION_SEEK.equals(act)) {
            // Target in milliseconds, defaulting to 0 when the extra is missing.
            int position = intent.getIntExtra("seek", 0);
            seek(position);
        } else if (ACTION_STOP.equals(act)) {
            getCurPlayingInfo();
            // stopSelf leads to onDestroy, which saves the chapter and position; notification
            // stops also clear the shared play info.
            stopSelf();
            if (intent.hasExtra(INTENT_KEY)) {// from notification
                SharedStatic.clearCurrPlayInfo();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    public static void setAnnouncerName(String announcerName) {
        theAnnouncerName = announcerName;
    }

    /**
     * An explicit intent that names this class, so only this service receives the action.
     */
    private static Intent getAction(Context context, String act) {
        Intent i = new Intent(act);
        i.setClass(context, PlayService.class);
        return i;
    }

    /**
     * The book cannot be put in the extras, so it is stored in the static map under its id string
     * for onStartCommand to take; a second call for the same id before delivery overwrites the
     * first.
     */
    static Intent getSetBookAction(Context context, AudioBookInfo book, int chapterId, String authorName, boolean play, boolean isClearOldBook) {
        Intent i = getAction(context, ACTION_SETBOOK);
        i.putExtra("chapterId", chapterId);
        i.putExtra("bookId", book.id);
        i.putExtra("authorName", authorName);
        i.putExtra("isPlay", play);
        i.putExtra("bookName", book.name);
        i.putExtra("isClearOldBook", isClearOldBook);

        sActionBook.put("" + book.id, book);
        return i;
    }

    static Intent getPlayAction(Context context) {
        return getAction(context, ACTION_PLAY);
    }

    static Intent getPauseAction(Context context) {
        return getAction(context, ACTION_PAUSE);
    }

    static Intent getPlayPauseAction(Context context) {
        return getAction(context, ACTION_PLAY_PAUSE);
    }

    static Intent getNextAction(Context context) {
        return getAction(context, ACTION_NEXT);
    }

    /**
     * Notification variant of next: the INTENT_KEY extra makes onStartCommand move
     * SharedStatic.currPosition or just pause.
     */
    private Intent myNextAction(Context context) {
        Intent i = new Intent(ACTION_NEXT);
        i.putExtra(INTENT_KEY, true);
        i.setClass(context, PlayService.class);
        return i;
    }

    static Intent getPrevAction(Context context) {
        return getAction(context, ACTION_PREV);
    }

    private Intent myPrevAction(Context context) {
        Intent i = new Intent(ACTION_PREV);
        i.putExtra(INTENT_KEY, true);
        i.setClass(context, PlayService.class);
        return i;
    }

    static Intent getSeekAction(Context context, int position) {
        Intent i = getAction(context, ACTION_SEEK);
        i.putExtra("seek", position);
        return i;
    }

    static Intent getStopAction(Context context) {
        return getAction(context, ACTION_STOP);
    }

    /**
     * Close reuses the pause action; the INTENT_KEY extra turns it into a close.
     */
    private Intent closeAction(Context context) {
        Intent i = new Intent(ACTION_PAUSE);
        i.putExtra(INTENT_KEY, true);
        i.setClass(context, PlayService.class);
        return i;
    }

    /**
     * Hand-off store between the intent factory and onStartCommand, keyed by book id string.
     */
    private static HashMap<String, AudioBookInfo> sActionBook = new HashMap<String, AudioBookInfo>();

    /**
     * Releases any previous player and builds a new one with every listener attached; the
     * listeners drive the prepare, seek, completion and error flow.
     */
    private void createMediaPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A partial wake lock keeps the CPU running while audio plays with the screen off.
        mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setLooping(false);

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer. OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                callBuffing(percent);
            }
        });
        // prepare完成后触发，有断点时先跳到断点位置再播放
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Cleared first so the loaded callback can again start or prepare this player.
                isPreparing = false;
                PlayManager.PlayingInfo info = PlayManager.getInstance(PlayService.mTheService)
                        .getCurrPlayingInfo();
                // Without current playing info the player stays prepared but is not started.
                if (info == null || info.mBook == null || info.mCurrChapter == null) {
                    return;
                }
                // The saved break point is keyed by user, book and chapter. A positive value seeks
                // first and onSeekComplete starts playback; for example, a saved 65000 calls
                // seekTo(65000).
                int seekto = mMusicBreakResumeDao.getBreakResumePosition(
                        "" + ActionConstant.user_id, "" + info.mBook.id, "" + info.mCurrChapter.id);
                if (seekto <= 0) {
                    mp.start();
                    mUpdateTimeHandler.postDelayed(mUpdateTimeRunnable, UPDATE_TIME);
                    callPlayStateChanged(mp.isPlaying());
                } else {
                    mp.seekTo(seekto);
                }
            }
        });

        // Also fires after seeks made through seek, so seeking while paused resumes playback.
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mp.start();
                mUpdateTimeHandler.postDelayed(mUpdateTimeRunnable, UPDATE_TIME);
                callPlayStateChanged(mp.isPlaying());
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // With the timer set, playback stops at the end of the chapter instead of moving
                // on.
                if (SharedStatic.isShowTimeSet(PlayService.this)) {// 倒计时结束后没有必要再next一首了
                    pause();
                } else {// 自动播放下一曲
                    callProgress(mp.getCurrentPosition(), mp.getDuration());
                    callPlayStateChanged(mp.isPlaying());
                    // Advances while the shared position is below the last index; at the last
                    // index it reports finish and removes the notification. For example, with
                    // currSize 3, positions 0 and 1 go to next and position 2 finishes.
                    if (SharedStatic.currPosition < SharedStatic.currSize - 1) {
                        SharedStatic.currPosition++;
                        getCurPlayingInfo();
                        playNext();
                    } else if (SharedStatic.currPosition == SharedStatic.currSize - 1) {
                        getCurPlayingInfo();
                        PlayService.this.callFinish();
                        mNotificationManager.cancel(NOTIFY_ID_PLAY);
                    }
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // reset leaves the player idle, and isErrorReset makes the next load set the
                // source again even for the same chapter. Returning true marks the error as
                // handled, so onCompletion is not called.
                mp.reset();
                isErrorReset = true;
                updateNotification();
                PlayManager.getInstance(PlayService.this).callOnPlayStateChanged(mCurrChapter, false);
                return true;
            }
        });
    }

    private void play() {
        // Listeners show a loading state until the chapter callback reports.
        callLoading();
        mPlayList.getCurrChapter(mOnChapterLoaded);
        // Focus is requested after the chapter request; its listener pauses or resumes on later
        // focus changes.
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Reports stopped even when nothing was playing, which also saves the current position.
     */
    private void pause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        callPlayStateChanged(false);
    }

    /**
     * Pauses without rebuilding the notification, so the cancelled notification is not posted
     * again.
     */
    private void close() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        callClose(false);
    }

    private void playNext() {
        callLoading();
        mPlayList.getNextChapter(mOnChapterLoaded);
    }

    private void playPre() {
        callLoading();
        mPlayList.getPrevChapter(mOnChapterLoaded);
    }

    /**
     * Skips the call if already at the target and clamps values beyond the duration;
     * onSeekComplete then starts playback.
     */
    private void seek(int position) {
        int curr = mMediaPlayer.getCurrentPosition();
        int duration = mMediaPlayer.getDuration();
        if (curr != position) {
            if (position > duration) {
                position = duration;
            }
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * MediaButtonReceiver is initialized once with this service; registration with AudioManager
     * repeats on each call.
     */
    private void registerMediaButton() {
        if (mMediaButtonReceiver == null) {
            MediaButtonReceiver.ini(this);
            mMediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);
        }
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
    }

    private void unregisterMediaButton() {
        if (mMediaButtonReceiver != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
            MediaButtonReceiver.unini();
        }
    }

    private void callLoading() {
        PlayManager.getInstance(this).callOnLoading();
    }

    /**
     * Rebuilds the notification, and on every stopped report saves the position as a break point
     * for onPrepared to resume from.
     */
    private void callPlayStateChanged(boolean isPlaying) {
        updateNotification();

        if (!isPlaying && mMediaPlayer != null && mCurrChapter != null) {
            mMusicBreakResumeDao.insertOrUpdate("" + ActionConstant.user_id, currentPlayId, "" + mCurrChapter.id, mMediaPlayer.getCurrentPosition());
        }
        PlayManager.getInstance(this).callOnPlayStateChanged(mCurrChapter, isPlaying);
    }

    /**
     * Saves the position and informs PlayManager without refreshing the notification.
     */
    private void callClose(boolean isPlaying) {
        if (!isPlaying && mMediaPlayer != null) {
            mMusicBreakResumeDao.insertOrUpdate("" + ActionConstant.user_id, currentPlayId, "" + mCurrChapter.id, mMediaPlayer.getCurrentPosition());
        }
        PlayManager.getInstance(this).callOnPlayStateChanged(mCurrChapter, isPlaying);
    }

    private void callBuffing(int percent) {
        PlayManager.getInstance(this).callOnbuffing(mCurrChapter, percent);
    }

    private void callProgress(int curr, int all) {
        PlayManager.getInstance(this).callOnProgress(mCurrChapter, curr, all);
    }

    private void callChapterChanged() {
        updateNotification();
        PlayManager.getInstance(this).callOnChapterChanged(mCurrChapter);
    }

    private void callFinish() {
        PlayManager.getInstance(this).callOnFinish(mCurrChapter);
    }

    /**
     * Uri.encode keeps the listed characters, so scheme, path separators, query and existing
     * percent escapes survive while other characters are escaped; for example, "a b" becomes
     * "a%20b".
     */
    public static String encodeUrl(String url) {
        String noEncode = "-![.:/,%?&=]";
        String rlt = Uri.encode(url, noEncode);

        return rlt;
    }

    /**
     * The layout depends on the API level: above 17 both views, 11 to 17 only the normal view, 10
     * and below a view without buttons. It is posted only if built.
     */
    private void updateNotification() {
        initNotification();
        int level = Build.VERSION.SDK_INT;
        if (level > 17) {
            setContetView();
            setBigContentView();
        } else if (level > 10 && level <= 17) {
            setContetView();
        } else {
            setLevel10ContetView();
        }
        notifyMusicBox();
    }

    /**
     * Returns without building when no chapter or book is set, which leaves the earlier
     * notification in place.
     */
    void initNotification() {
        AudioBookInfo book = mPlayList.getAudioBook();
        if (mCurrChapter == null || book == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.music_noti_play);
        builder.setOngoing(true);
        builder.setTicker(mCurrChapter.name);
        builder.setAutoCancel(true);
        notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;

        Intent i = new Intent(this, PlayerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
        notification.contentIntent = contentIntent;
    }

    /**
     * The play or pause icon reflects the player state at build time, so it is rebuilt on every
     * state report.
     */
    void setContetView() {
        AudioBookInfo book = mPlayList.getAudioBook();
        if (mCurrChapter == null || book == null) {
            return;
        }
        AudioBookDetail audioBookDetail = new AudioBookDetail();
        audioBookDetail.bookName = book.name;
        audioBookDetail.authorName = mPlayList.getAutorName();
        audioBookDetail.announcerName = theAnnouncerName;

        Intent i = PlayerActivity.getStartIntent(this, book.id, audioBookDetail, 0);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        final RemoteViews normalViews = new RemoteViews(getPackageName(), R.layout.read_book_sound_noti_layout_normal);
        normalViews.setTextViewText(R.id.read_book_normal_name, mCurrChapter.name);

        if (mMediaPlayer.isPlaying()) {
            normalViews.setImageViewResource(R.id.read_book_paly_normal_pause, R.drawable.music_noti_pause);
        } else {
            normalViews.setImageViewResource(R.id.read_book_paly_normal_pause, R.drawable.music_noti_play);
        }

        // The cover is applied when loading completes; a null bitmap falls back to the default
        // cover.
        ZQUtils.loadImageAsync(book.cover, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    normalViews.setImageViewBitmap(R.id.read_book_noti_normal_conver, loadedImage);
                } else {
                    normalViews.setImageViewResource(R.id.read_book_noti_normal_conver, R.drawable.zq_book_cover_default);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        normalViews.setOnClickPendingIntent(R.id.read_book_normal_name, pi);
        normalViews.setOnClickPendingIntent(R.id.read_book_noti_normal_conver, pi);

        // The PendingIntents share request code 0 but differ by action, so they stay distinct, and
        // FLAG_UPDATE_CURRENT refreshes their extras.
        i = getPlayPauseAction(this);
        PendingIntent piPlay = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        normalViews.setOnClickPendingIntent(R.id.read_book_paly_normal_pause, piPlay);

        i = myNextAction(this);
        PendingIntent piNext = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        normalViews.setOnClickPendingIntent(R.id.read_book_paly_normal_next, piNext);

        i = closeAction(this);
        PendingIntent piClose = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        normalViews.setOnClickPendingIntent(R.id.read_book_normal_delete, piClose);

        notification.contentView = normalViews;
    }

    /**
     * Old API levels: the button views are hidden and only a tap on the notification opens the
     * player.
     */
    void setLevel10ContetView() {
        AudioBookInfo book = mPlayList.getAudioBook();
        if (mCurrChapter == null || book == null) {
            return;
        }
        AudioBookDetail audioBookDetail = new AudioBookDetail();
        audioBookDetail.bookName = book.name;
        audioBookDetail.authorName = mPlayList.getAutorName();
        audioBookDetail.announcerName = theAnnouncerName;

        Intent i = PlayerActivity.getStartIntent(this, book.id, audioBookDetail, 0);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        final RemoteViews normalViews = new RemoteViews(getPackageName(), R.layout.read_book_sound_noti_layout_normal);
        normalViews.setTextViewText(R.id.read_book_normal_name, mCurrChapter.name);

        ZQUtils.loadImageAsync(book.cover, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    normalViews.setImageViewBitmap(R.id.read_book_noti_normal_conver, loadedImage);
                } else {
                    normalViews.setImageViewResource(R.id.read_book_noti_normal_conver, R.drawable.zq_book_cover_default);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        normalViews.setViewVisibility(R.id.read_book_paly_normal_pause, View.GONE);
        normalViews.setViewVisibility(R.id.read_book_paly_normal_next, View.GONE);
        normalViews.setViewVisibility(R.id.read_book_normal_delete, View.GONE);

        notification.contentView = normalViews;
        notification.contentIntent = pi;
    }


    /**
     * The expanded view adds a previous button that the normal view lacks.
     */
    @SuppressLint("NewApi")
    void setBigContentView() {
        AudioBookInfo book = mPlayList.getAudioBook();
        if (mCurrChapter == null || book == null) {
            return;
        }
        final RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.read_book_sound_noti_layout_big);
        bigViews.setTextViewText(R.id.read_book_name, mCurrChapter.name);
        if (mMediaPlayer.isPlaying()) {
            bigViews.setImageViewResource(R.id.read_book_paly_pause, R.drawable.music_noti_pause);
        } else {
            bigViews.setImageViewResource(R.id.read_book_paly_pause, R.drawable.music_noti_play);
        }


        ZQUtils.loadImageAsync(book.cover, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    bigViews.setImageViewBitmap(R.id.read_book_noti_conver, loadedImage);
                } else {
                    bigViews.setImageViewResource(R.id.read_book_noti_conver, R.drawable.zq_book_cover_default);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        AudioBookDetail audioBookDetail = new AudioBookDetail();
        audioBookDetail.bookName = book.name;
        audioBookDetail.authorName = mPlayList.getAutorName();
        audioBookDetail.announcerName = theAnnouncerName;

        Intent i = PlayerActivity.getStartIntent(this, book.id + "", audioBookDetail, 0);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        bigViews.setOnClickPendingIntent(R.id.read_book_name, pi);
        bigViews.setOnClickPendingIntent(R.id.read_book_noti_conver, pi);

        i = getPlayPauseAction(this);
        PendingIntent piPlay = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        bigViews.setOnClickPendingIntent(R.id.read_book_paly_pause, piPlay);

        i = myPrevAction(this);
        PendingIntent piLast = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        bigViews.setOnClickPendingIntent(R.id.read_book_play_up, piLast);

        i = myNextAction(this);
        PendingIntent piNext = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        bigViews.setOnClickPendingIntent(R.id.read_book_play_next, piNext);

        i = closeAction(this);
        PendingIntent piClose = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        bigViews.setOnClickPendingIntent(R.id.read_book_delete, piClose);

        notification.bigContentView = bigViews;
    }


    /**
     * Posts only once the notification and its content intent exist, so nothing appears before the
     * first chapter is loaded.
     */
    public void notifyMusicBox() {
        if (null != notification && null != notification.contentIntent)
            mNotificationManager.notify(NOTIFY_ID_PLAY, notification);
    }

    /**
     * When the screen turns off during playback, the lock-screen activity is launched;
     * FLAG_ACTIVITY_NEW_TASK is required to start it from a receiver context.
     */
    private void registerLockScreen() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(10999);
        mLockScreenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mMediaPlayer.isPlaying()) {
                    Intent i = new Intent(context, LockScreenActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(i);
                }
            }
        };
        registerReceiver(mLockScreenReceiver, filter);
    }

    /**
     * Unregistering throws if the receiver is not registered; the exception is caught so onDestroy
     * can finish.
     */
    private void unregisterLockScreen() {
        try {
            unregisterReceiver(mLockScreenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLockScreenReceiver = null;
    }

    /**
     * Besides returning false when offline, it shows a toast and sends a pause command through
     * PlayManager.
     */
    private boolean checkNetWork(Context cx) {

        if (!NetWorkUtil.isNetAvailable(cx)) {
            Utils.showToast(cx, "网络已断开");
            PlayManager.getInstance(this).sendPauseCommand();
            return false;
        } else {
            return true;
        }

    }

    /**
     * 正在播放时记录本段听书时长，并重置计时起点
     */
    private void getCurPlayingInfo() {
        // While playing, stores the segment from startSoundBookTime to now and moves the start
        // forward; for example, a start of 1000 and a current time of 91000 record 90000 ms. When
        // not playing, it only resets the start.
        PlayManager.PlayingInfo currPlayingInfo = PlayManager.getInstance(this).getCurrPlayingInfo();
        if (currPlayingInfo != null) {
            if (currPlayingInfo.mIsPlaying) {//播放
                endtSoundBookTime = System.currentTimeMillis();
                soundBookTimeLength = endtSoundBookTime - startSoundBookTime;
                readRecordBean = new ReadRecordBean();
                readRecordBean.setBookName(currentPlayBookName);
                readRecordBean.setChapterId(currPlayingInfo.mCurrChapter.id);
                readRecordBean.setChapterName(currPlayingInfo.mCurrChapter.name);
                readRecordBean.setContentId(currentPlayId);
                readRecordBean.setStartTime(startSoundBookTime);
                readRecordBean.setTimeLength(soundBookTimeLength);
                readRecordBean.setAccount(ActionConstant.phone_number);
                // The enterprise id string is parsed as a long.
                readRecordBean.setEnterpriseId(Long.parseLong(AppConfig.getEnterpriseId()));
                if (PlayManager.getInstance(this).isPlayLocalAudio()) {
                    readRecordBean.setStatus("downLine");
                } else {
                    readRecordBean.setStatus("online");
                }
                startSoundBookTime = endtSoundBookTime;
                // The record is tagged offline or online depending on whether local audio is
                // playing, then stored through the DAO.
                soundRead_Dao.addSoundReadRecord(readRecordBean);

                // An upload is triggered only when the network is available; the stored record
                // remains for a later upload.
                if (NetWorkUtil.isNetAvailable(this)) {//触发上传
                    AddReadTimeAction.start();
                }


            } else {

                startSoundBookTime = System.currentTimeMillis();
            }
        }
    }
}
