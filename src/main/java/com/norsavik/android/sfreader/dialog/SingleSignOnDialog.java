/*
 * Forced-logout notice built on CommonDialog. It relabels the two buttons to "退出" and "重新登录", sets
 * a visible title and fills the text with the time of the other login. Re-login pauses downloads,
 * stops playback, finishes all activities, dispatches pop event 12 and dismisses. Exit cancels the
 * play service, finishes every activity in activityList and ends the process.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.PlayManager;
import com.norsavik.android.sfreader.play.PlayService;

import logic.util.Utils;

public class SingleSignOnDialog extends CommonDialog {

	private long login_time;
	private Context context;
	
	public long getLogin_time() {
		return login_time;
	}
	
	/**
	 * Writes into tvText immediately, so tvText must already be assigned when this is called.
	 */
	public void setLogin_time(long login_time) {
		this.login_time = login_time;
		tvText.setText(getContent(login_time));
	}
	
	public SingleSignOnDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Button)vCancel).setText("退出");
		((Button)tvOk).setText("重新登录");
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("下线通知");
		// Touching outside cannot close the notice; one of the two buttons must be used.
		setCanceledOnTouchOutside(false);
	}

	private String getContent(long login_time) {
		// Wraps the time, formatted as "MM月dd日 HH:mm", between "你的账号于" and "在其他终端登录".
		StringBuffer sb = new StringBuffer("你的账号于");
		sb.append(Utils.getFormatTime("MM月dd日 HH:mm", login_time));
		sb.append("在其他终端登录");
		
		return sb.toString();
	}
	
	
	@Override
	protected void clickOk(View v) {
		super.clickOk(v);
		
		// The context must be a BaseBusinessActivity for the finishAll cast below.
		Context c = context;
		AudioBookDownLoadService.pauseAllDownLoad(c);
		AudioBookDownLoadService.pauseAllDownLoad(c);
		
		if (PlayManager.isPlaying()) {
			PlayManager.getInstance(c).sendStopCommand();
		}
		((BaseBusinessActivity) c).finishAll();
		ZQBinder.dispatchPopEvent(c, 12, null, 0);
		
		dismiss();
	}
	
	@Override
	protected void clickCancel(View v) {
		super.clickCancel(v);
		
		// The play service is cancelled before the activities close.
		PlayService.cancelService();
		dismiss();
		for (Activity bba : BaseBusinessActivity.activityList) {
			bba.finish();
		}
		
		// After every listed activity is finished, System.exit ends the process.
		System.exit(0);
	}
	
}
