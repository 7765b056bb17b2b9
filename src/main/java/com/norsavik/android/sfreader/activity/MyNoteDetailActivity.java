/*
 * Shows one book note in a MyNoteDetailView built from a ZQBookNoteInfo passed as a serializable
 * extra. The extra key is private, so openMyNoteDetailActivity is how callers supply it. Push
 * events go to the view, and activity results are packed into BinderData, with request code as
 * int, result code as long and the intent as object, then dispatched as event 66.
 */
package com.norsavik.android.sfreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.ui.myNote.MyNoteDetailView;

import logic.bean.ZQBookNoteInfo;

/**
 * 书友笔记详情
 */
public class MyNoteDetailActivity extends BaseBusinessActivity {
	
	public static final String EXTRA_BOOK_MARK_CONTENT = "EXTRA_BOOK_MARK_CONTENT";//编辑后的笔记内容
	public static final String EXTRA_NOTE_DETAIL_ID = "EXTRA_NOTE_DETAIL_ID";//返回值-笔记id
	public static final String EXTRA_NOTE_ID = "EXTRA_NOTE_ID";//编辑后的笔记id
	
	private static final String EXTRA_NOTE_SIMPLE_INFO = "EXTRA_NOTE_SIMPLE_INFO";
	
	public static final int REQ_CODE_EDIT_BOOK_MARK = 16;
	
	MyNoteDetailView mRootView;
	// 笔记信息
	ZQBookNoteInfo noteInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		// Without the extra this is null, and the view is built with null.
		noteInfo = (ZQBookNoteInfo) getIntent().getSerializableExtra(EXTRA_NOTE_SIMPLE_INFO);
		mRootView = new MyNoteDetailView(this, noteInfo);
		setContentView(mRootView);

		// Dispatched only after mRootView is set, so handlePushEvent can forward to it.
		ZQBinder.dispatchPushEvent(this, 14, null,
				 
				0L);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZQBinder.BinderData binderData = new ZQBinder.BinderData();
		binderData.setInt(requestCode);
		binderData.setLong(resultCode);
		binderData.setObject(data);
		ZQBinder.dispatchPushEvent(this, 66, binderData, 0);
	}
	
	/**
	 * Puts the note under the private key that onCreate reads back.
	 */
	public static void openMyNoteDetailActivity(Context context, ZQBookNoteInfo noteInfo) {
		Intent intent = new Intent(context, MyNoteDetailActivity.class);
		intent.putExtra(EXTRA_NOTE_SIMPLE_INFO, noteInfo);
		context.startActivity(intent);
	}

	@Override
	public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
		 mRootView.handleEvent(nEvent, data);
	}
}
