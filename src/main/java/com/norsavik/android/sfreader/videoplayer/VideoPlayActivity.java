/*
 * Screen that hosts the video fragment. It gets the video either by querying it in the background
 * from a message id extra or from a serialized videoinfo extra, then adds VideoPlayFragment to the
 * container once. A separate extra marks a message as read. On destroy, the time the screen was
 * open is logged with the video id.
 */
package com.norsavik.android.sfreader.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.http.face.norsavik.ZQQueryVideoInfoAction;

import logic.action.AddViewPointAction;

public class VideoPlayActivity extends FragmentActivity{

	private ZQVideo videoInfo;
	private long startTime;
	/**
	 * Launches with only a message id, so onCreate takes the query path.
	 */
	public static void start(Context context,String messageId) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("message_id", messageId);
		context.startActivity(intent);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.video_play_activity);
		startTime = System.currentTimeMillis();
		Intent i = getIntent();
		if (i == null) {
			finish();
		} else {
			String id = i.getStringExtra("message_id");
			if (!TextUtils.isEmpty(id)) {
				ZQThreadDispatcher.dispatch(new ZQQueryVideoInfoAction(this, ActionConstant.phone_number,
						id, new ActionListenerStub() {
							@Override
							public void OK(final Object o) {
								// The query result arrives through a callback, so storing the
								// video and adding the fragment are posted to the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										videoInfo = (ZQVideo) o;
										addFragmentSafe(R.id.container, VideoPlayFragment.newInstance(videoInfo),
												"video");
									}

								});

							}
						}));

			} else {
				// With no message id, the video must already be serialized in the intent.
				videoInfo = (ZQVideo) i.getSerializableExtra("videoinfo");
				addFragmentSafe(R.id.container, VideoPlayFragment.newInstance(videoInfo), "video");
			}
			// 参数携带设置已读未读id
			if (i.hasExtra("NoRead_MsgViewId")) {
				// The read-state request's result is ignored.
				ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(this, i
						.getStringExtra("NoRead_MsgViewId"), From_tag_enum.MSGNOTICE,
						new EmptyActionListener()));
			}

		}
	}

	/**
	 * 安全添加Fragment：1、不保存状态的添加。2、按容器id和tag查询是否重复添加
	 */
	public void addFragmentSafe(int containerId, Fragment fragment, String tag){
		Fragment old = null;
		// Returns early if the container already holds a fragment or the tag is in use, e.g. after
		// recreation when the manager has restored the old fragment.
		if (containerId > 0) {
			old = findFragmentById(containerId);
			if (old != null) {
				return;
			}
		}
		if(!TextUtils.isEmpty(tag)){
			old = findFragmentByTag(tag);
			if (old != null) {
				return;
			}
		}
		FragmentManager fm = getSupportFragmentManager();
		// Allowing state loss lets the add go through even when the query result lands after the
		// activity state was saved.
		fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
	}
	
	public Fragment findFragmentById(int containerId) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment f = manager.findFragmentById(containerId);
		return f;
	}

	public Fragment findFragmentByTag(String tag){
		FragmentManager manager = getSupportFragmentManager();
		Fragment f = manager.findFragmentByTag(tag);
		return f;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		long endTime = System.currentTimeMillis();
		// Time from onCreate to destroy in ms; for video id 42 open 15000 ms the point is
		// cloudStorageContentOpen_42_15000. Nothing is logged if no video was ever stored.
		long time  = endTime - startTime;
		if (videoInfo != null) {
			AddViewPointAction.start("cloudStorageContentOpen_" + videoInfo.getId() + "_" + time);
		}
	}
}
