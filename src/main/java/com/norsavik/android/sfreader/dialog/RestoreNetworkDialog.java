/*
 * Modal dialog whose only exit is the OK text: back presses are swallowed and outside touches do
 * not cancel it. The view is inflated in show(), so tvTitle, tvText and tvOk stay null until the
 * first show. Pressing OK stops playback if it is running, finishes every activity through the
 * context, dispatches pop event 12 through ZQBinder and dismisses.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.play.PlayManager;

public class RestoreNetworkDialog extends AlertDialog implements
		View.OnClickListener {
	
	protected TextView tvTitle;
	protected TextView tvText;
	protected TextView tvOk;
	private Context mContext;
	
	public RestoreNetworkDialog(Context context) {
		super(context, R.style.common_dialog);
		mContext = context;
		setCanceledOnTouchOutside(false);
	}

	

	private void findViews() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.restore_network_dialog, null);
		tvTitle = (TextView) view.findViewById(R.id.common_dialog_title);
		tvText = (TextView) view.findViewById(R.id.common_dialog_text);
		tvOk = (TextView) view.findViewById(R.id.common_dialog_ok);

		// The OK text is the only view given a listener.
		tvOk.setOnClickListener(this);
		setContentView(view);
	}

	

	@Override
	public void onClick(View v) {
		// The context passed to the constructor must be a BaseBusinessActivity, or the finishAll
		// cast below throws ClassCastException.
		final Context c = mContext;
		if (R.id.common_dialog_ok == v.getId()) {
			if (PlayManager.isPlaying()) {
				PlayManager.getInstance(c).sendStopCommand();
			}
			((BaseBusinessActivity) c).finishAll();
			ZQBinder.dispatchPopEvent(c, 12, null, 0);
			dismiss();


		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes BACK, so the user cannot leave without pressing OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/***********************************************************************************
	 * 
	 * 生命周期函数
	 */
	
	@Override
	public void show() {
		super.show();
		// The content view is rebuilt after super.show(), so each show replaces the previous views
		// and listener.
		findViews();		
	}
	
	
}
