/*
 * Activity whose whole content is a BookstoreInternalPublishRootView. Once created it sends the
 * launching intent as push event 14, forwards later push events to the root view, finishes on pop
 * event 18 and opens book info on pop event 44.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

public class BookstoreInternalPublishActivity extends BaseBusinessActivity
{
	BookstoreInternalPublishRootView mRootView;

	/**
	 * pTitle travels as the intent's "title" extra, and that intent is what event 14 carries.
	 */
	public static void start(Context context,String pTitle)
	{
		Intent pIntent = new Intent();
		pIntent.setClass(context,BookstoreInternalPublishActivity.class);
		pIntent.putExtra("title",pTitle);
		context.startActivity(pIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mRootView = BookstoreInternalPublishRootView.newBookstoreInternalPublishRootView(this);
		setContentView(mRootView);

		// Dispatched only after mRootView is assigned, since handlePushEvent dereferences it.
		ZQBinder.dispatchPushEvent(this,14,new ZQBinder.BinderData().setObject(getIntent()),0);
	}

	@Override
	public void handlePushEvent(int nEvent,ZQBinder.BinderData data)
	{
		mRootView.handleEvent(nEvent,data);
	}

	@Override
	public void handlePopEvent(int nEvent,ZQBinder.BinderData data)
	{
		// Pop events other than 18 and 44 are ignored.
		if(18 == nEvent)
		{
			finish();
		}
		else if(44 == nEvent)
		{
			ZQUtils.startZQBookInfoActivity(this,data);
		}
	}
}
