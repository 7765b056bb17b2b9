/*
 * Turns a notification intent into a book-detail screen. onCreate dispatches a mark-as-read action
 * to ZQThreadDispatcher when the NoRead_MsgViewId extra is present. onPostCreate, and onNewIntent
 * for later intents, build a ZQBookInfo from the extras, open the book info screen tagged as
 * coming from a message notice, record the message through InsertReadingMessageAction, and finish.
 */
package com.norsavik.android.sfreader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;

import logic.action.InsertReadingMessageAction;
import logic.hzdracom.reader.bean.MessageInfo;

/**
 * 通知uri跳转到书详情 Activity
 */
public class NotiActivity extends BaseBusinessActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("NoRead_MsgViewId")){
			//标记已读
			ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(this, getIntent().getStringExtra("NoRead_MsgViewId"), From_tag_enum.MSGNOTICE,new EmptyActionListener()));
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		gotoBookDetailPage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		gotoBookDetailPage(intent);
	}


	void gotoBookDetailPage(Intent intent) {
		Bundle bundle = intent.getExtras();
		ZQBookInfo bookInfo = new ZQBookInfo();
		// Missing keys take Bundle defaults, 0 or null, so an absent contentid becomes the id "0".
		bookInfo.bookId = String.valueOf(bundle.getLong("contentid"));
		bookInfo.name = bundle.getString("name");
		bookInfo.editorRecommend = bundle
				.getString("editorRecommend");
		bookInfo.firstSortId = bundle
				.getInt("firstSortId");
		bookInfo.secondSortId = bundle
				.getInt("secondSortId");
		bookInfo.columnId = bundle
				.getInt("columnId");
		bookInfo.bookType2 = bundle
				.getInt("booktype");
		bookInfo.firstSortName = bundle
				.getString("firstSortName");

		// The MSGNOTICE tag travels as the string in BinderData, with the book as its object.
		ZQUtils.startZQBookInfoActivity(this,new ZQBinder.BinderData().setString(From_tag_enum.MSGNOTICE.getValue()).setObject(bookInfo));
		InsertReadingMessageAction<BaseBusinessActivity> insertReadingMessageAction = new InsertReadingMessageAction<BaseBusinessActivity>(this);
		MessageInfo msgInfo = new MessageInfo();
		// The message id and phone number come from the MsgId and UserID extras.
		msgInfo.id =  bundle.getInt("MsgId");
		msgInfo.phone_number = bundle.getString("UserID");
		insertReadingMessageAction.start(msgInfo );
		// Finishing right after starting leaves only the book detail screen on the back stack.
		finish();
	}
}
