/*
 * An ImageView whose background switches between a play drawable and a pause drawable. Play_State
 * records the toggle, and the starting image depends on which constructor is used.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsavik.android.sfreader.R;

public class LockImage extends ImageView{

	private  int Play_bg = R.drawable.lock_screen_play;
	private  int Pause_bg = R.drawable.lock_screen_pause;
	private  boolean Play_State = true;//播放状态
	
	
	public LockImage(Context context) {
		super(context);
	}

	public LockImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The one-argument constructor sets no image, this one shows pause, and the three-argument
		// one shows play. Play_State starts true in every case.
		setPause_State();
	}
	
	public LockImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPlay_State();
	}
	
	/**
	 * 切换播放状态，自动
	 */
	public void switch_State(){
		// Play_State true shows the pause drawable. Starting from true, the first call sets it
		// false and shows the play drawable.
		Play_State = !Play_State;
		if(Play_State){
			setPause_State();
		}else{
			setPlay_State();
		}
	}
	/**
	 * 设置播放状态
	 */
	public void setPlay_State(){
		setBackgroundResource(Play_bg);
	}
	/**
	 * 设置暂停状态
	 */
	public void setPause_State(){
		setBackgroundResource(Pause_bg);
	}
}
