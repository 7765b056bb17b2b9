/*
 * Shows a full-width dialog at the bottom of the screen for choosing a timed-close delay of 10,
 * 20, 30, 60 or 90 minutes, stored in milliseconds. The constructor stores the initial delay
 * twice: tag follows the user's current pick and oldTag keeps the value the dialog opened with.
 * onCreate inflates the layout, init wires the clicks, then updateUI highlights the pick; each
 * delay click rewrites tag and runs updateUI again. The open button compares tag with oldTag to
 * choose between startTask and cancelTask on TimingDialogListener, then dismisses.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

import logic.util.Utils;

/**
 * @类说明: 定时关闭弹出框
 */
public class TimingDialog extends Dialog implements View.OnClickListener {
	/** 10分钟后 */
	public static final int TAG_10 = 10 * 60 * 1000;
	/** 20分钟后 */
	public static final int TAG_20 = 20 * 60 * 1000;
	/** 30分钟后 */
	public static final int TAG_30 = 30 * 60 * 1000;
	/** 1小时后 */
	public static final int TAG_60 = 60 * 60 * 1000;
	/** 1.5小时后 */
	public static final int TAG_90 = 90 * 60 * 1000;
	/** 无 */
	public static final int TAG_NULL = 0;
	
	private LayoutInflater mInflater;
	
	private TextView tvOpen,tvBack;
	private TextView tvTime10,tvTime20,tvTime30,tvTime60,tvTime90;
	private Context context;
	/** 时间 */
	private int tag;
	/** 初始化时间 */
	private int oldTag;
	
	private TimingDialogListener listener;
	
	/**
	 * tag is a delay in milliseconds; a button is highlighted only when it equals one of the TAG_
	 * constants, and 0 (TAG_NULL) means no timer is running.
	 */
	public TimingDialog(Context context,int tag,TimingDialogListener listener){
		super(context, R.style.no_title_dialog);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.tag = tag;
		this.listener = listener;
		this.oldTag = tag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and outside touches do not dismiss the dialog, so inside the dialog only
		// the two dismiss calls in onClick close it.
		setCancelable(false);
		
		View view = mInflater.inflate(R.layout.timing_main, null);
		init(view);
		updateUI(tag);
		setContentView(view);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
	}
	private void init(View view){
		tvOpen = (TextView)view.findViewById(R.id.timing_main_open);
		tvBack = (TextView)view.findViewById(R.id.timing_main_back);
		tvTime10 = (TextView)view.findViewById(R.id.timing_main_btn_10);
		tvTime20 = (TextView)view.findViewById(R.id.timing_main_btn_20);
		tvTime30 = (TextView)view.findViewById(R.id.timing_main_btn_30);
		tvTime60 = (TextView)view.findViewById(R.id.timing_main_btn_60);
		tvTime90 = (TextView)view.findViewById(R.id.timing_main_btn_90);
		
		tvOpen.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvTime10.setOnClickListener(this);
		tvTime20.setOnClickListener(this);
		tvTime30.setOnClickListener(this);
		tvTime60.setOnClickListener(this);
		tvTime90.setOnClickListener(this);
		// Initial label on the open button depends on whether a timer was already running; when
		// one was, updateUI replaces this label on every refresh.
		tvOpen.setText(oldTag==0?"开启":"定时关闭");
	}
	
	/**
	 * Each button gets the pressed background and white text only when its constant equals tag; a
	 * tag that matches none, such as 0, leaves all five normal.
	 */
	private void updateUI(int tag){
		tvTime10.setBackgroundResource(tag==TAG_10?R.drawable.timing_btn_press:R.drawable.timing_btn_normal);
		tvTime20.setBackgroundResource(tag==TAG_20?R.drawable.timing_btn_press:R.drawable.timing_btn_normal);
		tvTime30.setBackgroundResource(tag==TAG_30?R.drawable.timing_btn_press:R.drawable.timing_btn_normal);
		tvTime60.setBackgroundResource(tag==TAG_60?R.drawable.timing_btn_press:R.drawable.timing_btn_normal);
		tvTime90.setBackgroundResource(tag==TAG_90?R.drawable.timing_btn_press:R.drawable.timing_btn_normal);
		
		setColor(tvTime10,tag==TAG_10,"10");
		setColor(tvTime20,tag==TAG_20,"20");
		setColor(tvTime30,tag==TAG_30,"30");
		setColor(tvTime60,tag==TAG_60,"60");
		setColor(tvTime90,tag==TAG_90,"90");
		// With a timer running, picking the original delay again shows the label that onClick
		// turns into cancelTask, and any other delay shows the one that becomes startTask.
		if(oldTag!=TAG_NULL)tvOpen.setText(oldTag==tag?"定时关闭":"开启");
	}
	/**
	 * Pressed buttons get plain two-line text, while normal ones get HTML with per-span font
	 * colors that override the view's text color.
	 */
	private void setColor(TextView tv,boolean isPress,String num){
		if(isPress){
			tv.setTextColor(context.getResources().getColor(R.color.common_white));
			tv.setText(num+"\n分钟后");
		}else{
			tv.setText(Html.fromHtml("<font color='#55bcec' >"+num+"</font>"+
					"<br><font color='#676767' >分钟后</font>"));
		}
	}
	@Override
	public void onClick(View v) {
		// Delay cases redraw only when the pick actually changes.
		switch(v.getId()){
		case R.id.timing_main_btn_10:
			if(tag!=TAG_10){
				tag = TAG_10;
				updateUI(tag);
			}
			break;
		case R.id.timing_main_btn_20:
			if(tag!=TAG_20){
				tag = TAG_20;
				updateUI(tag);
			}
			break;
		case R.id.timing_main_btn_30:
			if(tag!=TAG_30){
				tag = TAG_30;
				updateUI(tag);
			}
			break;
		case R.id.timing_main_btn_60:
			if(tag!=TAG_60){
				tag = TAG_60;
				updateUI(tag);
			}
			break;
		case R.id.timing_main_btn_90:
			if(tag!=TAG_90){
				tag = TAG_90;
				updateUI(tag);
			}
			break;
		case R.id.timing_main_open:
			// No timer before: with nothing picked, a toast is shown and the break skips dismiss,
			// so the dialog stays open.
			if(oldTag==TAG_NULL){
				if(tag==TAG_NULL){
					Utils.showToast(context, "请选择定时时间");
					break;
				}
				if(listener!=null){
					listener.startTask(tag);
				}
			}else{
				// Timer running: opened at TAG_30 and still TAG_30 cancels it; switching to TAG_60
				// restarts with 3,600,000 ms.
				if(oldTag==tag){
					listener.cancelTask(TAG_NULL);
				}else{
					listener.startTask(tag);
				}
			}
			// Reached after either callback, so the dialog closes once a choice is sent.
			dismiss();
			break;
		case R.id.timing_main_back:
			dismiss();
			break;
		}
	}
	
	/**
	 * @类说明: 回调监听
	 */
	public interface TimingDialogListener{
		/**
		 * 取消任务
		 * @param tag 0无时间
		 */
		void cancelTask(int tag);
		/**
		 * 开启任务
		 * @param tag 具体时间
		 */
		void startTask(int tag);
	}
}
