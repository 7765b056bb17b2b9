/*
 * Carries an event number and a BinderData payload from any Context to the hosting
 * BaseBusinessActivity. That activity receives push events with a creation token and pop events
 * with a parent token.
 */
package com.norsavik.android.sfreader.main;

import android.content.Context;
import android.net.Uri;

import com.norsavik.android.sfreader.BaseBusinessActivity;

public final class ZQBinder {

	/**
	 * Mutable payload with one slot each for an int, a long, a String, a Uri and two Objects.
	 * Unset slots read back as 0 or null, and each setter returns this so calls chain, e.g. new
	 * BinderData().setInt(3).setUri(uri).
	 */
	public static final class BinderData 
	{
		int mInt = 0;
		long mLong = 0;
		String mStr = null;
		Uri mUri = null;
		Object mObject = null;
		Object mObject2 = null;
		
		public BinderData setInt(int nData)
		{
			mInt = nData;
			return this;
		}
		
		public BinderData setLong(long lData)
		{
			mLong = lData;
			return this;
		}
		
		public BinderData setString(String strData)
		{
			mStr = strData;
			return this;
		}
		
		public BinderData setUri(Uri uri)
		{
			mUri = uri;
			return this;
		}
		
		public BinderData setObject(Object obj)
		{
			mObject = obj;
			return this;
		}
		
		public BinderData setObject2(Object obj)
		{
			mObject2 = obj;
			return this;
		}
		
		public int getInt()
		{
			return mInt;
		}
		
		public long getLong()
		{
			return mLong;
		}
		
		public String getString()
		{
			return mStr;
		}
		
		public Uri getUri()
		{
			return mUri;
		}
		
		public Object getObject()
		{
			return mObject;
		}
		
		public Object getObject2()
		{
			return mObject2;
		}
		
	}
	

	public static final void dispatchPushEvent(Context ctx, int nEvent, BinderData data, long creationToken)
	{		
		// A Context that is not a BaseBusinessActivity drops the event without error.
		if (ctx instanceof BaseBusinessActivity) {
			((BaseBusinessActivity)ctx).dispatchPushEvent(nEvent, data, creationToken);
		}
	}
	
	public static final void dispatchPopEvent(Context ctx, int nEvent, BinderData data, long parentToken)
	{
		
		if (ctx instanceof BaseBusinessActivity) {
			((BaseBusinessActivity)ctx).dispatchPopEvent(nEvent, data, parentToken);
		}
	}
}
