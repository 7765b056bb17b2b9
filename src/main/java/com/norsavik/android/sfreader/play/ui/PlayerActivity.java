/*
 * Drives the audiobook player screen. It reads the book id and detail from the launch extras and
 * loads the online chapter list page by page. It builds a local chapter list from download records
 * when offline, or when the same book is already playing from local files. Play, pause, seek and
 * chapter-switch gestures from CircularMusicLayout are forwarded to the PlayManager singleton. The
 * playing position is shared through SharedStatic.currPosition, an index into whichever list is
 * active (mBook online, mLocalBook local), which many methods read and several rewrite. Three
 * bottom popups (chapter list with per-chapter downloads, downloaded files with single and batch
 * delete, and a sleep timer by duration or episode count backed by CountDownObserver) all route
 * their clicks back through this activity.
 */
package com.norsavik.android.sfreader.play.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQReaderTrackDao;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.CountDownObserver;
import com.norsavik.android.sfreader.play.PlayManager;
import com.norsavik.android.sfreader.play.PlayService;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.CircularMusicLayout;
import com.norsavik.android.sfreader.widget.DeleteRemindDialog;
import com.norsavik.android.sfreader.widget.LoadMoreListView;
import com.norsavik.android.sfreader.widget.ZqPlayerBatchDownloadDialog;
import com.norsavik.android.sfreader.widget.ZqPlayerSoundListSelectDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryAudioBookByColumnIdAction;
import com.brarovan.httpsdk.util.Util;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logic.action.AddViewPointAction;
import logic.action.SaveOnlineReadAction;
import logic.bean.DlListBean;
import logic.bean.ReadBook;
import logic.dao.external.BookMarks_Dao;
import logic.dao.external.DownLoadList_Dao;
import logic.hzdracom.reader.bean.AudioBookChapter;
import logic.hzdracom.reader.bean.AudioBookDetail;
import logic.hzdracom.reader.bean.AudioBookInfo;
import logic.hzdracom.reader.data.OnlineBookMark;
import logic.hzdracom.reader.data.SharedStatic;
import logic.util.FileUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;
import logic.util.logutil.LogUtil;

import nl.siegmann.epublib.util.StringUtil;

/**
 * Implements the three listener interfaces itself. One onClick switch serves the main buttons and
 * every popup. One onItemClick serves both the online chapter list and the downloaded list, which
 * it tells apart by whether downloadWindow is showing.
 */
public class PlayerActivity extends BaseBusinessActivity implements CircularMusicLayout.OnCircularMusicListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds whichever of the chapter-list popup or the timer popup was opened last. Each of their
     * openers dismisses this window before replacing it, so at most one of those two is shown at a
     * time.
     */
    private PopupWindow mWindow = null;
    private CircularMusicLayout circularMusicLayout;
    private RelativeLayout mSoundListLayout;
    private View mSoundListLine;
    private TextView mTotalChapterTv;
    private TextView tvTotalChapter;
    private TextView tvListSelect;
    private TextView tvBatchDownload;
    private ZqPlayerSoundListSelectDialog mSoundListSelectDialog;
    private ZqPlayerBatchDownloadDialog mBatchDownloadDialog;
    private LoadMoreListView lvPlay;
    /**
     * The online chapter list, grown page by page by LoadBookRun. setAudioBook also replaces it
     * with mLocalBook when the download popup is opened during local playback.
     */
    private AudioBookInfo mBook;
    /**
     * Built from download records by BuildLocalBook; its chapter order is the order in which
     * DownLoadList_Dao returns the records.
     */
    private AudioBookInfo mLocalBook;
    private ImageView ivBack;
    private TextView title;
    private ListView lvLocalBook;
    private TextView mTitle;
    private ImageView ivDownload;
    public static final int LACAL_LIST_REQUESTCODE = 0X75;
    /**
     * Sleep-timer durations in milliseconds, e.g. TAG_TIME_45 is 45 * 60 * 1000 = 2,700,000.
     * TAG_TIME_NULL (0) means no duration is chosen and matches none of the buttons in
     * updateTimeUI.
     */
    public final static int TAG_TIME_NULL = 0;
    public final static int TAG_TIME_10 = 10 * 60 * 1000;
    public final static int TAG_TIME_20 = 20 * 60 * 1000;
    public final static int TAG_TIME_30 = 30 * 60 * 1000;
    public final static int TAG_TIME_45 = 45 * 60 * 1000;
    public final static int TAG_TIME_60 = 60 * 60 * 1000;
    public final static int TAG_TIME_120 = 120 * 60 * 1000;
    public final static int TAG_TIME_180 = 180 * 60 * 1000;
    public final static int TAG_TIME_240 = 240 * 60 * 1000;
    /**
     * Episode counts for the stop-after-N-episodes timer. TAG_SET_NULL (0) means none is chosen
     * and is also the off value stored in SharedStatic.currTimingSetTag and
     * currTimingSetTempPosition.
     */
    public final static int TAG_SET_NULL = 0;
    public final static int TAG_SET_1 = 1;
    public final static int TAG_SET_2 = 2;
    public final static int TAG_SET_3 = 3;
    public final static int TAG_SET_4 = 4;
    public final static int TAG_SET_5 = 5;
    public final static int TAG_SET_6 = 6;
    public final static int TAG_SET_7 = 7;
    public final static int TAG_SET_8 = 8;
    /**
     * Intent extra keys that initData reads for the starting state of the two timer switches. A
     * missing key reads as false, so both switches start off.
     */
    public final static String TAG_PLAYER_TIMING_SET = "player_timing_set";
    public final static String TAG_PLAYER_TIMING_TIME = "player_timing_time";
    /**
     * Static, so the chosen duration, episode count and chapter total outlive a single activity
     * instance. initData overwrites all three from ZQPlayerTimingActivity each time the timer
     * popup opens.
     */
    private static int mTimeTag = 0;
    private static int mSetTag = 0;
    private static int mCount = 0;
    // UI control
    private TextView mTimingTimeStopTv;
    private TextView mTimingSetStopTv;
    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView mTvTime10;
    private TextView mTvTime20;
    private TextView mTvTime30;
    private TextView mTvTime45;
    private TextView mTvTime60;
    private TextView mTvTime120;
    private TextView mTvTime180;
    private TextView mTvTime240;
    private TextView mTvSet1;
    private TextView mTvSet2;
    private TextView mTvSet3;
    private TextView mTvSet4;
    private TextView mTvSet5;
    private TextView mTvSet6;
    private TextView mTvSet7;
    private TextView mTvSet8;
    private ImageView mTimingTimeIv;
    private ImageView mTimingSetIv;
    private Context mContext;
    /**
     * Switch states of the two timer modes. initData resets them from the intent extras each time
     * the popup opens, and onClick toggles them.
     */
    private boolean mIsTimingSet;
    private boolean mIsTimingTime;
    // 计时器
    private boolean mIsStart;

    /**
     * Set to true at the end of initMainData; mIObserver checks it when a countdown reports an
     * empty format.
     */
    private boolean isStart = true;
    private LinearLayout mEmptyLayout;//点击编辑没有文件时显示空图
    private LinearLayout mAllLayout;//点击编辑时显示出全选、全删

    private TextView mCancleTv;
    private LinearLayout mBatchDeleteLayout;//弹出Popwindow显示出批量删除
    private TextView mSelectAllTv;
    private TextView mDeleteTv;
    private View mLineView;
    /**
     * Intent extra that showReadBookSoundDownloadPOP reads to highlight a chapter in the
     * downloaded list. When it is missing, the fresh adapter keeps selectIndex -1 and no row is
     * highlighted.
     */
    public static final String AUDIO_CHAPTER_ID = "audio_chapter_id";
    /**
     * Handed to SaveOnlineReadAction in onCreate. Its handleMessage only reads msg.what and takes
     * no further action.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Must run after onCreate has read the extras, because the title text comes from
     * audioBookDetail.bookName.
     */
    protected void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A NullPointerException from a missing support action bar is caught here and ignored.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
        }
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_toolbar_back);
        title.setText(audioBookDetail.bookName);
    }

    private Toolbar toolbar;
    ///////////////////////////////////////////////////////////////////////
    private int currPage = 0;
    private View view;
    private AudioBookDetail audioBookDetail;
    private String bookId = "";
    private String contentId;
    private String chapterId;
    /**
     * -1 when the activity is launched through the shorter overloads or the PlayingInfo overload.
     * onDestroy updates the shelf only when it is not -1.
     */
    private int fromIndex;
    /**
     * Set when initMainData runs; updateAudio stores it as the start time of this listening
     * session.
     */
    private long startTime;
    /**
     * Id of the chapter that PlayManager reports as current. ListAdapter highlights the row whose
     * id matches it, initUI seeds it from the playing info, and onDestroy resets it to 0.
     */
    private int mLastChapterId = 0;
    OnlineBookMark mOnlineBookMark;
    SaveOnlineReadAction mSaveOnlineReadAction;

    /**
     * Reopens the player for whatever PlayManager is playing. It builds a minimal detail with
     * status 2, showIndex 0 (no popup), an empty contentId and the current chapter id. fromIndex
     * is left out, so onCreate reads -1. Nothing happens when info.mBook is null, and c must be an
     * Activity because of the cast.
     */
    public static void start(Context c, PlayManager.PlayingInfo info) {
        if (info.mBook != null) {
            Intent intent = new Intent();
            // REORDER_TO_FRONT brings an existing player instance forward instead of stacking a
            // new one; that instance then gets the extras through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass(c, PlayerActivity.class);
            AudioBookDetail detail = new AudioBookDetail();
            detail.bookName = info.mBook.name;
            detail.authorName = info.mAuthorName;
            detail.cover = info.mBook.cover;
            detail.status = 2;
            Bundle bundle = new Bundle();
            bundle.putSerializable("audioDetailBook", detail);
            bundle.putString("bookId", info.mBook.id);
            bundle.putInt("showIndex", 0);
            bundle.putString("contentId", "");
            // info.mCurrChapter must be non-null here, because its id is read without a check.
            bundle.putString("chapterId", String.valueOf(info.mCurrChapter.id));
            intent.putExtras(bundle);
            ((Activity) c).startActivityForResult(intent, 12295);
        }
    }


    /**
     * Shorthand that passes empty contentId and chapterId and fromIndex -1, so onDestroy leaves
     * the shelf alone for such launches.
     */
    public static void start(Context c, String bookId, AudioBookDetail detail, int showIndex) {
        start(c, bookId, detail, showIndex, "", "", -1);
    }

    /**
     * c must be an Activity; the player is started for a result with request code 12295.
     */
    public static void start(Context c, String bookId, AudioBookDetail detail, int showIndex, String contentId, String chapterId, int fromIndex) {
        Intent intent = getStartIntent(c, bookId, detail, showIndex, contentId, chapterId, fromIndex);
        ((Activity) c).startActivityForResult(intent, 12295);
    }

    public static Intent getStartIntent(Context context, String bookId, AudioBookDetail detail, int showIndex) {
        return getStartIntent(context, bookId, detail, showIndex, "", "", -1);
    }

    /**
     * Packs every launch value into one Bundle under the keys that onCreate reads back. The detail
     * travels as a Serializable, so the activity receives a deserialized copy of it.
     */
    public static Intent getStartIntent(Context context, String bookId, AudioBookDetail detail, int showIndex, String contentId, String chapterId, int fromIndex) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(context, PlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("audioDetailBook", detail);
        bundle.putString("bookId", bookId);
        bundle.putInt("showIndex", showIndex);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putInt("fromIndex", fromIndex);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Order matters here. The extras are read first because initToolBar uses audioBookDetail and
     * initMainData uses bookId. showIndex 1 (DOWNLOAD) schedules the chapter popup and 2
     * (DOWNLOADED) schedules the downloaded popup, both with a delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // getExtras() is used without a null check, so the launch intent must carry the bundle
        // built by start or getStartIntent.
        Bundle b = getIntent().getExtras();
        audioBookDetail = (AudioBookDetail) b.getSerializable("audioDetailBook");
        bookId = b.getString("bookId");
        showIndex = b.getInt("showIndex", 0);
        contentId = b.getString("contentId", "");
        chapterId = b.getString("chapterId", "");
        fromIndex = b.getInt("fromIndex", -1);
        mContext = this;

        initToolBar();
        initView();
        initMainData();
        if (showIndex == DOWNLOAD) {
            showListPOP();
        } else if (showIndex == DOWNLOADED) {
            showDownloadedPOP();
        }
        // Created after the popups are scheduled. Their one-second delay keeps the list rows,
        // which call mSaveOnlineReadAction.start while binding, from being drawn before this
        // assignment.
        mSaveOnlineReadAction = SaveOnlineReadAction.newSaveOnlineAction(mContext, mH);

    }


    /*
     * 初始化界面
     */
    private void initView() {
        author = (TextView) findViewById(R.id.audio_author);
        reporter = (TextView) findViewById(R.id.audio_reporter);
        progress = (TextView) findViewById(R.id.audio_progress);
        progress.requestFocus();
        chapter = (TextView) findViewById(R.id.audio_index);
        circularMusicLayout = (CircularMusicLayout) findViewById(R.id.audio_seekbar);
        circularMusicLayout.setOnCircularMusicListener(this);
        timerLayout = findViewById(R.id.player_timer);
        // The timer layout also serves as the anchor view that all three popups are shown against
        // with showAtLocation.
        this.view = timerLayout;

        chapterLayout = findViewById(R.id.player_chapter);
        downloadLayout = findViewById(R.id.player_download);
        timerLayout.setOnClickListener(this);
        chapterLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
    }

    /**
     * Sets up shared state and listeners, then picks a data source. With a network it requests the
     * first online page. It switches to local files when the same book already plays locally or
     * when there is no network. Both can happen, because online loading finishes later and initUI
     * then leaves an ongoing local session alone.
     */
    private void initMainData() {
        startTime = System.currentTimeMillis();
        // dlDao must exist before BuildLocalBook, updateDownload and the list adapter use it.
        dlDao = new DownLoadList_Dao(this);
        try {
            // Switching to a different book clears the shared play info. A null on either side
            // throws, the catch absorbs it, and SharedStatic is left untouched.
            if (bookId.compareToIgnoreCase(SharedStatic.currBookId) != 0) {
                SharedStatic.currBookId = bookId;
                SharedStatic.clearCurrPlayInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        circularMusicLayout.setCover(R.drawable.player_cover);

        // Resets the label to "00:00/00:00" until PlayManager reports progress.
        setTextProgress("00:00", "00:00");

        // Routes download-service messages (list refresh and progress) to handler; onResume
        // registers it again.
        AudioBookDownLoadService.setMsgHandler(handler);

        // Both registrations are undone in onDestroy, which removes the listener and unregisters
        // the observer.
        PlayManager.getInstance(this).addListener(mOnPlayListener);
        CountDownObserver.getInstance(this).registerObserver(mIObserver);

        // 网络可用的情况下，去读取网络在线数据
        if (NetWorkUtil.isNetAvailable(this)) {
            loadBook(true);
        }

        PlayManager.PlayingInfo currInfo = PlayManager.getInstance(this).getCurrPlayingInfo();
        //本地
        if (PlayManager.isPlaying() && currInfo != null && currInfo.isSameBook(bookId) && PlayManager.getInstance(this).isPlayLocalAudio()) {
            playLocalAudio();
        }
        // 网络不可用使用本地
        else if (!NetWorkUtil.isNetAvailable(this)) {
            playLocalAudio();
        }
        isStart = true;
    }

    /**
     * Colors only the elapsed part of the label. For "02:05" and "10:00" the text is "02:05/10:00"
     * and the span covers characters 0 to 5.
     */
    private void setTextProgress(String progress, String max) {
        String str = progress + "/" + max;
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan progressSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_alpha_more));
        builder.setSpan(progressSpan, 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.progress.setText(builder);
    }

    /**
     * Rebuilds mLocalBook from download records and shows the cover and title. It switches
     * PlayManager to local mode and, unless this book is already playing, resumes from the chapter
     * id saved in preferences. When no downloaded file remains, it shows a toast and changes
     * nothing.
     */
    private void playLocalAudio() {
        BuildLocalBook();

        if (mLocalBook == null || mLocalBook.list == null || mLocalBook.list.size() == 0) {
            Utils.showToast(this, "本地没有可播放的内容");
            return;
        }

        //设置头像
        ImageLoader.getInstance().loadImage(audioBookDetail.cover,
                new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        circularMusicLayout.setCover(loadedImage);
                    }
                });
        title.setText(mLocalBook.name);

        // 显示播放情况与状态

        PlayManager.PlayingInfo currInfo = PlayManager.getInstance(this).getCurrPlayingInfo();
        // Mirrors the current play state on the cover control without sending any command.
        if (currInfo != null && currInfo.isSameBook(bookId) && currInfo.mIsPlaying) {
            circularMusicLayout.play();
        } else {
            circularMusicLayout.pause();
        }
        PlayManager.getInstance(this).setIsPlayLocalAudio(true);
        SharedStatic.currSize = mLocalBook.list.size();

        // Sends a new book only when nothing plays or another book plays, so returning to a book
        // that is already playing does not restart it.
        if (!PlayManager.isPlaying() || (currInfo == null || !currInfo.isSameBook(bookId))) {
            int chapterId = SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getAudioCurrentChapterId(bookId);
            // If the saved chapter is not among the downloads, the search returns -1 and playback
            // begins at index 0 with that entry's id. For example, a saved id 1042 missing from
            // [7, 9] starts chapter 7.
            int curPos = GetLocalChapterIndex(chapterId);
            if (curPos < 0) {
                curPos = 0;
                chapterId = mLocalBook.list.get(curPos).id;
            }
            SharedStatic.currPosition = curPos;
            PlayManager.getInstance(this).sendSetBookCommand(mLocalBook, chapterId, 0, "", true, true);
        }

        updateBookName();
        updateDownload();
    }

    /**
     * Turns each surviving download record into an AudioBookChapter with one AudioFile whose url,
     * size and kbps come from the record; listen_pos becomes readPoints. chapter_id must be
     * numeric, or Integer.parseInt throws. count equals the number of chapters on disk.
     */
    public void BuildLocalBook() {
        mLocalBook = new AudioBookInfo();
        mLocalBook.id = bookId;
        mLocalBook.name = (audioBookDetail != null) ? audioBookDetail.bookName : "";
        mLocalBook.cover = (audioBookDetail != null) ? audioBookDetail.cover : "";
        mLocalBook.list = new ArrayList<AudioBookChapter>();
        // filterDownloaded removes records whose file is gone, deleting them from the DAO, before
        // the loop converts the rest.
        List<DlListBean> downloadList = dlDao.getDownLoadList("" + mLocalBook.id, true);
        filterDownloaded(downloadList);
        for (int i = 0; i < downloadList.size(); i++) {
            DlListBean dlBean = downloadList.get(i);
            AudioBookChapter chapter = new AudioBookChapter();
            chapter.id = Integer.parseInt(dlBean.chapter_id);
            chapter.name = dlBean.chapter_name;
            chapter.length = dlBean.duration;
            chapter.readPoints = dlBean.listen_pos;
            List<AudioBookInfo.AudioFile> audioFiles = new ArrayList<AudioBookInfo.AudioFile>();
            AudioBookInfo.AudioFile audioFile = new AudioBookInfo.AudioFile();
            audioFile.kbps = dlBean.kbps;
            audioFile.size = dlBean.total_size;
            audioFile.url = dlBean.dl_url;
            audioFiles.add(audioFile);
            chapter.audioFile = audioFiles;
            mLocalBook.list.add(chapter);
        }
        mLocalBook.count = mLocalBook.list.size();
    }

    /**
     * Receives PlayManager callbacks for any book. onProgress, onPlayStateChanged and
     * onChapterChanged act only when isSameBook(bookId) holds, while onFinish reacts for every
     * book.
     */
    private PlayManager.OnPlayListener mOnPlayListener = new PlayManager.OnPlayListener() {
        @Override
        public void onProgress(final PlayManager.PlayingInfo info) {
            // While the user drags (startTrack), progress updates are skipped so the knob does not
            // jump back under the finger. Positions are in milliseconds, so 125000 ms becomes
            // "02:05".
            if (info.isSameBook(bookId) && !startTrack) {
                circularMusicLayout.setProgress(info.mPositon, info.mDuration);
                String sTime = getTime(info.mPositon / 1000);
                String eTime = getTime(info.mDuration / 1000);
                setTextProgress(sTime, eTime);
            }
        }

        @Override
        public void onPlayStateChanged(final PlayManager.PlayingInfo info) {
            if (info.isSameBook(bookId)) {
                if (info.mIsPlaying) {
                    circularMusicLayout.play();
                } else {
                    circularMusicLayout.pause();
                }
            }
        }

        @Override
        public void onLoading(PlayManager.PlayingInfo info) {
            if (!info.isSameBook(bookId)) {

            }
        }

        @Override
        public void onBuffering(PlayManager.PlayingInfo info) {

        }

        @Override
        public void onChapterChanged(PlayManager.PlayingInfo info) {
            if (info.isSameBook(bookId)) {
                // The new id is stored before notifyDataSetChanged, so the redraw highlights the
                // new row.
                mLastChapterId = info.mCurrChapter.id;
                Log.i("test", "chapter" + info.mCurrChapter.name);
                syncChapterName();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // Forwards to the single listener registered through setChapterChangedListener, if
                // there is one.
                if (chapterChangedListener != null) {
                    chapterChangedListener.onChapterChanged(info);
                }
            }
        }

        @Override
        public void onFinish() {
            playFinish();
        }
    };

    /**
     * If PlayManager already holds this book and is paused, it only toggles. Otherwise it loads
     * the list chosen by PlayManager's local flag at SharedStatic.currPosition. Nothing is sent
     * when that list is empty or not loaded.
     */
    @Override
    public void onMusicPlay() {
        PlayManager.PlayingInfo currInfo = PlayManager.getInstance(this).getCurrPlayingInfo();
        if (currInfo != null && currInfo.isSameBook(bookId) && !PlayManager.isPlaying()) {
            PlayManager.getInstance(this).sendPlayPauseCommand();
        } else {
            AudioBookInfo audioBook3;
            if (PlayManager.getInstance(this).isPlayLocalAudio()) {
                audioBook3 = mLocalBook;
            } else {
                audioBook3 = mBook;
            }
            if ((audioBook3 != null && audioBook3.list != null && audioBook3.list.size() != 0)) {
                int chaId = 0;
                // A position past the end falls back to chapter id 0; with 10 chapters and
                // position 10, chaId stays 0.
                if (audioBook3.list.size() > SharedStatic.currPosition) {
                    chaId = audioBook3.list.get(SharedStatic.currPosition).id;
                }
                PlayManager.getInstance(this).sendSetBookCommand(audioBook3, chaId, 0, this.audioBookDetail.authorName, true, false);
            }
        }
    }

    /**
     * Mirror of onMusicPlay with the isPlaying test inverted. A playing session of this book is
     * toggled to pause; anything else loads the active list at the current position, with the same
     * fallback to chapter id 0.
     */
    @Override
    public void onMusicPause() {
        PlayManager.PlayingInfo currInfo = PlayManager.getInstance(this).getCurrPlayingInfo();
        if (currInfo != null && currInfo.isSameBook(bookId) && PlayManager.isPlaying()) {
            PlayManager.getInstance(this).sendPlayPauseCommand();
        } else {
            AudioBookInfo audioBook3;
            if (PlayManager.getInstance(this).isPlayLocalAudio()) {
                audioBook3 = mLocalBook;
            } else {
                audioBook3 = mBook;
            }
            if ((audioBook3 != null && audioBook3.list != null && audioBook3.list.size() != 0)) {
                int chaId = 0;
                if (audioBook3.list.size() > SharedStatic.currPosition) {
                    chaId = audioBook3.list.get(SharedStatic.currPosition).id;
                }
                PlayManager.getInstance(this).sendSetBookCommand(audioBook3, chaId, 0, this.audioBookDetail.authorName, true, false);
            }
        }
    }

    @Override
    public void onMusicProgress(int progress, boolean fromUser) {
        if (fromUser) {
            String sTime = getTime(progress / 1000);
            String eTime = getTime(circularMusicLayout.getMax() / 1000);
            setTextProgress(sTime, eTime);
        }
    }

    /**
     * 拖动
     */
    private boolean startTrack = false;

    /**
     * Starting a drag sets startTrack, which freezes PlayManager progress updates. Ending it
     * clears the flag and seeks once to the knob position, so the player gets a single seek per
     * drag.
     */
    @Override
    public void onMusicTrack(boolean start) {
        if (start) {
            startTrack = true;
        } else {
            startTrack = false;
            // 拖动结束后跳转到新的播放位置
            PlayManager.getInstance(this).sendSeekCommand(circularMusicLayout.getProgress());
        }
    }

    /**
     * dir true moves to the previous chapter and false to the next. SharedStatic.currPosition is
     * changed before the command is sent, so updateBookName shows the target chapter name at once.
     * Returns null in every branch.
     */
    @Override
    public Bitmap onMusicSwitch(boolean dir) {

        if (dir) {
            AudioBookInfo audioBook1;
            if (PlayManager.getInstance(this).isPlayLocalAudio()) {
                audioBook1 = mLocalBook;
            } else {
                audioBook1 = mBook;
            }
            if ((audioBook1 != null && audioBook1.list != null && audioBook1.list.size() != 0)) {
                // At index 0 only the first-chapter toast appears and no command is sent.
                if (0 == SharedStatic.currPosition) {
                    Utils.showToast(this, "已经是第一章");
                } else {
                    if (SharedStatic.currPosition > 0 && audioBook1.list != null) {
                        SharedStatic.currPosition--;
                    }

                    PlayManager.getInstance(this).sendPrevCommand();
                    updateBookName();
                }
            }
        } else {
            AudioBookInfo audioBook2;
            String hintStr;
            if (PlayManager.getInstance(this).isPlayLocalAudio()) {
                audioBook2 = mLocalBook;
                hintStr = "本地列表已是最后一章了";
            } else {
                audioBook2 = mBook;
                hintStr = "已经是最后一章了";
            }
            if ((audioBook2 != null && audioBook2.list != null && audioBook2.list.size() != 0)) {
                // With 20 chapters, next works from positions 0 to 18; at 19 the end-of-list hint
                // for the current mode is shown.
                if (audioBook2.list != null && SharedStatic.currPosition < audioBook2.list.size() - 1) {
                    //定时设置
                    if (SharedStatic.isShowTimeSet(this)) {
                        PlayManager.getInstance(this).sendPauseCommand();
                    } else {
                        SharedStatic.currPosition++;
                        PlayManager.getInstance(this).sendNextCommand();
                        updateBookName();
                    }
                } else {
                    Utils.showToast(this, hintStr);
                }
            }

        }
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_timer: {
                showPlayerTiming();
            }
            break;
            case R.id.player_chapter:
                // The chapter list needs online data, so it is refused with a network-disconnected
                // toast when offline.
                if (!NetWorkUtil.isNetAvailable(PlayerActivity.this)) {
                    Utils.showToast(PlayerActivity.this, "网络已断开");
                    return;
                }

                showListPOP();
                break;
            case R.id.player_download: {
                AudioBookInfo audioBook;
                // Chooses the list by PlayManager's local flag and makes it mBook. During local
                // playback, the download popup and every later reader of mBook therefore work on
                // mLocalBook.
                if (PlayManager.getInstance(this).isPlayLocalAudio()) {
                    audioBook = mLocalBook;
                } else {
                    audioBook = mBook;
                }
                //没有取到书籍信息
                if (audioBook == null) {
                    // Online loading has not finished yet, so a wait toast is shown instead of the
                    // popup.
                    Utils.showToast(this, "正在获取此听书的数据");
                    return;
                }
                setAudioBook(audioBook);
                showReadBookSoundDownloadPOP(this, view);
            }
            break;
            case R.id.sound_list_item_select_tv:
                int[] locationSelect = new int[2];
                v.getLocationOnScreen(locationSelect);
                // Places the range dialog at the tapped view's screen x and 11 pixels below its
                // top.
                soundListSelectDialog(this, locationSelect[0], locationSelect[1] + 11);
                break;
            case R.id.sound_list_item_batch_download_tv:
                int[] locationDownload = new int[2];
                v.getLocationOnScreen(locationDownload);
                batchDownloadDialog(this, locationDownload[0], locationDownload[1] + 11);
                break;
            // Enters edit mode: it shows cancel, select-all and delete, hides the batch-delete
            // entry, and clears every earlier selection.
            case R.id.zq_player_local_book_list_item_batch_delete_layout:
                mCancleTv.setVisibility(View.VISIBLE);
                mAllLayout.setVisibility(View.VISIBLE);
                mBatchDeleteLayout.setVisibility(View.GONE);
                setAllDlbeanSelectedorUnselected(false);
                isEditModel = true;
                adapter.notifyDataSetChanged();
                updateDeleteBtn();
                break;
            // Leaves edit mode: it restores the batch-delete entry, clears the selections and
            // redraws the rows with their delete icons.
            case R.id.zq_player_local_book_list_item_cancle_tv:
                mCancleTv.setVisibility(View.GONE);
                mAllLayout.setVisibility(View.GONE);
                mBatchDeleteLayout.setVisibility(View.VISIBLE);
                setAllDlbeanSelectedorUnselected(false);
                isEditModel = false;
                adapter.notifyDataSetChanged();
                updateDeleteBtn();
                break;
            // Toggles between selecting every row and none. The label then names what the next tap
            // will do, "全选" after unselecting and "取消全选" after selecting.
            case R.id.zq_player_local_book_list_item_all_select_tv:
                if (isAllSelected()) {
                    mSelectAllTv.setText("全选");
                    setAllDlbeanSelectedorUnselected(false);
                } else {
                    mSelectAllTv.setText("取消全选");
                    setAllDlbeanSelectedorUnselected(true);
                }
                adapter.notifyDataSetChanged();
                updateDeleteBtn();
                break;
            case R.id.zq_player_local_book_list_item_all_delete_tv:
                // With no row selected, delete leaves edit mode instead of opening the
                // confirmation dialog.
                boolean hasOneSeleceted = false;
                for (int i = 0; i < list.size(); i++) {
                    DlListBean bean = list.get(i);
                    if (bean.isSelected) {
                        hasOneSeleceted = true;
                        break;
                    }
                }
                if (!hasOneSeleceted) {
                    isEditModel = false;
                    mCancleTv.setVisibility(View.GONE);
                    mAllLayout.setVisibility(View.GONE);
                    mBatchDeleteLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.common_right_download_info:
                downloadBookSound();
                break;
            case R.id.common_title_back:
                // The download popup's back button is ivBack. The timer popup's back button, or
                // ivBack while downloadWindow is null, dismisses mWindow instead.
                if (v == ivBack && downloadWindow != null) {
                    downloadWindow.dismiss();
                } else if (mWindow != null) {
                    mWindow.dismiss();
                }
                break;
            // 定时时间
            case R.id.zq_player_timing_time_switch_iv:
                // The switch cannot be turned on before a duration button has been chosen.
                if (mTimeTag == TAG_TIME_NULL) {
                    Utils.showToast(mContext, "请选择定时时间");
                    return;
                }
                // Turning it on stores the duration in SharedStatic.currTimingTag and starts the
                // countdown in milliseconds, e.g. 600000 for 10 minutes. mIsStart lets
                // mTimeIObserver pause playback when it ends. Turning it off clears the duration,
                // both button rows and the countdown task.
                mIsTimingTime = !mIsTimingTime;
                setImageViewChecked(mTimingTimeIv, mIsTimingTime);
                if (mIsTimingTime) {
                    SharedStatic.currTimingTag = mTimeTag;
                    mIsStart = true;
                    CountDownObserver.getInstance(mContext).startTask(mTimeTag);
                } else {
                    // 时间清除
                    mTimeTag = TAG_TIME_NULL;
                    SharedStatic.currTimingTag = TAG_TIME_NULL;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(TAG_SET_NULL);
                    mIsStart = false;
                    CountDownObserver.getInstance(mContext).cancelTask();
                }
                showTimingTimeStop();
                break;
            // Duration buttons are ignored when already selected or while either timer runs, in
            // which case isTimingRun shows the toast. Choosing one removes the highlight from the
            // episode buttons.
            case R.id.zq_player_timing_time_btn_10:
                if (mTimeTag != TAG_TIME_10 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_10;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            case R.id.zq_player_timing_time_btn_20:
                if (mTimeTag != TAG_TIME_20 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_20;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            case R.id.zq_player_timing_time_btn_30:
                if (mTimeTag != TAG_TIME_30 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_30;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            case R.id.zq_player_timing_time_btn_45:
                if (mTimeTag != TAG_TIME_45 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_45;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            case R.id.zq_player_timing_time_btn_60:
                if (mTimeTag != TAG_TIME_60 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_60;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            case R.id.zq_player_timing_time_btn_120:
                if (mTimeTag != TAG_TIME_120 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_120;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            case R.id.zq_player_timing_time_btn_180:
                if (mTimeTag != TAG_TIME_180 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_180;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            case R.id.zq_player_timing_time_btn_240:
                if (mTimeTag != TAG_TIME_240 && !isTimingRun()) {
                    mTimeTag = TAG_TIME_240;
                    updateTimeUI(mTimeTag);
                    updateSetUI(TAG_SET_NULL);
                }
                break;
            // 定时集数
            case R.id.zq_player_timing_set_switch_iv:
                // The episode switch likewise needs a count before it can be turned on.
                if (mSetTag == TAG_SET_NULL) {
                    Utils.showToast(mContext, "请选择定集集数");
                    return;
                }
                mIsTimingSet = !mIsTimingSet;
                setImageViewChecked(mTimingSetIv, mIsTimingSet);
                if (mIsTimingSet) {
                    // The stop point is an absolute chapter index: the current position plus the
                    // count, capped at mCount. Position 48 with count 5 and 50 chapters gives 53,
                    // which is capped to 50.
                    int timeSetTotal = SharedStatic.currPosition + mSetTag;
                    // 设置终点，防止用户超过章节范围
                    if (mCount != TAG_SET_NULL && timeSetTotal >= mCount) {
                        timeSetTotal = mCount;
                    }
                    // The start position is kept so that showPlayerTiming can recover the count as
                    // stop point minus start; in the capped example that is 50 - 48 = 2.
                    SharedStatic.currTimingSetTempPosition = SharedStatic.currPosition;
                    SharedStatic.currTimingSetTag = timeSetTotal;
                    mTimingSetStopTv.setText(mSetTag + "集后停止播放");
                } else {
                    // Turning the switch off clears the count, the stop point and the start
                    // position, and removes both button highlights.
                    mSetTag = TAG_SET_NULL;
                    SharedStatic.currTimingSetTag = TAG_SET_NULL;
                    SharedStatic.currTimingSetTempPosition = TAG_SET_NULL;
                    updateTimeUI(TAG_SET_NULL);
                    updateSetUI(TAG_SET_NULL);
                }
                showTimingSetStop();
                break;
            // Episode buttons follow the same rules as the duration buttons, and choosing one
            // removes the duration highlight.
            case R.id.zq_player_timing_set_btn_1:
                if (mSetTag != TAG_SET_1 && !isTimingRun()) {
                    mSetTag = TAG_SET_1;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
            case R.id.zq_player_timing_set_btn_2:
                if (mSetTag != TAG_SET_2 && !isTimingRun()) {
                    mSetTag = TAG_SET_2;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
            case R.id.zq_player_timing_set_btn_3:
                if (mSetTag != TAG_SET_3 && !isTimingRun()) {
                    mSetTag = TAG_SET_3;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
            case R.id.zq_player_timing_set_btn_4:
                if (mSetTag != TAG_SET_4 && !isTimingRun()) {
                    mSetTag = TAG_SET_4;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
            case R.id.zq_player_timing_set_btn_5:
                if (mSetTag != TAG_SET_5 && !isTimingRun()) {
                    mSetTag = TAG_SET_5;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
            case R.id.zq_player_timing_set_btn_6:
                if (mSetTag != TAG_SET_6 && !isTimingRun()) {
                    mSetTag = TAG_SET_6;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
            case R.id.zq_player_timing_set_btn_7:
                if (mSetTag != TAG_SET_7 && !isTimingRun()) {
                    mSetTag = TAG_SET_7;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
            case R.id.zq_player_timing_set_btn_8:
                if (mSetTag != TAG_SET_8 && !isTimingRun()) {
                    mSetTag = TAG_SET_8;
                    updateTimeUI(TAG_TIME_NULL);
                    updateSetUI(mSetTag);
                }
                break;
        }

    }

    /**
     * Shows a range picker sized by mBook.count at absolute screen coordinates. Picking a range
     * scrolls the chapter list to row start - 1, so a start of 21 scrolls to row 20. Does nothing
     * until the online book is loaded.
     */
    private void soundListSelectDialog(Context context, int x, int y) {
        if (mBook != null) {
            mSoundListSelectDialog = new ZqPlayerSoundListSelectDialog(context, mBook.count);
            mSoundListSelectDialog.setSoundListSelectClick(new ZqPlayerSoundListSelectDialog.SoundListSelectClickListener() {
                @Override
                public void SoundListSelectClick(int start, int end) {
                    if (lvPlay != null) {
                        smoothScrollToPositionFromTop(lvPlay, start - 1);
                    }
                }
            });
            Window window = mSoundListSelectDialog.getWindow();
            /* 当window对象生成Dialog的同时,对象的属性也同时确定了 */
            WindowManager.LayoutParams wmlp = window.getAttributes();
            /* 该语句用来设置Dialog的位置,为top,left */
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.x = x;
            wmlp.y = y;
            window.setAttributes(wmlp);
            mSoundListSelectDialog.show();
        }
    }

    /**
     * 将列表滚动到指定位置的条目处
     *
     * @param view     ListView或者GridView等AbsListView
     * @param position 要滚动的View所在Item的position位置
     */
    public void smoothScrollToPositionFromTop(final AbsListView view,
                                              final int position) {
        // Returns the row view if it is on screen, or null if it is not.
        final View child = getChildAtPosition(view, position);
        // && binds tighter than ||. Scrolling starts when the row is off screen, or when it is not
        // flush with the top and either sits above the top or the list can still scroll down. A
        // row already at top 0, or below the top with no room left to scroll, leaves the list and
        // the picker as they are.
        if (child == null || child.getTop() != 0 && (child.getTop() <= 0 || ViewCompat.canScrollVertically(view, 1))) {
            // After the smooth scroll settles at SCROLL_STATE_IDLE, the listener removes itself
            // and posts setSelection, which snaps the row to the top and removes any offset left
            // by the animation.
            view.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        view.setOnScrollListener(null);
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                view.setSelection(position);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });
            // Posted so that the scroll starts after the current event. The -10 offset ends the
            // animation with the row 10 pixels above the top; below Honeycomb no smooth scroll is
            // started.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // 3.0以上的版本
                        view.smoothScrollToPositionFromTop(position, -10);
                    }
                }
            });
            // The picker closes only on this branch, that is, when a scroll was started.
            mSoundListSelectDialog.cancel();
        }
    }

    /**
     * Translates an adapter position into a child index. With first visible position 12 and
     * position 15 the index is 3, and the child is returned only if at least 4 children are laid
     * out.
     */
    public static View getChildAtPosition(final AdapterView view,
                                          final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if (index >= 0 && index < view.getChildCount()) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * On Wi-Fi the chosen range goes straight to addDownloads. On other networks a confirmation
     * about mobile-data charges must be accepted first. The range values are passed on unchanged.
     */
    private void batchDownloadDialog(final Context context, int x, int y) {
        if (mBook != null) {
            mBatchDownloadDialog = new ZqPlayerBatchDownloadDialog(context, mBook.count);
            mBatchDownloadDialog.setBatchDownloadClick(new ZqPlayerBatchDownloadDialog.BatchDownloadClickListener() {
                @Override
                public void BatchDownloadClick(int left, int right) {
                    final int fLeft = left;
                    final int fRight = right;
                    if (NetWorkUtil.isWiFiNetwork(context)) {
                        addDownloads(fLeft, fRight);
                    } else {
                        DeleteRemindDialog dialog = new DeleteRemindDialog(context);
                        dialog.setHintMessage("您目前连接的是移动网络，是否继续下载？产生的费用由运营商收取");
                        dialog.setOkBtnText("继续下载");
                        dialog.setDeleteRemindClick(new DeleteRemindDialog.DeleteRemindClickListener() {
                            @Override
                            public void DeleteRemindClick() {
                                addDownloads(fLeft, fRight);
                            }
                        });
                        dialog.show();
                    }

                }
            });
            Window window = mBatchDownloadDialog.getWindow();
            /* 当window对象生成Dialog的同时,对象的属性也同时确定了 */
            WindowManager.LayoutParams wmlp = window.getAttributes();
            /* 该语句用来设置Dialog的位置,为top,left */
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.x = x;
            wmlp.y = y;
            window.setAttributes(wmlp);
            mBatchDownloadDialog.show();
        }
    }

    /**
     * Requires a network and a loaded online book, because mBook.count bounds the episode timer.
     * It hands the count and current tags to the popup through ZQPlayerTimingActivity's static
     * setters, and a running duration timer takes precedence over an episode timer.
     */
    private void showPlayerTiming() {
        if (!NetWorkUtil.isNetAvailable(PlayerActivity.this)) {
            Utils.showToast(PlayerActivity.this, "网络已断开");
            return;
        }

        if (mBook == null) {
            Utils.showToast(this, "正在获取此听书的数据");
            return;
        }
        ZQPlayerTimingActivity.setCount(mBook.count);
        boolean isCurrTimingTimeTag = (SharedStatic.currTimingTag != TAG_TIME_NULL) ? true : false;
        boolean isCurrTimingSetTag = (SharedStatic.currTimingSetTag != TAG_SET_NULL) ? true
                : false;

        if (isCurrTimingTimeTag) {
            ZQPlayerTimingActivity.setTimeTag(SharedStatic.currTimingTag);
            ZQPlayerTimingActivity.setSetTag(TAG_SET_NULL);
        } else if (isCurrTimingSetTag) {
            ZQPlayerTimingActivity.setTimeTag(TAG_TIME_NULL);
            // Converts the stored absolute stop index back into a count; a stop index of 53 with a
            // start of 48 gives 5.
            ZQPlayerTimingActivity.setSetTag(SharedStatic.currTimingSetTag
                    - SharedStatic.currTimingSetTempPosition);
        } else {
            ZQPlayerTimingActivity.setTimeTag(TAG_TIME_NULL);
            ZQPlayerTimingActivity.setSetTag(TAG_SET_NULL);
        }

        showReadBookSoundTimePOP(PlayerActivity.this, view);
    }

    private DownLoadList_Dao dlDao;

    /**
     * Network and book are checked again when the range is confirmed, which on mobile networks
     * happens after a dialog. The book reaches ReadSoundBookDownloadList through a static setter
     * before the list opens with the range.
     */
    private void addDownloads(int left, int right) {
        if (!NetWorkUtil.isNetAvailable(this)) {
            Utils.showToast(PlayerActivity.this, "网络已断开");
            return;
        }
        if (mBook == null) {
            Utils.showToast(this, "正在获取此听书的数据");
            return;
        } else {
            if (mBook.id == null) {
                return;
            }
        }
        ReadSoundBookDownloadList.setAudioBook(mBook);
        ReadSoundBookDownloadList.openReadSoundBookDownloadList(this, left, right);
    }

    /**
     * Values of the showIndex extra: 1 opens the chapter popup and 2 the downloaded popup; 0 or
     * any other value opens neither.
     */
    private final int DOWNLOAD = 1;
    private final int DOWNLOADED = 2;


    /**
     * Queues one chapter. It builds a record with the service's file path, the file name "<chapter
     * id>.mp3", and the size, url and kbps from the chapter's AudioFile. State 3 is marked as
     * waiting in the case comments. Only a successful save asks the service to refresh the book
     * and redraws the list. getAudioFile() must not return null here.
     */
    private void setStartDownload(AudioBookChapter audioBookChapter) {
        if (mBook != null && dlDao != null) {
            DlListBean dlBean = new DlListBean();
            dlBean.book_id = "" + mBook.id;
            dlBean.chapter_id = "" + audioBookChapter.id;
            dlBean.chapter_name = audioBookChapter.name;
            dlBean.file_path = AudioBookDownLoadService.getAudioFilePath(this, dlBean.book_id, dlBean.chapter_id);
            dlBean.ext_name = "mp3";
            dlBean.file_name = dlBean.chapter_id + "." + dlBean.ext_name;
            dlBean.duration = audioBookChapter.length;
            dlBean.total_size = audioBookChapter.getAudioFile().size;
            dlBean.dl_url = audioBookChapter.getAudioFile().url;
            dlBean.kbps = audioBookChapter.getAudioFile().kbps;
            // The queue time in epoch milliseconds.
            dlBean.time_tamp = (new Date()).getTime();
            // 等待下载
            dlBean.state = 3;
            if (dlDao.saveDownload(dlBean)) {
                refreshDownloadBook();
                refreshAdapter();
            }
        }
    }

    private int showIndex;

    /**
     * Creates and attaches the adapter on first use. lvPlay must already exist, which means the
     * chapter popup has been opened.
     */
    private void refreshAdapter() {
        if (listAdapter == null) {
            listAdapter = new ListAdapter();
            lvPlay.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * While the download popup shows, a tap outside edit mode plays that downloaded chapter
     * locally and highlights it. Any other tap comes from the chapter list: local mode is turned
     * off, the shared position becomes the row index, and that online chapter is sent to
     * PlayManager.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                            long id) {
        if (downloadWindow != null && downloadWindow.isShowing()) {
            // In edit mode a tap does nothing here; selection goes through the row's select icon
            // instead.
            if (!isEditModel && list.size() >= 1) {
                String ChapterId = list.get(position).chapter_id;
                playDownloadedAudio(ChapterId);
                adapter.selectIndex = position;
                adapter.notifyDataSetChanged();
            }
        } else {
            PlayManager.getInstance(PlayerActivity.this).setIsPlayLocalAudio(false);
            // mBook must be loaded here, since its list size becomes the shared size.
            SharedStatic.currSize = mBook.list.size();
            SharedStatic.currPosition = position;
            updateBookName();
            AudioBookChapter chapter = listAdapter.getItem(position);
            PlayManager.getInstance(this).sendSetBookCommand(mBook, chapter.id, position, audioBookDetail.authorName, true, true);
        }
    }


    /**
     * Starts AudioBookDownLoadService with the refresh intent for this book's id; mBook must be
     * non-null.
     */
    private void refreshDownloadBook() {
        Intent i = AudioBookDownLoadService.getRefreshBookAction(this, "" + mBook.id);
        startService(i);
    }

    /**
     * Starts the service with the pause intent for the given download record id.
     */
    private void pauseDownLoad(int dlId) {
        Intent i = AudioBookDownLoadService.getPauseAction(this, dlId);
        startService(i);
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }

    /**
     * Runs on PlayManager's finish callback, whatever book finished, and shows the end-of-list
     * hint for the current mode.
     */
    private void playFinish() {
        String hintStr;
        if (PlayManager.getInstance(PlayerActivity.this).isPlayLocalAudio()) {
            hintStr = "本地列表已是最后一章了";
        } else {
            hintStr = "已经是最后一章了";
        }
        Utils.showToast(this, hintStr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                circularMusicLayout.releaseMusicTransform();
                break;
        }
        return circularMusicLayout.getGestureDetector().onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zq_player_ui_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.player_info == item.getItemId()) {
            showPlayerBookInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 离线时隐藏书籍详情入口
        if (!ZQUtils.getOnLineStatus()) {
            menu.findItem(R.id.player_info).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens the book info screen for this book id with bookType2 2, the same type value that
     * updateAudio stores for it.
     */
    protected void showPlayerBookInfo() {
        if (!NetWorkUtil.isNetAvailable(this)) {
            Utils.showToast(this, "网络已断开");
            return;
        }
        ZQBookInfo bookInfo = new ZQBookInfo();
        bookInfo.bookId = bookId;
        bookInfo.bookType2 = Integer.parseInt("2");
        ZQUtils.startZQBookInfoActivity(this, new ZQBinder.BinderData().setString("").setObject(bookInfo));
    }

    /**
     * Only one listener is kept, so setting another replaces the previous one.
     */
    public void setChapterChangedListener(
            OnChapterChangedListener chanagedListener) {
        this.chapterChangedListener = chanagedListener;
    }

    public static interface OnChapterChangedListener {
        public void onChapterChanged(PlayManager.PlayingInfo info);
    }

    /**
     * 去掉本地文件已不存在的下载记录
     */
    private void filterDownloaded(List<DlListBean> list) {
        // Changes the passed list in place. After remove(i) the next record shifts into slot i,
        // and i-- makes the loop test it. With files missing for b and c in [a, b, c, d], both are
        // checked and [a, d] remains.
        for (int i = 0; i < list.size(); i++) {
            DlListBean dlBean = list.get(i);
            String path = dlBean.file_path;
            File file = new File(path);
            if (!file.exists()) {
                dlDao.deleteDownload(dlBean.dl_id);
                list.remove(i);
                i--;
            }
        }
    }

    /**
     * Writes a bookmark entry and a reading-track record for this session. It is skipped when
     * bookId is empty or the online book has not loaded. The chapter id and name come from mBook
     * at SharedStatic.currPosition.
     */
    private void updateAudio() {
        if (audioBookDetail != null && !bookId.isEmpty()) {
            if (mBook == null) {
                return;
            }
            ReadBook book = new ReadBook();
            book.bookId = String.valueOf(bookId);
            book.bookType2 = 2;
            book.name = audioBookDetail.bookName;
            book.isOnline = 1;
            book.syncStatus = 0;
            book.logoUrl = audioBookDetail.cover;
            book.status = 2;
            // createTime and endTime are both the time of the pause, while startTime is the time
            // initMainData ran.
            book.createTime = System.currentTimeMillis();
            book.startTime = startTime;
            book.endTime = System.currentTimeMillis();
            // A position outside mBook.list or a null element falls back to the defaults below.
            if (mBook != null && mBook.list != null && SharedStatic.currPosition >= 0
                    && SharedStatic.currPosition < mBook.list.size()
                    && mBook.list.get(SharedStatic.currPosition) != null) {
                book.chapterId = mBook.list.get(SharedStatic.currPosition).id;
                book.chapterName = mBook.list.get(SharedStatic.currPosition).name;
            } else {
                book.chapterId = 1;
                book.chapterName = "--";
            }
            new BookMarks_Dao(this).updateAudio(ActionConstant.user_id, book, audioBookDetail.authorName);
            // The track index is 1-based, so position 0 is stored as "1".
            int trackIndex = SharedStatic.currPosition + 1;
            // 更新阅读记录
            ZQReaderTrackDao.getInstance(this).insertOrUpdateReaderRecord(book.bookId, book.createTime, book.startTime, book.endTime,
                    "" + trackIndex, book.chapterName);
        }
    }

    @Override
    protected void onDestroy() {
        // The shelf item is updated only when the launch supplied contentId, chapterId and a real
        // fromIndex through the full start overload. A saved audio id of -1 skips the update, and
        // bookId must parse as an integer.
        if (!StringUtil.isEmpty(contentId) && !StringUtil.isEmpty(this.chapterId) && fromIndex != -1 && !StringUtil.isEmpty(bookId)) {
            int chaId = SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getAudioId(Integer.valueOf(bookId));
            if (chaId != -1) {
                ShelfManager.getInstance().updateShelfItem(contentId, this.chapterId, fromIndex, String.valueOf(chaId), true, false, true, 0);
            }
        }
        mLastChapterId = 0;
        // Removes the play listener and both countdown observers, so the singletons stop calling
        // into this instance.
        PlayManager.getInstance(this).removeListener(mOnPlayListener);
        CountDownObserver.getInstance(this).unRegisterObserver(mIObserver);
        CountDownObserver.getInstance(this).unRegisterObserver(mTimeIObserver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any soft keyboard that the batch download dialog opened.
        if (mBatchDownloadDialog != null) {
            mBatchDownloadDialog.hideInputMothed();
        }
        // Saves the current chapter id, position and size per user. playLocalAudio and initUI read
        // the chapter id back to resume there on a later visit.
        SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setAudioCurrentChapterId(bookId, SharedStatic.currChapterId);
        SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setAudioId(bookId, SharedStatic.currPosition, SharedStatic.currSize);
        // Must follow the two saves above. It reads SharedStatic.currPosition as an index into
        // mBook.list.
        updateAudio();
    }

    @Override
    protected void onResume() {
        // Registers the download handler again each time the activity returns to the foreground,
        // then refreshes the chapter name, the download count and the list from shared state.
        super.onResume();
        if (handler != null) {
            AudioBookDownLoadService.setMsgHandler(handler);
        }
        syncChapterName();
    }

    /**
     * 同步当前章节名
     */
    private void syncChapterName() {
        // Resolves the chapter name from the active list at SharedStatic.currPosition, with range
        // and null checks. A name that is found is also stored in SharedStatic.currChapterName,
        // and an empty result falls back to that stored name. Then it refreshes the download count
        // and redraws the list.
        String name = "";
        if (PlayManager.getInstance(this).isPlayLocalAudio()) {
            if (mLocalBook != null && mLocalBook.list != null && mLocalBook.list.size() > 0
                    && SharedStatic.currPosition >= 0 && SharedStatic.currPosition < mLocalBook.list.size()
                    && mLocalBook.list.get(SharedStatic.currPosition) != null) {
                name = mLocalBook.list.get(SharedStatic.currPosition).name;
            }
        } else {
            if (mBook != null && mBook.list != null && SharedStatic.currPosition >= 0 && SharedStatic.currPosition < mBook.list.size()
                    && mBook.list.get(SharedStatic.currPosition) != null) {
                name = mBook.list.get(SharedStatic.currPosition).name;
            }
        }
        if (Utils.isNotEmpty(name)) {
            SharedStatic.currChapterName = name;
            chapter.setText(name);
        } else {
            chapter.setText(SharedStatic.currChapterName);
        }
        updateDownload();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 更新书籍名
     */
    private void updateBookName() {
        // Resolves the chapter name the same way as syncChapterName, then sets the author and
        // announcer labels. A missing announcer falls back to the author name, which PlayService
        // also receives. audioBookDetail must be non-null.
        String name = "";
        if (PlayManager.getInstance(this).isPlayLocalAudio()) {
            if (mLocalBook != null && mLocalBook.list != null && SharedStatic.currPosition >= 0 && SharedStatic.currPosition < mLocalBook.list.size()
                    && mLocalBook.list.get(SharedStatic.currPosition) != null) {
                name = mLocalBook.list.get(SharedStatic.currPosition).name;
            }
        } else {
            if (mBook != null && mBook.list != null && SharedStatic.currPosition >= 0 && SharedStatic.currPosition < mBook.list.size()
                    && mBook.list.get(SharedStatic.currPosition) != null) {
                name = mBook.list.get(SharedStatic.currPosition).name;
            }
        }
        if (Utils.isNotEmpty(name)) {
            SharedStatic.currChapterName = name;
            chapter.setText(name);
        } else {
            chapter.setText(SharedStatic.currChapterName);

        }

        if (Util.isNotEmpty(audioBookDetail.authorName)) {
            SharedStatic.currAuthor = "作者：" + audioBookDetail.authorName;
            author.setText("作者：" + audioBookDetail.authorName);
        } else {
            author.setText(SharedStatic.currAuthor);
        }
        if (Util.isNotEmpty(audioBookDetail.announcerName)) {
            reporter.setText("播音者：" + audioBookDetail.announcerName);
            PlayService.setAnnouncerName(audioBookDetail.announcerName);
        } else {
            reporter.setText("播音者：" + audioBookDetail.authorName);
            PlayService.setAnnouncerName(audioBookDetail.authorName);
        }
    }

    private void updateDownload() {
        // Returns early until the chapter popup's total label exists and the online book has an
        // id. It then shows a count such as "已下载3/120集" for 3 records of a 120-chapter book.
        if (mBook == null || StringUtil.isEmpty(mBook.id) || dlDao == null || tvTotalChapter == null) {
            return;
        }
        List<DlListBean> localDlListBean = dlDao.getDownLoadList(mBook.id, true);
        tvTotalChapter.setText("已下载" + localDlListBean.size() + "/" + mBook.count + "集");
    }

    /**
     * Formats seconds as mm:ss without an hour field: 125 gives "02:05" and 3725 gives "62:05".
     */
    private String getTime(int startTime) {
        int startsec = startTime % 60;
        String sSec;
        if (startsec < 10) {
            sSec = "0" + startsec;
        } else {
            sSec = String.valueOf(startsec);
        }
        int startmin = startTime / 60;
        String sMin;
        if (startmin < 10) {
            sMin = "0" + startmin;
        } else {
            sMin = String.valueOf(startmin);
        }
        return sMin + ":" + sSec;
    }

    /**
     * Prevents overlapping page requests. LoadBookRun clears it on the UI thread before it may
     * chain the next page.
     */
    private boolean isLoadingBook = false;

    /**
     * Requests the page after the chapters already held; with 40 chapters and a page size of 20,
     * currPage becomes 2 and then 3. Before mBook exists currPage only increments, so the first
     * call asks for page 1. The request runs through ZQThreadDispatcher and replies through
     * QryAudioBookListAction.
     */
    private void loadBook(boolean firstin) {
        if (isLoadingBook) {
            return;
        }
        isLoadingBook = true;
        if (mBook != null && mBook.list != null) {
            currPage = mBook.list.size() / QryAudioBookByColumnIdAction.PAGE_SIZE;
        }
        currPage++;

        ZQThreadDispatcher.dispatch(new QryAudioBookByColumnIdAction(this, bookId, "" + currPage, new QryAudioBookListAction(firstin)));
    }

    /**
     * Runs on the UI thread with one page, or with null after a failure. It adopts the first page
     * as mBook and appends later pages. It keeps fetching until the list reaches count, raising
     * count to the list size if the list grows past it. Each page also refreshes the list and
     * calls initUI.
     */
    private class LoadBookRun implements Runnable {
        private AudioBookInfo mLoadook;
        private boolean mbFirstin;

        public LoadBookRun(AudioBookInfo book, boolean firstin) {
            mLoadook = book;
            mbFirstin = firstin;
        }

        @Override
        public void run() {
            // Cleared first so that the chained loadBook below is not rejected by its own guard.
            isLoadingBook = false;
            if (mLoadook != null) {
                if (mBook == null) mBook = mLoadook;
                else {
                    // Updates the book's metadata from the new page, then appends that page's
                    // chapters.
                    mBook.copyBookInfo(mLoadook);
                    mBook.list.addAll(mLoadook.list);
                }
                if (mBook.list.size() >= mBook.count) {
                    mBook.count = mBook.list.size();
                } else {
                    loadBook(false);
                }

                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

                // Without launch detail, it builds one from the loaded book with an empty author,
                // because initUI and updateBookName read audioBookDetail.
                if (audioBookDetail == null && mBook != null) {
                    audioBookDetail = new AudioBookDetail();
                    audioBookDetail.cover = mBook.cover;
                    audioBookDetail.bookName = mBook.name;
                    audioBookDetail.authorName = "";
                }
                if (audioBookDetail.cover == null) {
                    audioBookDetail.cover = mBook.cover;
                }

                // Runs once per loaded page, with the flag that the first request carried.
                initUI(mbFirstin);

            } else {
                Utils.showToast(PlayerActivity.this, "连接超时...");
            }
        }
    }


    /**
     * Passes every outcome to the UI thread through runOnUiThread. Error codes and HTTP failures
     * become a null book, which LoadBookRun reports with a timeout toast.
     */
    private class QryAudioBookListAction implements ActionListener {
        boolean mbFirstin = true;

        QryAudioBookListAction(boolean firstin) {
            mbFirstin = firstin;
        }

        @Override
        public void OK(Object obj) {
            LogUtil.d("hss", "obj============" + obj);
            if (obj instanceof AudioBookInfo) {
                AudioBookInfo info = (AudioBookInfo) obj;
                runOnUiThread(new LoadBookRun(info, mbFirstin));
            }
        }

        @Override
        public void ERROR(int resultCode, String message) {
            runOnUiThread(new LoadBookRun(null, mbFirstin));
        }

        @Override
        public void HTTPERROR(int statusCode) {
            runOnUiThread(new LoadBookRun(null, mbFirstin));
        }
    }

    /**
     * Applies the loaded online data unless this book is already playing from local files. It
     * switches to online mode and shares the chapter count. When nothing or another book plays, it
     * starts at the chapter id saved in preferences, with index 0 as the fallback. firstin is
     * passed on to sendSetBookCommand.
     */
    private void initUI(boolean firstin) {
        PlayManager.PlayingInfo currInfo = PlayManager.getInstance(this).getCurrPlayingInfo();

        if (currInfo != null && currInfo.mCurrChapter != null) {
            mLastChapterId = currInfo.mCurrChapter.id;
        }
        // The only case skipped is this book playing locally right now, so an ongoing local
        // session is not pulled back to the online list.
        if (!PlayManager.isPlaying() || (currInfo == null || !currInfo.isSameBook(bookId) || !PlayManager.getInstance(this).isPlayLocalAudio())) {
            //设置头像
            ImageLoader.getInstance().loadImage(audioBookDetail.cover,
                    new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(false).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            circularMusicLayout.setCover(loadedImage);
                        }
                    });
            title.setText(mBook.name);

            // 显示播放情况与状态

            if (currInfo != null && currInfo.isSameBook(bookId) && currInfo.mIsPlaying) {
                circularMusicLayout.play();
            } else {
                circularMusicLayout.pause();
            }
            PlayManager.getInstance(this).setIsPlayLocalAudio(false);

            SharedStatic.currSize = mBook.list.size();
            if (!PlayManager.isPlaying() || (currInfo == null || !currInfo.isSameBook(bookId))) {
                int chapterId = SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).getAudioCurrentChapterId(bookId);
                int curPos = GetChapterIndex(chapterId);

                if (curPos < 0) {
                    curPos = 0;
                    // An empty list makes get(0) throw. The catch keeps the saved id and position
                    // 0.
                    try {
                        chapterId = mBook.list.get(curPos).id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SharedStatic.currPosition = curPos;
                PlayManager.getInstance(this).sendSetBookCommand(mBook, chapterId, 0, "", firstin, true);
            }


            updateBookName();
            updateDownload();
        }
    }


    /**
     * 获取ID对应的章节位置
     *
     * @param chapterId
     * @return
     */
    private int GetChapterIndex(int chapterId) {
        // Linear search by id. It returns -1 when mBook or its list is missing or no chapter
        // matches; ids [7, 9, 12] searched for 12 give 2.
        if (mBook != null) {
            if (mBook.list != null) {
                for (int i = 0; i < mBook.list.size(); i++) {
                    AudioBookChapter chapter = mBook.list.get(i);
                    if (chapter.id == chapterId) {
                        return i;
                    }
                }
            }
            return -1;
        }

        return -1;
    }

    /**
     * Same search over mLocalBook, used for the local resume and relocation paths.
     */
    private int GetLocalChapterIndex(int chapterId) {
        if (mLocalBook != null) {
            if (mLocalBook.list != null) {
                for (int i = 0; i < mLocalBook.list.size(); i++) {
                    AudioBookChapter chapter = mLocalBook.list.get(i);
                    if (chapter.id == chapterId) {
                        return i;
                    }
                }
            }
            return -1;
        }

        return -1;
    }

    /**
     * Rebuilds mLocalBook after files change. With no downloads left, it resets the shared
     * position and size and sends the empty book with chapter 0. Otherwise, only in local mode, it
     * finds the current chapter id in the new list, falling back to the first entry.
     */
    public void refreshLocalPlayList() {
        updateDownload();
        BuildLocalBook();

        if (mLocalBook == null || mLocalBook.list == null || mLocalBook.list.size() == 0) {
            SharedStatic.currPosition = 0;
            SharedStatic.currSize = 0;
            PlayManager.getInstance(PlayerActivity.this).sendSetBookCommand(mLocalBook, 0, 0, "", false, true);
            return;
        }

        if (PlayManager.getInstance(this).isPlayLocalAudio()) {
            int chapterId = SharedStatic.currChapterId;
            int curPos = GetLocalChapterIndex(chapterId);

            if (curPos < 0) {
                curPos = 0;
                chapterId = mLocalBook.list.get(curPos).id;
            }
            SharedStatic.currPosition = curPos;
            PlayManager.getInstance(PlayerActivity.this).sendSetBookCommand(mLocalBook, chapterId, 0, "", false, true);
        }

    }

    public void playDownloadedAudio(String chapterId) {
        // Builds mLocalBook if it is missing or empty, finds the row of the chapter id (0 when it
        // is absent), switches to local mode and plays from there. chapterId must be numeric.
        if (mLocalBook == null || mLocalBook.list == null || mLocalBook.list.size() == 0) {
            BuildLocalBook();
        }
        int position = 0;
        int size = mLocalBook.list.size();
        int intChapterId = Integer.parseInt(chapterId);
        for (int i = 0; i < size; i++) {
            AudioBookChapter chapter = mLocalBook.list.get(i);
            if (chapter.id == intChapterId) {
                position = i;
                break;
            }
        }
        SharedStatic.currSize = mLocalBook.list.size();
        PlayManager.getInstance(PlayerActivity.this).setIsPlayLocalAudio(true);
        SharedStatic.currPosition = position;
        updateBookName();
        PlayManager.getInstance(this).sendSetBookCommand(mLocalBook, intChapterId, position, audioBookDetail.authorName, true, true);
    }

    //////////////////////////////////////////////////////////////////////////

    private void showReadBookSoundPOP(Context c, View parent) {
        // Replaces any popup held in mWindow. The list, labels and adapter are created again each
        // time, and their fields then point at this popup's views.
        if (mWindow != null) {
            mWindow.dismiss();
        }
        View v = View.inflate(c, R.layout.read_book_sound_list_popwin, null);

        lvPlay = (LoadMoreListView) v.findViewById(R.id.read_book_sound_img_list);
        tvTotalChapter = (TextView) v.findViewById(R.id.sound_list_item_toatl_chapter);
        tvListSelect = (TextView) v.findViewById(R.id.sound_list_item_select_tv);
        tvBatchDownload = (TextView) v.findViewById(R.id.sound_list_item_batch_download_tv);
        tvListSelect.setOnClickListener(this);
        tvBatchDownload.setOnClickListener(this);
        listAdapter = new ListAdapter();
        lvPlay.setAdapter(listAdapter);
        lvPlay.setOnItemClickListener(this);
        // The load-more footer fetches the next page only while chapters are still missing and
        // otherwise ends its loading state. mBook must be loaded by the time the list scrolls to
        // its end.
        lvPlay.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mBook.list.size() < mBook.count) {
                    loadBook(false);
                } else {
                    lvPlay.onLoadMoreComplete();
                }
            }
        });
        // Full screen width and 400 dp high. Focusable with outside touch enabled, so touches
        // outside close it.
        mWindow = new PopupWindow(ZQUtils.getScreenWidth(),
                ZQUtils.dp2px(400));
        mWindow.setContentView(v);
        mWindow.setBackgroundDrawable(c.getResources().getDrawable(
                R.color.color_F7F7F7));
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setAnimationStyle(R.style.read_book_popwin_anim);
        // Any exception from showing the window is caught and printed, and the popup is then not
        // shown.
        try {
            mWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class ListHolder {
        ImageView currImg;
        ImageView ivDefault;
        ImageView ivLocal;
        RelativeLayout reLayout;
        TextView tvDownloading;
        TextView tvPause;
        TextView tvSize;
        TextView tvTime;
        TextView tvTitle;
    }

    /**
     * Each row shows one online chapter from mBook with its name, length, file size and download
     * status, which comes from a DownLoadList_Dao lookup per row.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows until the online book has loaded.
            return mBook == null ? 0 : mBook.list.size();
        }

        @Override
        public AudioBookChapter getItem(int position) {
            return mBook.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ListHolder();
                convertView = View.inflate(PlayerActivity.this, R.layout.sound_list_item, null);
                viewHolder.reLayout = (RelativeLayout) convertView.findViewById(R.id.sound_list_item_relativelayout);
                viewHolder.currImg = (ImageView) convertView.findViewById(R.id.sound_list_item_curr_img);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.sound_list_item_title);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.sound_list_item_time);
                viewHolder.tvSize = (TextView) convertView.findViewById(R.id.sound_list_item_size);
                viewHolder.tvDownloading = (TextView) convertView.findViewById(R.id.sound_list_item_local_downloading_tv);
                viewHolder.tvPause = (TextView) convertView.findViewById(R.id.sound_list_item_local_pause_tv);
                viewHolder.ivLocal = (ImageView) convertView.findViewById(R.id.sound_list_item_local_iv);
                viewHolder.ivDefault = (ImageView) convertView.findViewById(R.id.sound_list_item_local_default_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListHolder) convertView.getTag();
            }
            final AudioBookChapter audioBookChapter = getItem(position);
            // The row of the chapter PlayManager last reported gets a tinted background, the
            // current-chapter icon and bold title text; all other rows reset these, because views
            // are recycled.
            if (audioBookChapter.id == mLastChapterId) {
                viewHolder.reLayout.setBackgroundColor(getResources().getColor(R.color.color_font_40FFFFFF));
                viewHolder.currImg.setVisibility(View.VISIBLE);
                TextPaint tp2 = viewHolder.tvTitle.getPaint();
                tp2.setFakeBoldText(true);
            } else {
                viewHolder.reLayout.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.currImg.setVisibility(View.INVISIBLE);
                TextPaint tp2 = viewHolder.tvTitle.getPaint();
                tp2.setFakeBoldText(false);
            }
            viewHolder.tvTitle.setText(audioBookChapter.name);
            // The length in seconds is shown without padding, so 125 gives "2分5秒".
            int lTime = audioBookChapter.length;
            int sec = lTime % 60;
            int min = lTime / 60;
            viewHolder.tvTime.setText(min + "分" + sec + "秒");
            AudioBookInfo.AudioFile audioFile = audioBookChapter.getAudioFile();
            if (audioFile != null) {
                String size = Utils.getFileSizeString(audioFile.size);
                viewHolder.tvSize.setText(size);
                viewHolder.tvSize.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvSize.setVisibility(View.GONE);
            }
            if (dlDao != null && mBook != null && audioBookChapter != null) {
                String chapterId = String.valueOf(audioBookChapter.id);
                DlListBean dlListBean = dlDao.getDownLoadBean(mBook.id, chapterId);

                if (dlListBean != null) {
                    viewHolder.ivDefault.setVisibility(View.GONE);
                    // Each time a row with a download record is bound, an online bookmark is built
                    // and mSaveOnlineReadAction is started with it.
                    mOnlineBookMark = BookMarks_Dao.NewNetSystemBookmark("" + bookId, 1, "2", mBook.name, mBook.name, mBook.cover);
                    mOnlineBookMark.styleId = 2;
                    mSaveOnlineReadAction.start(mOnlineBookMark);
                    // States 1 to 3 are the ones named in the case comments, and state 4 shows the
                    // pause label. Each visible status view carries the row position as its tag,
                    // which onClickListener reads.
                    switch (dlListBean.state) {
                        case 1://已完成
                            viewHolder.ivLocal.setVisibility(View.VISIBLE);
                            viewHolder.tvDownloading.setVisibility(View.GONE);
                            viewHolder.tvPause.setVisibility(View.GONE);
                            viewHolder.ivLocal.setTag(position);
                            viewHolder.ivLocal.setOnClickListener(onClickListener);
                            break;
                        case 2://下载中
                            // Keeps the label of the last bound downloading row; message 5019 in
                            // handler writes progress into it.
                            mUpdateDownload = viewHolder.tvDownloading;
                            viewHolder.ivLocal.setVisibility(View.GONE);
                            viewHolder.tvPause.setVisibility(View.GONE);
                            viewHolder.tvDownloading.setVisibility(View.VISIBLE);
                            viewHolder.tvDownloading.setText("下载" + Utils.getPercent(dlListBean.current_size, dlListBean.total_size, 0) + "%");
                            viewHolder.tvDownloading.setTag(position);
                            viewHolder.tvDownloading.setOnClickListener(onClickListener);
                            break;
                        case 3://等待中
                            viewHolder.ivLocal.setVisibility(View.GONE);
                            viewHolder.tvPause.setVisibility(View.GONE);
                            viewHolder.tvDownloading.setVisibility(View.VISIBLE);
                            viewHolder.tvDownloading.setText("下载" + Utils.getPercent(dlListBean.current_size, dlListBean.total_size, 0) + "%");
                            viewHolder.tvDownloading.setTag(position);
                            viewHolder.tvDownloading.setOnClickListener(onClickListener);
                            break;
                        case 4:
                            viewHolder.ivLocal.setVisibility(View.GONE);
                            viewHolder.tvDownloading.setVisibility(View.GONE);
                            viewHolder.tvPause.setVisibility(View.VISIBLE);
                            viewHolder.tvPause.setTag(position);
                            viewHolder.tvPause.setOnClickListener(onClickListener);
                            break;
                    }
                } else {
                    viewHolder.ivDefault.setVisibility(View.VISIBLE);
                    viewHolder.tvDownloading.setVisibility(View.GONE);
                    viewHolder.tvPause.setVisibility(View.GONE);
                    viewHolder.ivLocal.setVisibility(View.GONE);
                }
            } else {
                viewHolder.ivDefault.setVisibility(View.VISIBLE);
                viewHolder.tvDownloading.setVisibility(View.GONE);
                viewHolder.tvPause.setVisibility(View.GONE);
                viewHolder.ivLocal.setVisibility(View.GONE);

            }

            // The default icon queues the chapter: on mobile networks after a data-usage
            // confirmation, on Wi-Fi directly, and in any other network state not at all.
            viewHolder.ivDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (com.pelrotra.sfreader.utils.Utils.getNetworkState(PlayerActivity.this) == com.pelrotra.sfreader.utils.Utils.NETWORK_STATE.MOBILE) {
                        deleteRemindDialog = new DeleteRemindDialog(PlayerActivity.this);
                        deleteRemindDialog.setDeleteText("继续下载");
                        deleteRemindDialog.setCancelText("停止下载");
                        deleteRemindDialog.setCancelBtnColor();
                        deleteRemindDialog.setShowText("当前为2G/3G/4G网络，继续下载会消耗手机流量");
                        deleteRemindDialog.setDeleteRemindClick(new DeleteRemindDialog.DeleteRemindClickListener() {
                                                                    @Override
                                                                    public void DeleteRemindClick() {
                                                                        setStartDownload(audioBookChapter);

                                                                    }
                                                                }
                        );
                        deleteRemindDialog.show();
                    } else if (com.pelrotra.sfreader.utils.Utils.getNetworkState(PlayerActivity.this) == com.pelrotra.sfreader.utils.Utils.NETWORK_STATE.WIFI) {
                        setStartDownload(audioBookChapter);
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Reads the record for the tapped row again at click time. State 1 offers deletion unless the
     * file is playing. States 2 and 3 pause. State 4 sets state 3 and asks the service to resume,
     * after a dialog on mobile networks.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object posOb = v.getTag();
            if (posOb != null) {
                int pos = (Integer) posOb;
                if (dlDao != null && mBook != null) {
                    final AudioBookChapter audioBookChapter = mBook.list.get(pos);
                    if (audioBookChapter != null) {
                        String chapterId = String.valueOf(audioBookChapter.id);
                        final DlListBean dlBean = dlDao.getDownLoadBean(mBook.id, chapterId);
                        if (dlBean != null) {
                            if (dlBean.state == 1) {
                                deleteRemindDialog = new DeleteRemindDialog(PlayerActivity.this);
                                deleteRemindDialog.setCancelBtnColor();
                                deleteRemindDialog.setDeleteRemindClick(new DeleteRemindDialog.DeleteRemindClickListener() {
                                            @Override
                                            public void DeleteRemindClick() {
                                                // A file counts as playing when PlayManager plays
                                                // and both the book id and the current chapter id
                                                // from SharedStatic match as strings.
                                                if (PlayManager.isPlaying() && dlBean.book_id.equals(SharedStatic.currBookId)
                                                        && dlBean.chapter_id.equals("" + SharedStatic.currChapterId)) {
                                                    Utils.showToast(PlayerActivity.this, "正在播放的文件不能被删除");
                                                } else {
                                                    dlDao.deleteDownload(dlBean.dl_id);
                                                    FileUtil.delFile(dlBean.file_path);
                                                    Utils.showToast(PlayerActivity.this, "删除成功");
                                                }
                                                refreshAdapter();
                                            }
                                        }
                                );
                                deleteRemindDialog.show();
                            } else if (dlBean.state == 2) {
                                pauseDownLoad(dlBean.dl_id);
                                refreshAdapter();
                            } else if (dlBean.state == 4) {
                                if (com.pelrotra.sfreader.utils.Utils.getNetworkState(PlayerActivity.this) == com.pelrotra.sfreader.utils.Utils.NETWORK_STATE.MOBILE) {
                                    deleteRemindDialog = new DeleteRemindDialog(PlayerActivity.this);
                                    deleteRemindDialog.setDeleteText("继续下载");
                                    deleteRemindDialog.setCancelText("停止下载");
                                    deleteRemindDialog.setCancelBtnColor();
                                    deleteRemindDialog.setShowText("当前为2G/3G/4G网络，继续下载会消耗手机流量");
                                    deleteRemindDialog.setDeleteRemindClick(new DeleteRemindDialog.DeleteRemindClickListener() {
                                                @Override
                                                public void DeleteRemindClick() {
                                                    dlDao.updateDownloadStatus(dlBean.dl_id, 3);
                                                    refreshDownloadBook();
                                                    refreshAdapter();
                                                }
                                            }
                                    );
                                    deleteRemindDialog.show();
                                } else if (com.pelrotra.sfreader.utils.Utils.getNetworkState(PlayerActivity.this) == com.pelrotra.sfreader.utils.Utils.NETWORK_STATE.WIFI) {
                                    dlDao.updateDownloadStatus(dlBean.dl_id, 3);
                                    refreshDownloadBook();
                                    refreshAdapter();
                                }

                            } else if (dlBean.state == 3) {
                                pauseDownLoad(dlBean.dl_id);
                                refreshAdapter();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * DAO used by the download popup; it is created each time that popup opens.
     */
    private DownLoadList_Dao downloadListDao;
    private TextView mUpdateDownload;
    private ListAdapter listAdapter;
    private OnChapterChangedListener chapterChangedListener;

    /**
     * Receives AudioBookDownLoadService messages once registered, and also runs the one-second
     * delayed popup openers.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 刷新章节列表
                case 5018:
                    refreshAdapter();
                    break;
                // 下载进度更新
                case 5019:
                    if (mUpdateDownload != null) {
                        mUpdateDownload.setText("下载" + msg.arg1 + "%");
                        // At 100 percent a view point named "contentDetailDownload_<book
                        // id>_<chapter id>" is recorded, using the chapter at
                        // SharedStatic.currPosition in mBook.
                        if (msg.arg1 == 100) {
                            AddViewPointAction.start("contentDetailDownload_" + bookId + "_"
                                    + mBook.list.get(SharedStatic.currPosition).id);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for the activity's lifetime. When a countdown reports an empty format,
     * SharedStatic.currTimingTag is reset to TAG_TIME_NULL.
     */
    private CountDownObserver.IObserver mIObserver = new CountDownObserver.IObserver() {
        @Override
        public void onChanged(int type, String format) {
            if (Util.isEmpty(format)) {
                if (!isStart) {
                    isStart = false;
                    PlayService.cancelService();
                }
                SharedStatic.currTimingTag = TAG_TIME_NULL;
            }
        }
    };

    /**
     * Registered when the timer popup opens. A non-empty format is the remaining time, shown as
     * "<format> 后停止播放". An empty one means the countdown ended: if the switch was turned on in
     * this popup (mIsStart), the service is cancelled and playback paused, and in every case the
     * label hides and the shared tag clears.
     */
    private CountDownObserver.IObserver mTimeIObserver = new CountDownObserver.IObserver() {
        @Override
        public void onChanged(int type, String format) {
            if (Util.isEmpty(format)) {
                if (mIsStart) {
                    mIsStart = false;
                    // 停止服务
                    PlayService.cancelService();
                    // 停止播放
                    PlayManager.getInstance(mContext).sendPauseCommand();
                }
                mTimingTimeStopTv.setVisibility(View.GONE);
                SharedStatic.currTimingTag = TAG_TIME_NULL;
            } else {
                mTimingTimeStopTv.setText(format + " 后停止播放");
                mTimingTimeStopTv.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Highlights the one button whose constant equals tag with a pressed background and white
     * text, and resets the rest. TAG_TIME_NULL, like any other non-matching value, highlights
     * none.
     */
    private void updateTimeUI(int tag) {
        mTvTime10.setBackgroundResource(tag == TAG_TIME_10 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvTime20.setBackgroundResource(tag == TAG_TIME_20 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvTime30.setBackgroundResource(tag == TAG_TIME_30 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvTime45.setBackgroundResource(tag == TAG_TIME_45 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvTime60.setBackgroundResource(tag == TAG_TIME_60 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvTime120.setBackgroundResource(tag == TAG_TIME_120 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvTime180.setBackgroundResource(tag == TAG_TIME_180 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvTime240.setBackgroundResource(tag == TAG_TIME_240 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        setColor(mTvTime10, tag == TAG_TIME_10);
        setColor(mTvTime20, tag == TAG_TIME_20);
        setColor(mTvTime30, tag == TAG_TIME_30);
        setColor(mTvTime45, tag == TAG_TIME_45);
        setColor(mTvTime60, tag == TAG_TIME_60);
        setColor(mTvTime120, tag == TAG_TIME_120);
        setColor(mTvTime180, tag == TAG_TIME_180);
        setColor(mTvTime240, tag == TAG_TIME_240);
    }

    /**
     * Same highlighting for the episode buttons; TAG_SET_NULL highlights none.
     */
    private void updateSetUI(int tag) {
        mTvSet1.setBackgroundResource(tag == TAG_SET_1 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvSet2.setBackgroundResource(tag == TAG_SET_2 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvSet3.setBackgroundResource(tag == TAG_SET_3 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvSet4.setBackgroundResource(tag == TAG_SET_4 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvSet5.setBackgroundResource(tag == TAG_SET_5 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvSet6.setBackgroundResource(tag == TAG_SET_6 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvSet7.setBackgroundResource(tag == TAG_SET_7 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        mTvSet8.setBackgroundResource(tag == TAG_SET_8 ? R.drawable.zq_player_timing_btn_press
                : R.drawable.zq_player_timing_btn_normal);
        setColor(mTvSet1, tag == TAG_SET_1);
        setColor(mTvSet2, tag == TAG_SET_2);
        setColor(mTvSet3, tag == TAG_SET_3);
        setColor(mTvSet4, tag == TAG_SET_4);
        setColor(mTvSet5, tag == TAG_SET_5);
        setColor(mTvSet6, tag == TAG_SET_6);
        setColor(mTvSet7, tag == TAG_SET_7);
        setColor(mTvSet8, tag == TAG_SET_8);
    }

    ///////////////////////////////////////////////////////////////////////
    private void showReadBookSoundTimePOP(Context c, View parent) {
        // Builds the timer popup from its layout on every open. The new views replace the previous
        // fields, and the starting state comes from ZQPlayerTimingActivity's static values through
        // initData.
        if (mWindow != null) {
            mWindow.dismiss();
        }

        View v = View.inflate(c, R.layout.zq_player_timing, null);
        mContext = this;
        timeFindViewById(v);
        setListeners();
        initData();
        updateTimeUI(mTimeTag);
        updateSetUI(mSetTag);
        showTimingTimeStop();
        showTimingSetStop();
        // Registered on every open; onDestroy unregisters it.
        CountDownObserver.getInstance(this).registerObserver(mTimeIObserver);

        mWindow = new PopupWindow(ZQUtils.getScreenWidth(),
                ZQUtils.dp2px(400));
        mWindow.setContentView(v);
        mWindow.setBackgroundDrawable(c.getResources().getDrawable(
                R.color.color_F7F7F7));
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setAnimationStyle(R.style.read_book_popwin_anim);
        try {
            mWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void timeFindViewById(View v) {
        mTvTitle = (TextView) v.findViewById(R.id.common_title_tv);
        mTvTitle.setText(mContext.getResources().getString(R.string.zq_player_timing));
        mTvTitle.setVisibility(View.VISIBLE);

        mIvBack = (ImageView) v.findViewById(R.id.common_title_back);
        mTimingTimeStopTv = (TextView) v.findViewById(R.id.zq_player_timing_time_stop_tv);
        mTimingSetStopTv = (TextView) v.findViewById(R.id.zq_player_timing_set_stop_tv);
        mTvTime10 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_10);
        mTvTime20 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_20);
        mTvTime30 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_30);
        mTvTime45 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_45);
        mTvTime60 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_60);
        mTvTime120 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_120);
        mTvTime180 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_180);
        mTvTime240 = (TextView) v.findViewById(R.id.zq_player_timing_time_btn_240);

        mTvSet1 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_1);
        mTvSet2 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_2);
        mTvSet3 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_3);
        mTvSet4 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_4);
        mTvSet5 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_5);
        mTvSet6 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_6);
        mTvSet7 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_7);
        mTvSet8 = (TextView) v.findViewById(R.id.zq_player_timing_set_btn_8);

        mTimingTimeIv = (ImageView) v.findViewById(R.id.zq_player_timing_time_switch_iv);
        mTimingSetIv = (ImageView) v.findViewById(R.id.zq_player_timing_set_switch_iv);

    }

    /**
     * Every timer control, including its back button, routes to onClick.
     */
    private void setListeners() {
        mIvBack.setOnClickListener(this);
        mTimingTimeIv.setOnClickListener(this);
        mTimingSetIv.setOnClickListener(this);

        mTvTime10.setOnClickListener(this);
        mTvTime20.setOnClickListener(this);
        mTvTime30.setOnClickListener(this);
        mTvTime45.setOnClickListener(this);
        mTvTime60.setOnClickListener(this);
        mTvTime120.setOnClickListener(this);
        mTvTime180.setOnClickListener(this);
        mTvTime240.setOnClickListener(this);

        mTvSet1.setOnClickListener(this);
        mTvSet2.setOnClickListener(this);
        mTvSet3.setOnClickListener(this);
        mTvSet4.setOnClickListener(this);
        mTvSet5.setOnClickListener(this);
        mTvSet6.setOnClickListener(this);
        mTvSet7.setOnClickListener(this);
        mTvSet8.setOnClickListener(this);
    }

    private void initData() {
        // The count and tags handed over through ZQPlayerTimingActivity's setters in showPlayerTiming.
        mCount = ZQPlayerTimingActivity.sCount;
        mTimeTag = ZQPlayerTimingActivity.sTimeTag;
        mSetTag = ZQPlayerTimingActivity.sSetTag;
        // getIntent() returns the launching intent, because onNewIntent does not call setIntent,
        // so both switches start from the original extras.
        mIsTimingTime = this.getIntent().getBooleanExtra(TAG_PLAYER_TIMING_TIME,
                false);
        mIsTimingSet = this.getIntent().getBooleanExtra(TAG_PLAYER_TIMING_SET,
                false);
        // The label is set for the stored count even while the switch is off; showTimingSetStop
        // decides whether it is visible.
        mTimingSetStopTv.setText(mSetTag + "集后停止播放");

        setImageViewChecked(mTimingTimeIv, mIsTimingTime);
        setImageViewChecked(mTimingSetIv, mIsTimingSet);
        // mIsStart stays false until the duration switch is turned on in this popup, so a
        // countdown from an earlier popup ends without a pause from mTimeIObserver.
        mIsStart = false;
    }

    private void setColor(TextView tv, boolean isPress) {
        if (isPress) {
            tv.setTextColor(mContext.getResources().getColor(
                    R.color.common_white));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        }
    }

    private void showTimingTimeStop() {
        if (mIsTimingTime) {
            mTimingTimeStopTv.setVisibility(View.VISIBLE);
        } else {
            mTimingTimeStopTv.setVisibility(View.GONE);
        }
    }

    private void showTimingSetStop() {
        if (mIsTimingSet) {
            mTimingSetStopTv.setVisibility(View.VISIBLE);
        } else {
            mTimingSetStopTv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true and shows a toast when either switch is on. Duration and episode buttons both
     * check it, so neither choice changes while a timer runs.
     */
    private boolean isTimingRun() {
        boolean result = false;
        if (mIsTimingTime) {
            Utils.showToast(mContext, "定时关闭已在运行");
            result = true;
        } else if (mIsTimingSet) {
            Utils.showToast(mContext, "定集关闭已在运行");
            result = true;
        }
        return result;
    }

    private void setImageViewChecked(ImageView imageView, boolean checked) {
        if (checked) {
            imageView
                    .setBackgroundResource(R.drawable.zq_player_timing_toggle_open);
        } else {
            imageView
                    .setBackgroundResource(R.drawable.zq_player_timing_toggle_close);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    @Override
    protected void onNewIntent(Intent intent) {
        // Only showIndex is taken from the new intent; every other extra keeps the value from the
        // first launch.
        showIndex = intent.getExtras().getInt("showIndex", 0);
        if (showIndex == DOWNLOAD) {
            showListPOP();
        } else if (showIndex == DOWNLOADED) {
            showDownloadedPOP();
        }

        // If the downloaded popup is already visible, its list and empty state are refreshed
        // immediately. A popup requested by this same intent opens one second later.
        if (downloadWindow != null && downloadWindow.isShowing()) {
            refreshDownloaded();
            showEmpty();
        }

        super.onNewIntent(intent);

    }

    /**
     * Posted on handler with a 1000 ms delay; it then opens the chapter popup and shows its
     * download count.
     */
    private void showListPOP() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showReadBookSoundPOP(PlayerActivity.this, view);
                updateDownload();
            }
        }, 1000);
    }

    /**
     * Posted with the same delay. It picks the list by PlayManager's local flag and stops with a
     * wait toast if that list is still null.
     */
    private void showDownloadedPOP() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioBookInfo audioBook;
                if (PlayManager.getInstance(PlayerActivity.this).isPlayLocalAudio()) {
                    audioBook = mLocalBook;
                } else {
                    audioBook = mBook;
                }
                //没有取到书籍信息
                if (audioBook == null) {
                    Utils.showToast(PlayerActivity.this, "正在获取此听书的数据");
                    return;
                }

                setAudioBook(audioBook);
                showReadBookSoundDownloadPOP(PlayerActivity.this, view);
            }
        }, 1000);
    }

    /** 下载popwindow **/
    private View timerLayout;
    private View chapterLayout;
    private View downloadLayout;
    private TextView progress;
    private TextView author;
    private TextView reporter;
    private TextView chapter;
    private DownLoadListAdapter adapter;
    private DeleteRemindDialog deleteRemindDialog;
    private View downloadPopView = null;
    private PopupWindow downloadWindow = null;

    /**
     * Replaces mBook outright, so every later reader of mBook, including the chapter adapter and
     * updateAudio, sees the new value.
     */
    public void setAudioBook(AudioBookInfo audioBook) {
        mBook = audioBook;

    }

    /**
     * Highlights the downloaded row whose chapter id equals ChapterId and returns. When nothing
     * matches, selectIndex becomes -1. An empty id or a null list leaves the adapter as it is.
     */
    private void setCurrentPlayChapter(String ChapterId) {
        if (Utils.isEmpty(ChapterId)) {

            return;
        }
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            DlListBean dlBean = list.get(i);
            if (ChapterId.equals(dlBean.chapter_id) && adapter != null) {
                adapter.selectIndex = i;
                adapter.notifyDataSetChanged();
                return;
            }
        }

        adapter.selectIndex = -1;
        adapter.notifyDataSetChanged();

    }

    /**
     * Toggles one row's selection in edit mode and swaps its check image directly, then updates
     * the delete button and the count label. The row position comes from the tag set in getView.
     */
    View.OnClickListener onDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object posOb = v.getTag();
            if (posOb != null) {
                int pos = (Integer) posOb;
                DlListBean dlBean = list.get(pos);
                if (dlBean.isSelected) {
                    dlBean.isSelected = false;
                    v.setBackgroundResource(R.drawable.read_book_sound_local_book_unselected);
                } else {
                    dlBean.isSelected = true;
                    v.setBackgroundResource(R.drawable.read_book_sound_local_book_selected);
                }
                updateDeleteBtn();
            }
        }
    };
    private RelativeLayout mRelativeLayout;
    private boolean isEditModel = false;
    /**
     * Download records shown in the download popup. refreshDownloaded replaces the whole list, and
     * the adapter and listeners index it by row position.
     */
    private List<DlListBean> list = new ArrayList<DlListBean>();

    /**
     * Unlike the other popups, the content view and the PopupWindow are created once and reused,
     * but views are looked up and listeners set again on every open. refreshDownloaded fills the
     * list before the adapter is created; the highlight, empty state and count label follow.
     */
    private void showReadBookSoundDownloadPOP(Context c, View parent) {
        if (downloadWindow != null) {
            downloadWindow.dismiss();
        }
        if (downloadPopView == null) {
            downloadPopView = View.inflate(c, R.layout.read_book_sound_local_book_list, null);
        }
        View v = downloadPopView;

        findViews(v);
        setDownloadListeners();

        // Context used by showDeleteDialog and by the delete toasts.
        context = this;
        downloadListDao = new DownLoadList_Dao(PlayerActivity.this);
        refreshDownloaded();
        adapter = new DownLoadListAdapter();
        lvLocalBook.setAdapter(adapter);
        String ChapterId = getIntent().getStringExtra(AUDIO_CHAPTER_ID);
        setCurrentPlayChapter(ChapterId);
        showEmpty();
        setChapter();
        if (downloadWindow == null) {
            downloadWindow = new PopupWindow(ZQUtils.getScreenWidth(),
                    ZQUtils.dp2px(400));
        }
        downloadWindow.setContentView(v);
        downloadWindow.setBackgroundDrawable(c.getResources().getDrawable(
                R.color.color_F7F7F7));
        downloadWindow.setOutsideTouchable(true);
        downloadWindow.setFocusable(true);
        downloadWindow.setAnimationStyle(R.style.read_book_popwin_anim);
        try {
            downloadWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findViews(View v) {
        // Edit-mode controls start hidden and the right download icon is shown.
        ivBack = (ImageView) v.findViewById(R.id.common_title_back);
        ivDownload = (ImageView) v.findViewById(R.id.common_right_download_info);
        mTitle = (TextView) v.findViewById(R.id.common_title_tv);
        mTitle.setText(getResources().getString(R.string.zq_player_local_book));
        ivDownload.setVisibility(View.VISIBLE);
        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.zq_player_local_book_list_RelativeLayout);
        mTotalChapterTv = (TextView) v.findViewById(R.id.zq_player_local_book_list_item_toatl_chapter);
        mAllLayout = (LinearLayout) v.findViewById(R.id.zq_player_local_book_list_item_all_layout);
        mAllLayout.setVisibility(View.GONE);
        mEmptyLayout = (LinearLayout) v.findViewById(R.id.zq_player_local_book_list_empty_layout);
        mBatchDeleteLayout = (LinearLayout) v.findViewById(R.id.zq_player_local_book_list_item_batch_delete_layout);
        mCancleTv = (TextView) v.findViewById(R.id.zq_player_local_book_list_item_cancle_tv);
        mCancleTv.setVisibility(View.GONE);
        mSelectAllTv = (TextView) v.findViewById(R.id.zq_player_local_book_list_item_all_select_tv);
        mDeleteTv = (TextView) v.findViewById(R.id.zq_player_local_book_list_item_all_delete_tv);
        mLineView = v.findViewById(R.id.zq_player_local_book_list_item_view_line);
        lvLocalBook = (ListView) v.findViewById(R.id.zq_player_local_book_list_lv);
    }

    private void setDownloadListeners() {
        ivBack.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        mBatchDeleteLayout.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);
        mSelectAllTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        lvLocalBook.setOnItemClickListener(this);
    }

    /**
     * With no records, it hides the header, divider and list and shows only the empty layout.
     */
    private void showEmpty() {
        if (list == null || list.size() == 0) {
            mRelativeLayout.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
            lvLocalBook.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRelativeLayout.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.VISIBLE);
            lvLocalBook.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * With an empty list the label keeps its previous text.
     */
    private void setChapter() {
        if (list != null && list.size() > 0) {
            mTotalChapterTv.setText("共下载" + list.size() + "集");
        }
    }

    /**
     * A null list leaves everything unchanged, including the adapter.
     */
    private void setAllDlbeanSelectedorUnselected(boolean isSelected) {
        if (list != null) {
            for (DlListBean bean : list) {
                bean.isSelected = isSelected;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On confirm it deletes each selected record and its file, except the one currently playing,
     * which only gets a toast. It then leaves edit mode and refreshes the list, the empty state,
     * the label and the local play list.
     */
    private void showDeleteDialog() {
        deleteRemindDialog = new DeleteRemindDialog(context);
        deleteRemindDialog.setDeleteRemindClick(new DeleteRemindDialog.DeleteRemindClickListener() {
                                                    @Override
                                                    public void DeleteRemindClick() {
                                                        for (int i = 0; i < list.size(); i++) {
                                                            DlListBean bean = list.get(i);
                                                            if (bean.isSelected) {
                                                                if (PlayManager.isPlaying() && bean.book_id.equals(SharedStatic.currBookId) && bean.chapter_id.equals("" + SharedStatic.currChapterId)) {
                                                                    Utils.showToast(context, "正在播放的文件不能被删除");
                                                                } else {
                                                                    downloadListDao.deleteDownload(bean.dl_id);
                                                                    FileUtil.delFile(bean.file_path);
                                                                }
                                                            }
                                                        }
                                                        isEditModel = false;
                                                        mCancleTv.setVisibility(View.GONE);
                                                        mAllLayout.setVisibility(View.GONE);
                                                        mBatchDeleteLayout.setVisibility(View.VISIBLE);
                                                        refreshDownloaded();
                                                        showEmpty();
                                                        setChapter();
                                                        refreshLocalPlayList();
                                                    }
                                                }
        );
        deleteRemindDialog.show();
    }

    /**
     * Returns true for an empty list, so tapping select-all on an empty list takes the unselect
     * path.
     */
    private boolean isAllSelected() {
        for (DlListBean dlBean : list) {
            if (!dlBean.isSelected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Also returns true for an empty list, which keeps delete unclickable.
     */
    private boolean isAllUnselected() {
        for (DlListBean dlBean : list) {
            if (dlBean.isSelected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delete is clickable only while something is selected. The label shows "已选择N集" for N selected
     * rows and falls back to the downloaded total when nothing is selected.
     */
    private void updateDeleteBtn() {
        if (isAllUnselected()) {
            mDeleteTv.setClickable(false);
        } else {
            mDeleteTv.setClickable(true);
        }
        int count = 0;
        for (DlListBean dlBean : list) {
            if (dlBean.isSelected) {
                count++;
            }
        }
        if (count > 0) {
            mTotalChapterTv.setText("已选择" + count + "集");
        } else {
            setChapter();
        }

    }

    /**
     * Reloads the records for mBook's id and drops and deletes those whose file is missing, using
     * the same in-place removal as filterDownloaded. It then rebuilds the local play list and
     * redraws. mBook must be set.
     */
    private void refreshDownloaded() {
        list = downloadListDao.getDownLoadList("" + mBook.id,
                true);
        for (int i = 0; i < list.size(); i++) {
            DlListBean dlBean = list.get(i);
            String path = dlBean.file_path;
            File file = new File(path);
            if (!file.exists()) {
                downloadListDao.deleteDownload(dlBean.dl_id);
                list.remove(i);
                i--;
            }
        }
        refreshLocalPlayList();

        if (adapter != null) adapter.notifyDataSetChanged();
    }


    /**
     * Reopens the download popup from its own header icon after the network and book checks;
     * setAudioBook(mBook) leaves mBook as it is.
     */
    private void downloadBookSound() {
        if (!NetWorkUtil.isNetAvailable(PlayerActivity.this)) {
            Utils.showToast(PlayerActivity.this, "网络已断开");
            return;
        }

        if (mBook == null) {
            Utils.showToast(this, "正在获取此听书的数据");
            return;
        }
        setAudioBook(mBook);
        showReadBookSoundDownloadPOP(this, view);


    }

    public class DownLoadListAdapter extends BaseAdapter {

        /**
         * Row drawn in the highlight color; onItemClick and setCurrentPlayChapter set it, and -1
         * highlights none.
         */
        private int selectIndex = -1;

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public DlListBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.read_book_sound_local_book_list_item, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.read_book_sound_local_book_list_item_title_tv);
                holder.tvTatilTime = (TextView) convertView
                        .findViewById(R.id.read_book_sound_local_book_list_item_time_tv);
                holder.tvBookSoundSize = (TextView) convertView
                        .findViewById(R.id.read_book_sound_local_book_list_item_size_tv);
                holder.ivImageDelete = (ImageView) convertView
                        .findViewById(R.id.read_book_sound_local_book_list_item_delete_iv);
                holder.ivImageSelete = (ImageView) convertView
                        .findViewById(R.id.read_book_sound_local_book_list_item_selected_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DlListBean bean = (DlListBean) getItem(position);

            holder.tvTitle.setText(bean.chapter_name);
            // The default color is set on every bind before the highlight check, so recycled views
            // do not keep the highlight.
            holder.tvTitle.setTextColor(getResources().getColor(R.color.color_333333));
            if (selectIndex == position) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.color_4ec1e8));
            }


            // The duration is padded to two digits per field, so 125 seconds gives "02分05秒".
            int second = bean.duration;
            int minute = second / 60;
            second = second % 60;

            String tatilTime;
            String min;
            String sec;
            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = "" + minute;
            }
            if (second < 10) {
                sec = "0" + second;
            } else {
                sec = "" + second;
            }

            tatilTime = min + "分" + sec + "秒";
            holder.tvTatilTime.setText(tatilTime);
            holder.tvBookSoundSize.setText(Utils
                    .getFileSizeString(bean.total_size));
            // Edit mode swaps the delete icon for a selection icon whose image follows
            // bean.isSelected.
            if (isEditModel) {
                holder.ivImageDelete.setVisibility(View.GONE);
                holder.ivImageSelete.setVisibility(View.VISIBLE);
                if (bean.isSelected) {
                    holder.ivImageSelete.setBackgroundResource(R.drawable.read_book_sound_local_book_selected);
                } else {
                    holder.ivImageSelete.setBackgroundResource(R.drawable.read_book_sound_local_book_unselected);
                }
                holder.ivImageSelete.setTag(position);
                holder.ivImageSelete.setOnClickListener(onDownloadClickListener);
            } else {
                holder.ivImageDelete.setVisibility(View.VISIBLE);
                holder.ivImageSelete.setVisibility(View.GONE);
            }
            // Per-row delete with confirmation. It refuses the chapter that is currently playing,
            // and in either case it then leaves edit mode and refreshes the list, label and local
            // play list.
            holder.ivImageDelete
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteRemindDialog = new DeleteRemindDialog(PlayerActivity.this);
                            deleteRemindDialog.setDeleteRemindClick(new DeleteRemindDialog.DeleteRemindClickListener() {
                                @Override
                                public void DeleteRemindClick() {
                                    if (PlayManager.isPlaying() && bean.book_id.equals(SharedStatic.currBookId) && bean.chapter_id.equals("" + SharedStatic.currChapterId)) {
                                        Utils.showToast(context, "正在播放的文件不能被删除");
                                    } else {
                                        downloadListDao.deleteDownload(bean.dl_id);
                                        FileUtil.delFile(bean.file_path);
                                        Utils.showToast(PlayerActivity.this, "删除成功");
                                    }
                                    isEditModel = false;
                                    refreshDownloaded();
                                    showEmpty();
                                    setChapter();
                                    refreshLocalPlayList();
                                }
                            });
                            deleteRemindDialog.show();
                        }
                    });
            return convertView;
        }

    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvTatilTime;
        private TextView tvBookSoundSize;
        private ImageView ivImageDelete;
        private ImageView ivImageSelete;
    }

    /**
     * Set when the download popup opens, before showDeleteDialog can use it.
     */
    private Context context;
}
