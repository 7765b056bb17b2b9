/*
 * Hosts a MyNoteListView, forwards push events to it, and closes itself when pop event 18 arrives.
 */
package com.norsavik.android.sfreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.ui.myNote.MyNoteListView;

/**
 * 书友笔记列表
 */
public class MyNoteListActivity extends BaseBusinessActivity {
	
	MyNoteListView mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = new MyNoteListView(this);
		setContentView(mRootView);

		// mRootView is assigned before this dispatch, so handlePushEvent has a view to forward to.
		ZQBinder.dispatchPushEvent(this, 14, null,
				 
				0L);
	}

	public static void openMyNoteListActivity(Context context) {
		Intent intent = new Intent(context, MyNoteListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
		 mRootView.handleEvent(nEvent, data);
	}
	
	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
		if (18 == nEvent) {
			finish();
		}
	}
}
