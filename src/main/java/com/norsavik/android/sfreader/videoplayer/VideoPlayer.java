/*
 * Wraps a VideoPlayView with an overlay made of a MediaController, a title bar, a waiting
 * indicator and a volume bar, and turns touches and controller callbacks into playback actions.
 * init must run before start or any touch handling: it inflates the overlay, attaches the prepare,
 * completion and error listeners, and picks a stream URL, which start then loads. One Handler
 * carries two kinds of message: progress refreshes posted every 500 ms by a Timer, and a toggle
 * that shows or hides the overlay. mLastPosition keeps the playback position across pause, stop
 * and quality switches, and onDestroy cancels the timer and pending messages before stopping
 * playback.
 */
package com.norsavik.android.sfreader.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.bean.ZQVideoInfo;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends RelativeLayout implements MediaController.MediaControllerImp,
        VideoTitleLayout.VideoTitleImp {

    /**
     * Time of the last touch-down, first set in initData; a new touch-down within the double-tap
     * timeout of it counts as a double tap.
     */
    private long	curTime;
    /**
     * Position of the last ACTION_DOWN; MOVE deltas are measured from here, so they are totals for
     * the gesture, not per-event steps.
     */
    private float	lastX;
    private float	lastY;

    private Context context;
    private ZQVideoInfo videoInfo;
    private VideoPlayView videoPlayView;
    private String url;
    private MediaController videoController;
    private VolumnProgressBar volumnProgressBar;
    private VideoTitleLayout videoTitleLayout;
    private View waitView;

    /**
     * -1 means no saved position; pause saves the current position, stop resets it to 0, and a
     * source switch saves it before reloading.
     */
    private int mLastPosition = -1;

    private static final int AUTO_HIDE_DELAY = 5000;
    private static final int UPDATE_PROGRESS_INTERVAL = 500;

    private boolean isShowing;
    private Timer seekTimer;
    /**
     * False until setAutoHideEnabled(true), so hideAfterTime schedules nothing by default.
     */
    private boolean mAutoHideEnabled;

    private final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private final int MESSAGE_UPDATE_PRGRESS = 1;
    private final int MESSAGE_TOGGLE = 2;

    private ZQVideo video;

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Overlay views are looked up before initData runs, because initData calls into
     * videoController and videoTitleLayout.
     */
    public void init(VideoPlayView videoPlayView, ZQVideo video)
    {
        inflate(context, R.layout.video_player_layout, this);
        videoController = (MediaController) findViewById(R.id.video_controller);
        videoController.setMediaControllerListener(this);
        videoTitleLayout = (VideoTitleLayout) findViewById(R.id.video_title_layout);
        videoTitleLayout.setVideoTitleListener(this);
        this.videoPlayView = videoPlayView;
        this.video = video;

        videoInfo = video.getVideoInfo();

        initVideoView(videoPlayView);

        this.waitView = findViewById(R.id.progress);
        this.volumnProgressBar = (VolumnProgressBar) findViewById(R.id.volumn_progress);
        initData();
    }

    /**
     * Takes the first non-empty URL in the order HD, SD, SHD, original and reports its type to the
     * controller; for example, an empty HD URL with an SD URL set gives url = SD and type 0.
     */
    private void initData() {
        isShowing = false;
        curTime = System.currentTimeMillis();
        if (videoInfo != null) {
            // video types: 0 = SD, 1 = HD, 2 = SHD, 4 = original
            if (!TextUtils.isEmpty(videoInfo.getHdMp4Url())) {
                url = videoInfo.getHdMp4Url();
                videoController.switchVideoType(1);
            }else if (!TextUtils.isEmpty(videoInfo.getSdMp4Url())) {
                url = videoInfo.getSdMp4Url();
                videoController.switchVideoType(0);
            } else if (!TextUtils.isEmpty(videoInfo.getShdMp4Url())) {
                url = videoInfo.getShdMp4Url();
                videoController.switchVideoType(2);
            } else if (!TextUtils.isEmpty(videoInfo.getOrigUrl())) {
                url = videoInfo.getOrigUrl();
                videoController.switchVideoType(4);
                videoController.setVideoInfoIfNull();
            }
        }

        // Reached when videoInfo is null or all four quality URLs are empty; the plain video URL
        // is used instead.
        if (url == null) {
            url = video.getUrl();
            videoController.setVideoInfoIfNull();
        }

        videoTitleLayout.setVideoInfo(video.getName(), video.getDescription());
        hideAfterTime();

    }

    /**
     * Hides the waiting indicator once prepared; the info listener also hides it on rendering
     * start or track lagging and reports only those two codes as handled.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            hideWaiting();

            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra) {
                    boolean result = false;
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            result = true;
                            hideWaiting();
                            break;
                    }
                    return result;
                }
            });

        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stop();
        }
    };

    /**
     * Returning true marks the error as handled; playback is stopped, a toast is shown and the
     * host activity is finished.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stop();
            Toast.makeText(context, context.getString(R.string.video_play_error),
                    Toast.LENGTH_SHORT).show();
            safeFinish();
            return true;
        }
    };

    private void initVideoView(VideoPlayView videoView) {
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnErrorListener(onErrorListener);
    }

    /**
     * Only URLs starting with http, rtp, rtsp or mms are loaded ("https" already matches "http");
     * any other URL, such as one starting with "file", shows the error toast and finishes the
     * activity.
     */
    public void start()
    {
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https") || url.startsWith("rtp")
                || url.startsWith("rtsp") || url.startsWith("mms"))) {
            Uri uri = Uri.parse(url);
            videoPlayView.setVideoURI(uri);
            play();
        } else {
            Toast.makeText(context, context.getString(R.string.video_play_error),
                    Toast.LENGTH_SHORT).show();
            safeFinish();
        }
    }

    /**
     * Marks the controller as playing and restarts the progress timer before starting the view.
     */
    public void play()
    {
        videoController.play();
        startUpdateProgressTimer();
        videoPlayView.start();
    }

    /**
     * Same as play, but first seeks to the saved position unless none was saved (-1).
     */
    public void playAndRestore()
    {
        videoController.play();
        startUpdateProgressTimer();
        if (mLastPosition != -1) {
            videoPlayView.seekTo(mLastPosition);
        }
        videoPlayView.start();
    }

    /**
     * Refreshes the bar once before pausing so it shows the final position; the progress timer is
     * not cancelled here.
     */
    public void pause()
    {
        videoController.pause();
        onUpdateProgress();
        videoPlayView.pause();
        mLastPosition = videoPlayView.getCurrentPosition();
    }

    /**
     * Resets the saved position to 0, so a later playAndRestore starts from the beginning; runs on
     * completion and on error.
     */
    public void stop()
    {
        videoController.pause();
        mLastPosition = 0;
        videoPlayView.pause();
    }

    private void hideWaiting() {
        waitView.setVisibility(GONE);
    }

    /**
     * Restarts the auto-hide countdown each time the overlay is shown.
     */
    public void show(boolean animate) {
        isShowing = true;
        hideAfterTime();
        videoController.show(animate);
        videoTitleLayout.show(animate);
    }

    /**
     * Removes any pending toggle so a queued message cannot show the overlay again right after
     * hiding it.
     */
    public void hide(boolean animate) {
        isShowing = false;
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        videoController.hide(animate);
        videoTitleLayout.hide(animate);
    }


    /**
     * Always clears the pending toggle; a new one fires after 5000 ms only when auto-hide is
     * enabled.
     */
    private void hideAfterTime() {
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        if(mAutoHideEnabled) {
            toggleHandler.sendEmptyMessageDelayed(MESSAGE_TOGGLE, AUTO_HIDE_DELAY);
        }
    }

    /**
     * Cancels the previous Timer so only one runs; the task runs on the timer thread, so it posts
     * to the Handler instead of touching views, first at once and then every 500 ms.
     */
    private void startUpdateProgressTimer()  {
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        seekTimer = new Timer();
        seekTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                toggleHandler.obtainMessage(MESSAGE_UPDATE_PRGRESS).sendToTarget();
            }
        }, 0, UPDATE_PROGRESS_INTERVAL);
    }

    /**
     * Passes the view's current position and duration to the controller's progress bar.
     */
    private void onUpdateProgress() {
        videoController.setProgressBar(videoPlayView.getCurrentPosition(),
                videoPlayView.getDuration());
    }

    /**
     * The timer is cancelled before progress messages are removed, so it cannot queue new ones
     * afterwards.
     */
    public void onDestroy() {
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        toggleHandler.removeMessages(MESSAGE_UPDATE_PRGRESS);
        videoPlayView.stopPlayback();
    }

    public void setAutoHideEnabled(boolean set) {
        mAutoHideEnabled = set;
    }

    /**
     * Finishes the host activity unless it is already finishing.
     */
    private void safeFinish() {
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // With a 300 ms timeout, taps 200 ms apart toggle play or pause; a lone tap
                // instead schedules an overlay toggle for 300 ms later.
                if (System.currentTimeMillis() - curTime < DOUBLE_TAP_TIMEOUT) {
                    if (videoController.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                } else {
                    toggleHandler.removeMessages(MESSAGE_TOGGLE);
                    toggleHandler.sendEmptyMessageDelayed(MESSAGE_TOGGLE, DOUBLE_TAP_TIMEOUT);
                }
                curTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX() - lastX;
                float y = ev.getY() - lastY;
                VolumnProgressBar mVProBar = volumnProgressBar;
                // Once vertical scrolling has begun, every move goes to the volume bar; otherwise
                // it starts only when the vertical distance exceeds the touch slop and the
                // horizontal one. With a slop of 16, dx 5 and dy 20 start it, while dx 30 and dy
                // 20 do not.
                if (mVProBar.ismIsTouchScrolling()) {
                    mVProBar.onTouchScroll(x, y);
                } else {
                    int xInt = Math.abs((int) x);
                    int yInt = Math.abs((int) y);
                    if (yInt > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        if (yInt > xInt) {
                            mVProBar.setmIsTouchScrolling(true);
                            mVProBar.onTouchScroll(x, y);
                        }
                    }
                }

                // Movement past the slop on either axis cancels the pending toggle, so a drag does
                // not show or hide the overlay.
                if (Math.abs(x) > ViewConfiguration.get(context).getScaledTouchSlop()
                        || Math.abs(y) > ViewConfiguration.get(context).getScaledTouchSlop() ) {
                    toggleHandler.removeMessages(MESSAGE_TOGGLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture by hiding the volume bar, which also clears its scrolling flag.
                mVProBar = volumnProgressBar;
                mVProBar.hide();
                break;
            // DOWN, MOVE, UP and CANCEL return true so this view keeps receiving the gesture;
            // other actions go to RelativeLayout.
            default:
                result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Created with the view, so messages are handled on the thread that built it; MESSAGE_TOGGLE
     * flips the overlay according to isShowing.
     */
    private Handler toggleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MESSAGE_UPDATE_PRGRESS) {
                onUpdateProgress();
            } else if(msg.what == MESSAGE_TOGGLE) {
                if(!isShowing) {
                    show(true);
                } else {
                    hide(true);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void cancelControllerHide() {
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        videoTitleLayout.hide(true);
    }

    @Override
    public void back() {
        safeFinish();
    }

    @Override
    public void cancelTitleHide() {
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        videoController.hide(true);
    }

    @Override
    public void onProgressTurn(int type, int progress) {
        // 0: drag started, 2: drag stopped, otherwise seek
        if (type == 0) {
            toggleHandler.removeMessages(MESSAGE_TOGGLE);
        } else if (type == 2) {
            toggleHandler.sendEmptyMessageDelayed(MESSAGE_TOGGLE, DOUBLE_TAP_TIMEOUT);
        } else {
            videoPlayView.seekTo(progress);
        }
    }

    @Override
    public void onPlay()
    {
        play();
    }

    @Override
    public void onPause()
    {
        pause();
    }

    @Override
    public void onVideoSrcType(int type)
    {
        String old = url;
        if (videoInfo == null) {
            return;
        }
        switch (type) {
            case 2:
                url = videoInfo.getShdMp4Url();
                break;
            case 1:
                url = videoInfo.getHdMp4Url();
                break;
            case 0:
                url = videoInfo.getSdMp4Url();
                break;
        }
        // On a real change, saves the position, stops, shows the waiting indicator, reattaches the
        // listeners, loads the new URI, and seeks back after play.
        if (!old.equals(url)) {
            mLastPosition = videoPlayView.getCurrentPosition();
            videoPlayView.stopPlayback();
            waitView.setVisibility(VISIBLE);
            initVideoView(videoPlayView);
            Uri uri = Uri.parse(url);
            videoPlayView.setVideoURI(uri);
            play();
            if (mLastPosition != -1) {
                videoPlayView.seekTo(mLastPosition);
            }
        }
    }

    @Override
    public void onDownloadType(int type) {

    }
}
