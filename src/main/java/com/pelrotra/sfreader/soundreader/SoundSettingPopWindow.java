/*
 * Full-screen popup whose bottom panel lets the reader change read-aloud settings: a seek bar for
 * speed, a horizontal strip of voices, and a button that stops speech. onCreateContentView finds
 * the views, then loads the stored voice and speed, builds the voice strip and wires the
 * listeners, in that order. Each speed or voice change is written to PreferencesUtil, reported to
 * CommonAnalysts and then announced through OnMSCSettingsListener.onParamChanged; quitting calls
 * onExitSpeech instead. Showing slides the panel up, and dismissing resets the host activity's
 * fullscreen window flags.
 */
package com.pelrotra.sfreader.soundreader;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.widget.BasePopupWindow;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.pelrotra.sfreader.analysis.CommonAnalysts;
import com.pelrotra.sfreader.ui.widget.AdapterHorizontalScrollView;

import java.util.ArrayList;

import logic.action.AddViewPointAction;

/**
 * Implements IconChooseListener so the voice adapter can report taps back through chooseIcon.
 */
public class SoundSettingPopWindow extends BasePopupWindow implements IconChooseListener{
	
	private static final String TAG = "SoundSettingPopWindow";
	
	/**
	 * Voice name read from preferences; initChooseVoiseBar replaces an empty value with xiaoyan
	 * before passing it to the adapter.
	 */
	private String mVoicer;
	
	private TextView quitBtn;
	private AdapterHorizontalScrollView scrollBar;
	private SeekBar seekbar;
	private IconItemAdapter adapter;
	/**
	 * Item view and label of the last voice chosen in this popup; both are null until the first
	 * choice, so the first tap restyles nothing.
	 */
	private View oldView;
	private TextView oldTextView;
	private View contentView;
	private LinearLayout settingLL;
	private TextView speedText;
	private TextView speedSlowText;
	private TextView speedFastText;
	/**
	 * Picks the night palette in initViewAction and chooseIcon, and is passed on to the adapter.
	 */
	private boolean isNight = false;
    /**
     * Only used to tag the listening-time metric sent when speech is quit.
     */
    private String contentId;
	private final Context ctx;
	/**
	 * Host callbacks: onParamChanged after a new speed or voice is saved, onExitSpeech when the
	 * quit button is tapped.
	 */
	public static interface OnMSCSettingsListener{
		void onParamChanged();
		void onExitSpeech();
	}
	private OnMSCSettingsListener mListener;
	
	/**
	 * Both sizes are MATCH_PARENT, so the popup covers the parent; taps on the transparent area
	 * around the panel dismiss it.
	 */
	public SoundSettingPopWindow(View parent, Context context, boolean isNight, OnMSCSettingsListener listener, String id) {
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.ctx = context;
		this.isNight = isNight;
		this.mListener = listener;
		this.contentId=id;
	}

	@Override
	protected View onCreateContentView() {
		contentView = getLayoutInflater().inflate(R.layout.dialog_sound_setting, null);
		settingLL = (LinearLayout) contentView.findViewById(R.id.sound_setting_ll);
		seekbar = (SeekBar) contentView.findViewById(R.id.speed_seekBar);
		quitBtn = (TextView) contentView.findViewById(R.id.quit_voice_read);
		scrollBar = (AdapterHorizontalScrollView) contentView.findViewById(R.id.choose_scrollbar);
		speedText = (TextView) contentView.findViewById(R.id.speed_text);
		speedSlowText = (TextView) contentView.findViewById(R.id.speed_slow_text);
		speedFastText = (TextView) contentView.findViewById(R.id.speed_fast_text);

		// Must run before initChooseVoiseBar, which hands mVoicer to the adapter.
		initParam();
		
		initChooseVoiseBar();
		
		initViewAction();
		
		return contentView;
	}
	
	private void initParam(){
		mVoicer = PreferencesUtil.getInstance(ctx).getTagVoicer();
		int mSpeed = PreferencesUtil.getInstance(ctx).getTagSpeed();
		// The stored speed sets the starting position; onStopTrackingTouch only ever saves
		// multiples of ten from 10 to 100.
		if(seekbar!=null) seekbar.setProgress(mSpeed);
	}
	
	private void initViewAction(){
		// Tapping outside the settings panel closes the popup.
		contentView.findViewById(R.id.transparent_view).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if ( isShowing() ) {
					dismiss();
				}
			}
		});
		// Only night mode overrides colours and the quit icon; day mode keeps the layout's own
		// values.
		if( isNight ){
			settingLL.setBackgroundColor(ctx.getResources().getColor(R.color.reading_night_bg));
			quitBtn.setTextColor(ctx.getResources().getColor(R.color.black_mode_gray));
			quitBtn.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.close_voice_reader_night), null, null, null);
			speedText.setTextColor(ctx.getResources().getColor(R.color.black_mode_gray));
			speedFastText.setTextColor(ctx.getResources().getColor(R.color.black_mode_gray));
			speedSlowText.setTextColor(ctx.getResources().getColor(R.color.black_mode_gray));
		}
		quitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null) {
					mListener.onExitSpeech();
					// Elapsed milliseconds since the speech start time kept in per-user
					// preferences: stored 1000 and now 61000 gives 60000, sent as
					// bookReaderSpeechOpen_<contentId>_60000. Only sent when a listener is set.
					long start=SESharedPerferencesUtil.getInstance(ctx,ActionConstant.user_id).getReaderSpeech();
					long end=System.currentTimeMillis();
					long time=end-start;
					AddViewPointAction.start("bookReaderSpeechOpen_"+contentId+"_"+time);
				}
					
				// The quit analytics event is sent only if the popup was still showing.
				if ( isShowing() ) {
					dismiss();
					CommonAnalysts.sendAnalysts("BookReaderActivity", "SoundSettingPopWindow", "soundQuit", "");
				}
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Snap the speed to a multiple of ten between 10 and 100
				if(progress<10){
					PreferencesUtil.getInstance(ctx).setTagSpeed(10);
					CommonAnalysts.sendAnalysts("BookReaderActivity", "SoundSettingPopWindow", "soundSpeed", String.valueOf(10));
				}else if(progress<95){
					int a=Math.round(progress/10);
					PreferencesUtil.getInstance(ctx).setTagSpeed(a*10);
					CommonAnalysts.sendAnalysts("BookReaderActivity", "SoundSettingPopWindow", "soundSpeed", String.valueOf(a*10));
				}else if(progress>=95 && progress<=100){
					PreferencesUtil.getInstance(ctx).setTagSpeed(100);
					CommonAnalysts.sendAnalysts("BookReaderActivity", "SoundSettingPopWindow", "soundSpeed", String.valueOf(100));
				}

				// Fires on every release, even when the saved speed did not change.
				if ( mListener != null) {
					mListener.onParamChanged();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
	}
	
	private void initChooseVoiseBar(){
		ArrayList<IconItemPO> itemData = new ArrayList<IconItemPO>();
		// Each entry pairs the voice name saved on selection with its icon and label; the two
		// Guangdong entries share one label.
		itemData.add(new IconItemPO("xiaoyu", R.drawable.man_voice, R.string.man_voice));
		itemData.add(new IconItemPO("xiaoyan", R.drawable.woman_voice, R.string.woman_voice));
		itemData.add(new IconItemPO("aisdalong", R.drawable.guangdong_man_voice, R.string.guangdong_voice));
		itemData.add(new IconItemPO("xiaomei", R.drawable.guangdong_woman_voice, R.string.guangdong_voice));
		itemData.add(new IconItemPO("aisxrong", R.drawable.sichuan_voice, R.string.sichuan_voice));
		itemData.add(new IconItemPO("aisxqian", R.drawable.northeast_voice, R.string.northeast_voice));
		itemData.add(new IconItemPO("aisxqiang", R.drawable.hunan_voice, R.string.hunan_voice));
		itemData.add(new IconItemPO("aisxkun", R.drawable.henan_voice, R.string.henan_voice));
		
		if(TextUtils.isEmpty(mVoicer)) mVoicer = "xiaoyan";
		adapter = new IconItemAdapter(ctx, R.layout.dialog_sound_voice_choose_item, itemData, isNight, mVoicer);
		// Taps in the strip come back to chooseIcon.
		adapter.setListener(this);
		scrollBar.setAdapter(ctx, adapter);
	}
	
	public void updateLightState(int styleId){
		
	}
	
	@Override
	public void showAtLocation() {
		super.showAtLocation();
		showAnimation();
	}
	
	public void showAnimation() {
		// Starts two of its own heights below its final place and slides up to it over 300 ms.
		TranslateAnimation mTranslateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mTranslateAnim.setDuration(300);
		// One animation object drives both the panel and the bottom line, so both finish together
		// and are cleared here.
		mTranslateAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (settingLL != null) {
					settingLL.clearAnimation();
				}
				if (contentView != null ) {
					contentView.findViewById(R.id.line_bottom).clearAnimation();
				}
			}
		});

		if (settingLL != null) {
			settingLL.startAnimation(mTranslateAnim);
		}
		if (contentView != null ) {
			contentView.findViewById(R.id.line_bottom).startAnimation(mTranslateAnim);
		}
	}
	
	@Override
	protected void onDismiss() {
		super.onDismiss();
		// setFlags(value, mask) only changes the bits in mask: Samsung devices get FLAG_FULLSCREEN
		// set, while others have FLAG_FORCE_NOT_FULLSCREEN cleared, since ~flag & flag is zero.
		if ( ctx instanceof Activity ) {
			if ( Build.MANUFACTURER.equals("samsung")) {
				((Activity) ctx).getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );	
			} else {
				((Activity)ctx).getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}
	}

	/**
	 * Called by the adapter on a voice tap: saves and reports the voice name, notifies the
	 * listener, then gives the previously chosen item its unselected look for the current palette.
	 */
	@Override
	public void chooseIcon(int position, View mItem, TextView mTextView) {
		if(adapter!=null) {
			IconItemPO data = adapter.getItem(position);
			if ( !TextUtils.isEmpty(data.getName()) ) {
				PreferencesUtil.getInstance(ctx).setTagVoicer(data.getName());
				CommonAnalysts.sendAnalysts("BookReaderActivity", "SoundSettingPopWindow", "soundVoicer", data.getName());
				if ( mListener != null) {
					mListener.onParamChanged();
				}
			}
			// Tapping the same item again leaves its look untouched.
			if(oldView!=null && oldView!=mItem){
				try {
					if( isNight ){
						oldView.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_black));
						oldTextView.setTextColor(ctx.getResources().getColor(R.color.black_mode_gray));
					}else{
						oldView.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_white));
						oldTextView.setTextColor(ctx.getResources().getColor(R.color.common_text_black));
					}
				} catch (Exception e) {
					Log.e(TAG, "chooseIcon: ", e);
				}
			}
			// Remembered so the next choice can restyle this item.
			oldView = mItem;
			oldTextView = mTextView;
		}
	}
}
