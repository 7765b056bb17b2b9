/*
 * Shows a full-screen panel that can appear over the lock screen, with a clock, the current audio
 * chapter's name and author, play/pause, previous and next buttons, a progress readout and an
 * animated slide hint. onCreate builds the views, fills them from PlayManager's current info and
 * registers a play listener whose callbacks refresh the labels and progress text. One main-thread
 * handler is shared: the slider layout receives it, a Finish_Activity message to it closes the
 * activity, and it also runs the clock updates and the repeating arrow animation. onDestroy
 * unregisters the time receiver and the play listener and removes the animation task.
 */
package com.norsavik.android.sfreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.play.PlayManager;
import com.norsavik.android.sfreader.play.PlayManager.OnPlayListener;
import com.norsavik.android.sfreader.play.PlayManager.PlayingInfo;
import com.norsavik.android.sfreader.widget.LockImage;
import com.norsavik.android.sfreader.widget.SliderRelativeLayout;

import logic.hzdracom.reader.data.SharedStatic;
import logic.util.Utils;

public class LockScreenActivity extends Activity {

	private TextView time, time_date, song, author,play_time;
	private ClickListener clickListener;
	private View Pre_Music, Next_Music;
	private ImageView Arrow_Img;
	private AnimationDrawable animArrowDrawable;
	private LockImage paly_Image;
	private time_receiver receiver;
	private SliderRelativeLayout slider;
	/**
	 * Message code that the handler answers by finishing the activity; it is public so code
	 * holding the handler can send it.
	 */
	public final static int Finish_Activity = 100;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(0x00400000);
		// FLAG_SHOW_WHEN_LOCKED lets this window be drawn above the keyguard instead of behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.lock_screen_layout);
		// The handler must exist before initView, because initView hands it to the slider and the
		// clock receiver posts to it at once; built later, both would get null.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Finish_Activity:
					LockScreenActivity.this.finish();
					break;
				}
			}
		};
		initView();
		addListener();
		// Passing null makes load_MusicInfo ask PlayManager for the current playing info itself.
		load_MusicInfo(null);
		// The listener is registered only after the views exist, so its callbacks can set text
		// straight away.
		PlayManager.getInstance(this).addListener(mOnPlayListener);
	}

	/**
	 * 加载音乐信息
	 * 
	 * @param info
	 */
	private void load_MusicInfo(PlayingInfo info) {
		// When no info is given it is fetched from PlayManager, and if that is also null the
		// labels keep their layout text. While playing, the button shows its pause state;
		// otherwise it shows play.
		if (info == null) {
			info = PlayManager.getInstance(this).getCurrPlayingInfo();
		}
		if (info != null) {
			song.setText(info.mCurrChapter.name);
			author.setText(info.mAuthorName);
			if (info.mIsPlaying) {
				paly_Image.setPause_State();
			} else {
				paly_Image.setPlay_State();
			}
		} else {
			System.out.println("有声信息为空");
		}
	}

	/**
	 * 初始化主界面
	 */
	private void initView() {
		time = (TextView) findViewById(R.id.lock_screen_time);
		time_date = (TextView) findViewById(R.id.lock_screen_time_date);
		receiver = new time_receiver();
		// Called directly with nulls to fill the clock immediately, since ACTION_TIME_TICK arrives
		// only at minute boundaries; this works because onReceive reads neither argument.
		receiver.onReceive(null, null);
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so it
		// is registered here and unregistered in onDestroy.
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, filter);
		slider = (SliderRelativeLayout) findViewById(R.id.slider_layout);
		slider.setMainHandler(handler);
		Arrow_Img = (ImageView) findViewById(R.id.hint_arrow);
		// The cast requires the hint arrow's background to be an AnimationDrawable, otherwise a
		// ClassCastException is thrown here.
		animArrowDrawable = (AnimationDrawable) Arrow_Img.getBackground();
		paly_Image = (LockImage) findViewById(R.id.lock_screen_pause);
		Pre_Music = findViewById(R.id.lock_screen_pre_music);
		Next_Music = findViewById(R.id.lock_screen_next_music);
		song = (TextView) findViewById(R.id.Lock_screen_song);
		author = (TextView) findViewById(R.id.lock_screen_author);
		play_time =(TextView)findViewById(R.id.lock_screen_play_time);
	}

	private void addListener() {
		clickListener = new ClickListener();
		paly_Image.setOnClickListener(clickListener);
		Pre_Music.setOnClickListener(clickListener);
		Next_Music.setOnClickListener(clickListener);
	}

	/**
	 * =====================================================================
	 * 图片动画
	 */
	@Override
	protected void onResume() {
		// Removing before posting keeps exactly one pending copy of the task when onResume runs
		// again.
		handler.removeCallbacks(AnimationDrawableTask);
		handler.postDelayed(AnimationDrawableTask, 500);
		super.onResume();
	}

	/**
	 * 图片动画线程
	 */
	private Runnable AnimationDrawableTask = new Runnable() {
		@Override
		public void run() {
			// Restarts the arrow animation every 500 ms by reposting itself; only onDestroy
			// removes it.
			animArrowDrawable.start();
			handler.postDelayed(AnimationDrawableTask, 500);
		}
	};

	public void Click(View v) {
		finish();
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only sends the toggle; the button's look changes later through onPlayStateChanged.
			case R.id.lock_screen_pause:
				PlayManager.getInstance(LockScreenActivity.this)
						.sendPlayPauseCommand();
				System.out.println();
				break;
			case R.id.lock_screen_pre_music:
				// The shared position stops at 0, but the previous command is still sent; at
				// position 0 it stays 0.
				if (SharedStatic.currPosition > 0) {
					SharedStatic.currPosition--;
				}
				PlayManager.getInstance(LockScreenActivity.this)
						.sendPrevCommand();
				break;
			case R.id.lock_screen_next_music:
				// The position stops at currSize - 1; with currSize 5 and position 4 it stays 4,
				// and with currSize 0 the limit is -1, so it never moves.
				if (SharedStatic.currPosition < (SharedStatic.currSize - 1)) {
					SharedStatic.currPosition++;
				}
				PlayManager.getInstance(LockScreenActivity.this)
						.sendNextCommand();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 时间广播接收
	 * 
	 */
	class time_receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both updates are posted to the handler so they run on the main thread, each reading
			// the current clock.
			handler.post(new Runnable() {
				@Override
				public void run() {
					time.setText(Utils.getFormatTime(System
							.currentTimeMillis()));
				}
			});
			handler.post(new Runnable() {
				@Override
				public void run() {
					time_date.setText(Utils.getFormatTimeWeek(System
							.currentTimeMillis()));
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the receiver, the task and the listener stops PlayManager and the system from
		// calling into this finished activity.
		unregisterReceiver(receiver);
		handler.removeCallbacks(AnimationDrawableTask);
		PlayManager.getInstance(this).removeListener(mOnPlayListener);
	}

	private OnPlayListener mOnPlayListener = new OnPlayListener() {

		@Override
		public void onProgress(PlayingInfo playInfo) {
			// Position and duration are in milliseconds and are cut to whole seconds; 125400 ms
			// gives 125 s and the text "02:05".
			int miao  = (playInfo.mPositon/1000);
			String positon =getTime(miao);
			miao  = (playInfo.mDuration/1000);
			String duration =getTime(miao);
			play_time.setText(positon+"/"+duration);
		}

		@Override
		public void onPlayStateChanged(PlayingInfo playInfo) {
			load_MusicInfo(playInfo);
		}

		@Override
		public void onLoading(PlayingInfo playInfo) {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onChapterChanged(PlayingInfo playInfo) {
			load_MusicInfo(playInfo);
		}

		@Override
		public void onBuffering(PlayingInfo playInfo) {
		}
	};

	// 处理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back so it cannot dismiss the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Formats seconds as two-digit minutes and seconds without wrapping into hours: 3725 gives 62
	 * min 5 s, "62:05", and past 99 minutes the minutes take more digits.
	 */
	private String getTime(int startTime) {

		int startsec = startTime % 60;
		String sSec ;
		if(startsec<10){
			sSec = "0"+startsec;
		}else{
			sSec = String.valueOf(startsec);
		}
		int startmin = startTime / 60;
		String sMin ;
		if(startmin<10){
			sMin="0"+startmin;
		}else{
			sMin = String.valueOf(startmin);
		}
		return sMin+":"+sSec;
	}
}
