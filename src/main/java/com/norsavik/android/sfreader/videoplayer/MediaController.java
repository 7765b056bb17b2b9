/*
 * Builds the video overlay: a control bar with play/pause, seek bar, times, a definition button
 * and a download button, plus two side panels for picking a playback definition and a download
 * definition. Clicks and seek-bar moves are forwarded to a MediaControllerImp listener, and the
 * host drives the view back through play, pause, setProgressBar, show and hide. The listener must
 * be set with setMediaControllerListener before the user touches any control, since onClick and
 * the seek callbacks call it without a null check. Opening a panel slides it in from the right
 * while the control bar fades out, and hide slides open panels back out.
 */
package com.norsavik.android.sfreader.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class MediaController extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{
	
	/**
	 * Length in milliseconds of every fade and slide started here.
	 */
	private static final int DURATION = 500;
	
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private SeekBar mSeekBar;
	private View mPlay;
	
	private ImageView donwloadView;
	private TextView typeView;
	
	private View controlLayout;
	
	private View typeLayout;
	private TextView type480View;
	private TextView type720View;
	private TextView type1080View;
	
	private View downloadLayout;
	private TextView download480View;
	private TextView download720View;
	private TextView download1080View;
	private Button downloadBtn;

	/**
	 * Last definition picked in the download panel; it is sent to the listener only when the
	 * download button is pressed.
	 */
	private int downloadType;
	private MediaControllerImp mediaControllerListener;
	/**
	 * Tracks the state shown on the play button; the play click reads it to choose between onPlay
	 * and onPause.
	 */
	private boolean isPlaying;
	
	public MediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public MediaController(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context)
    {
    	inflate(context, R.layout.video_play_controller_layout, this);
    	controlLayout = findViewById(R.id.control_layout);
    	
    	initControlLayout();
    	initMessageLayout();
    	// Runs after both layouts are bound because it recolours their text views; the listener is
    	// still null here, so the 720p default is not reported to anyone.
    	initData();
    }
    
    private void initData() {
    	isPlaying = false;
    	switchVideoType(MediaControllerImp.VIDEO_TYPE_720P);
    	switchDownloadType(MediaControllerImp.VIDEO_TYPE_720P);
	}

	private void initControlLayout() {
        mCurrentTime = (TextView) findViewById(R.id.current);
        mTotalTime = (TextView) findViewById(R.id.total);
        mSeekBar = (SeekBar) findViewById(R.id.seek);
        mSeekBar.setOnSeekBarChangeListener(this);
        
        mPlay = findViewById(R.id.play);
        mPlay.setOnClickListener(this);
        
        donwloadView = (ImageView) findViewById(R.id.download);
        donwloadView.setOnClickListener(this);
        
        typeView = (TextView) findViewById(R.id.definition);
        typeView.setOnClickListener(this);
    }
    
    private void initMessageLayout(){
    	typeLayout = findViewById(R.id.play_select_layout);
    	typeLayout.setOnClickListener(this);
    	type480View = (TextView) findViewById(R.id.video_type_480);
    	type480View.setOnClickListener(this);
    	type720View = (TextView) findViewById(R.id.video_type_720);
    	type720View.setOnClickListener(this);
    	type1080View = (TextView) findViewById(R.id.video_type_1080);
    	type1080View.setOnClickListener(this);
    	
    	// Marks 720p as chosen before initData applies the same choice.
    	type720View.setTextColor(getResources().getColor(R.color.video_play_control_select_color));
    	
    	downloadLayout = findViewById(R.id.play_download_layout);
    	downloadLayout.setOnClickListener(this);
    	download480View = (TextView) findViewById(R.id.video_download_480);
    	download480View.setOnClickListener(this);
    	download720View = (TextView) findViewById(R.id.video_download_720);
    	download720View.setOnClickListener(this);
    	download1080View = (TextView) findViewById(R.id.video_download_1080);
    	download1080View.setOnClickListener(this);
    	downloadBtn = (Button) findViewById(R.id.download_btn);
    	downloadBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// The listener is told first, then the button icon and isPlaying flip to the new
			// state.
			if (!isPlaying) {
				mediaControllerListener.onPlay();
				play();
			}else{
				mediaControllerListener.onPause();
				pause();
			}
			break;
		case R.id.definition:
			// Opening a panel asks the host to stop its auto-hide timer, then slides the panel in
			// and fades the control bar away.
			mediaControllerListener.cancelControllerHide();
			AnimationUtils.translateFromScreenRightAndFixAnimation(typeLayout, DURATION);
			hideController();
			break;
		case R.id.download:
			mediaControllerListener.cancelControllerHide();
			AnimationUtils.translateFromScreenRightAndFixAnimation(downloadLayout, DURATION);
			hideController();
			break;
		case R.id.video_type_1080:
			switchVideoType(MediaControllerImp.VIDEO_TYPE_1080P);
			break;
		case R.id.video_type_720:
			switchVideoType(MediaControllerImp.VIDEO_TYPE_720P);
			break;
		case R.id.video_type_480:
			switchVideoType(MediaControllerImp.VIDEO_TYPE_480P);
			break;
		case R.id.video_download_1080:
			switchDownloadType(MediaControllerImp.VIDEO_TYPE_1080P);
			break;
		case R.id.video_download_720:
			switchDownloadType(MediaControllerImp.VIDEO_TYPE_720P);
			break;
		case R.id.video_download_480:
			switchDownloadType(MediaControllerImp.VIDEO_TYPE_480P);
			break;
		case R.id.download_btn:
			// Sends the stored selection, which is VIDEO_TYPE_LOCAL after setVideoInfoIfNull.
			mediaControllerListener.onDownloadType(downloadType);
			break;
		default:
			break;
		}
	}
	
	private void hideController(){
		AnimationUtils.alphaHideAnimation(controlLayout, true, DURATION);
	}
	
	/**
	 * 变为播放状态
	 */
	public void play(){
		isPlaying = true;
		mPlay.setBackgroundResource(R.drawable.video_play_control_pause_selector);
	}
	
	/**
	 * 变为暂停状态
	 */
	public void pause(){
		isPlaying = false;
		mPlay.setBackgroundResource(R.drawable.video_play_control_start_selector);
	}
	
	/**
	 * 切换视频展示源
	 * @param type
	 */
	public void switchVideoType(int type){
		// All three options are reset to the normal colour first, so at most one is highlighted
		// afterwards; VIDEO_TYPE_DEFAULT only changes the label, and any other unknown value
		// leaves none highlighted and the label unchanged.
		type480View.setTextColor(getResources().getColor(R.color.video_play_control_main_color));
		type720View.setTextColor(getResources().getColor(R.color.video_play_control_main_color));
		type1080View.setTextColor(getResources().getColor(R.color.video_play_control_main_color));
		
		switch (type) {
		case MediaControllerImp.VIDEO_TYPE_480P:
			type480View.setTextColor(getResources().getColor(R.color.video_play_control_select_color));
			typeView.setText(getResources().getString(R.string.video_480p));
			break;
		case MediaControllerImp.VIDEO_TYPE_720P:
			type720View.setTextColor(getResources().getColor(R.color.video_play_control_select_color));
			typeView.setText(getResources().getString(R.string.video_720p));
			break;
		case MediaControllerImp.VIDEO_TYPE_1080P:
			type1080View.setTextColor(getResources().getColor(R.color.video_play_control_select_color));
			typeView.setText(getResources().getString(R.string.video_1080p));
			break;
		case MediaControllerImp.VIDEO_TYPE_DEFAULT:
			typeView.setText(getResources().getString(R.string.video_default));
		default:
			break;
		}
		
		// Null during construction; after that every switch, including a repeat of the current
		// type, is reported.
		if (mediaControllerListener != null) {
			mediaControllerListener.onVideoSrcType(type);
		}
	}
	
	/**
	 * 选择下载类型
	 * @param downloadType
	 */
	public void switchDownloadType(int downloadType){
		download480View.setTextColor(getResources().getColor(R.color.video_play_control_main_color));
		download720View.setTextColor(getResources().getColor(R.color.video_play_control_main_color));
		download1080View.setTextColor(getResources().getColor(R.color.video_play_control_main_color));
		
		switch (downloadType) {
		case MediaControllerImp.VIDEO_TYPE_480P:
			download480View.setTextColor(getResources().getColor(R.color.video_play_control_select_color));
			break;
		case MediaControllerImp.VIDEO_TYPE_720P:
			download720View.setTextColor(getResources().getColor(R.color.video_play_control_select_color));
			break;
		case MediaControllerImp.VIDEO_TYPE_1080P:
			download1080View.setTextColor(getResources().getColor(R.color.video_play_control_select_color));
			break;
		default:
			break;
		}
		
		// The value is stored even when it matches none of the three options.
		this.downloadType = downloadType;
	}
	
	/**
	 * 无视频信息时，禁用清晰度切换和下载清晰度选项，下载类型设为本地
	 */
	public void setVideoInfoIfNull(){
		// Disables the definition button and hides the download options, so the download button
		// will send VIDEO_TYPE_LOCAL.
		typeView.setClickable(false);
		typeLayout.setVisibility(View.GONE);
		download480View.setVisibility(View.GONE);
		download720View.setVisibility(View.GONE);
		download1080View.setVisibility(View.GONE);
		downloadType = MediaControllerImp.VIDEO_TYPE_LOCAL;
	}
	
	/**
	 * 若是控制头是显示的，则改变为隐藏动画，下载队列和选择展示源效果消失
	 */
	public void hide(boolean withAnimation) {
		// Only views that are currently visible are animated away; the slide-out sets a panel
		// invisible at once, so a second call leaves it alone.
		if (downloadLayout.getVisibility() == View.VISIBLE) {
			AnimationUtils.translateToScreenRightAndFixAnimation(downloadLayout, DURATION);
		}
		if (typeLayout.getVisibility() == View.VISIBLE) {
			AnimationUtils.translateToScreenRightAndFixAnimation(typeLayout, DURATION);
		}
		if (controlLayout.getVisibility() == View.VISIBLE) {
			AnimationUtils.alphaHideAnimation(controlLayout, withAnimation, DURATION);
		}
	}

	public void show(boolean withAnimation) {
		AnimationUtils.alphaShowAnimation(controlLayout, withAnimation, DURATION);
	}
	
	/**
	 * 更新进度条和播放时间
	 * @param position
	 * @param duration
	 */
	public void setProgressBar(int position, int duration)
    {
        // Both values are in milliseconds; the seek bar uses duration as its max so progress and
        // playback position share one unit, e.g. 30000 of 120000 puts the thumb a quarter along.
        if(mCurrentTime != null) {
        	mCurrentTime.setText(getCurrentTime(position));
        }
    	if(mTotalTime != null) {
    		mTotalTime.setText(getCurrentTime(duration));
    	}
        if(mSeekBar != null) {
	        mSeekBar.setMax(duration);
	        mSeekBar.setProgress(position);
        }
    }

	/**
	 * 格式化视频播放进度时间
	 * @param time
	 * @return
	 */
    private String getCurrentTime(int time)
    {
        // Example: 3725000 ms becomes 3725 s, giving 5 seconds, 2 minutes and 1 hour, shown as
        // 01:02:05.
        time /= 1000;
        int seconds = time % 60;
        time /= 60;
        int minutes = time % 60;
        time /= 60;
        int hours = time;

        final String formatMedium = "%02d:%02d:%02d";
        final String formatLong = "%d:%02d:%02d";
        String currentTime;
        
        // From 100 hours up the hour field is printed at its natural width.
        if(hours >= 100) {
        	currentTime = String.format(formatLong, hours, minutes, seconds);
        }else {
        	currentTime = String.format(formatMedium, hours, minutes, seconds);
        }
        
        return currentTime;
    }

    public void setMediaControllerListener(MediaControllerImp mediaControllerListener) {
		this.mediaControllerListener = mediaControllerListener;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are reported; when setProgressBar moves the thumb in code, fromUser is
		// false and the change is ignored.
		if (fromUser) {
			mediaControllerListener.onProgressTurn(MediaControllerImp.PROGRESS_DOING, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// START and STOP carry progress 0, so the listener must keep the last DOING value to know
		// where the drag ended.
		mediaControllerListener.onProgressTurn(MediaControllerImp.PROGRESS_START, 0);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mediaControllerListener.onProgressTurn(MediaControllerImp.PROGRESS_STOP, 0);
	}
	
	public interface MediaControllerImp{
		/**
		 * A drag reports START once, DOING for each user change, then STOP.
		 */
		public static final int PROGRESS_START = 0;
		public static final int PROGRESS_DOING = 1;
		public static final int PROGRESS_STOP = 2;
		
		/**
		 * Used for both playback and download definitions; LOCAL is set only by
		 * setVideoInfoIfNull, and DEFAULT only changes the definition label.
		 */
		public static final int  VIDEO_TYPE_480P = 0;
		public static final int  VIDEO_TYPE_720P = 1;
		public static final int  VIDEO_TYPE_1080P = 2;
		public static final int  VIDEO_TYPE_LOCAL = 3;
		public static final int  VIDEO_TYPE_DEFAULT = 4;

		/**
		 * Called when a side panel opens, before the control bar fades out.
		 */
		void cancelControllerHide();

		/** 选择视频类型，720,1080,480或自动 */
		void onVideoSrcType(int type);
		/** 拖动进度条 */
		void onProgressTurn(int state, int progress);
		/** 暂停播放 */
		void onPause();
		/** 开始播放 */
		void onPlay();

		/**
		 * Receives the download-panel selection when the download button is pressed.
		 */
		void onDownloadType(int downloadType);
		
	}

	/**
	 * 是否是播放状态
	 * @return
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * 标记播放状态
	 * @param isPlaying
	 */
	public void setPlaying(boolean isPlaying) {
		// Changes only the flag, not the play button image; play and pause update both.
		this.isPlaying = isPlaying;
	}
}
