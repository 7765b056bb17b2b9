/*
 * Shows a tabbed pager of news columns with one BookstoreDynamicColumnContentView per column.
 * Construction hides the tab strip and requests the column list. A non-null result is applied on
 * mH's thread: it shows the tabs and installs a pager adapter whose page views are built on demand
 * and dropped when the pager destroys them. A failed request schedules message 3 one minute later;
 * if the view is detached when it fires, or the message is still queued at detach, the retry waits
 * in mRetryPending and runs as soon as the view attaches again. Event 14 sets the toolbar title
 * and event 36 moves the pager.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.ExpandedTabLayout;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ZQQueryFirstColumnCityInfosAction;

import java.util.ArrayList;

public class BookstoreDynamicContentView extends FrameLayout
{
	ViewPager	mViewPager;

	ArrayList<NewEnterpriseInfo> mDynamicColumnList;

	ZQBookstoreDynamicPagerAdapter mDynamicPagerAdapter;

	/**
	 * Page views indexed by pager position; a null slot means the page was never built or was
	 * destroyed.
	 */
	ArrayList<View>	mDynamicPagerViews;

	private ExpandedTabLayout expandedTabLayout;

	/**
	 * Tracks attach state so message 3 can choose between querying now and deferring.
	 */
	private boolean mAttached;

	private boolean mRetryPending;

	Context	mContext;

	public static BookstoreDynamicContentView newBookstoreDynamicContentView(Context context)
	{
		return new BookstoreDynamicContentView(context);
	}

	private BookstoreDynamicContentView(Context context)
	{
		super(context);
		mContext = context;
		buildLayoutTree(context);
	}

	private void buildLayoutTree(Context context)
	{
		View rootview = View.inflate(context,R.layout.zq_city_lookaside_layout,null);

		FrameLayout.LayoutParams rootViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		addView(rootview,rootViewLp);

		mViewPager = (ViewPager)(this.findViewById(R.id.zqCityLookAsideViewPager));
		expandedTabLayout = (ExpandedTabLayout) findViewById(R.id.expanded_tablayout);
		// The tabs stay hidden until a column list arrives.
		expandedTabLayout.setVisibility(GONE);

		dispatchQueryIfNeeded();
	}

	public void handleEvent(int nEvent,ZQBinder.BinderData data)
	{
		if(14 == nEvent)
		{
			handleInitData(data);
		}
		else if(36 == nEvent)
		{
			// data carries the target page index.
			switchLookAsideColumn(data.getInt());
		}
	}

	protected void handleInitData(ZQBinder.BinderData data)
	{
		// mContext must be an AppCompatActivity, or the cast throws ClassCastException.
		ZQUtils.buildToolBar((AppCompatActivity) mContext,mContext.getString(R.string.bookstore_dynamic));
	}

	protected void dispatchQueryIfNeeded()
	{
		Context context = mContext;

		ZQQueryFirstColumnCityInfosAction cityNewsListAction = new ZQQueryFirstColumnCityInfosAction(context,ActionConstant.phone_number,From_tag_enum.INFORMATION,new QryEnterpirseNewsActionListener());

		ZQThreadDispatcher.dispatch(cityNewsListAction);
	}

	protected void switchLookAsideColumn(int position)
	{
		mViewPager.setCurrentItem(position,true);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		mAttached = true;
		if(mRetryPending)
		{
			mRetryPending = false;
			// A deferred retry runs immediately on attach, without waiting another minute.
			dispatchQueryIfNeeded();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mAttached = false;
		// A retry still queued at detach is cancelled and turned into the pending flag, so it runs
		// on the next attach.
		if(mH.hasMessages(3))
		{
			mH.removeMessages(3);
			mRetryPending = true;
		}
		super.onDetachedFromWindow();
	}

	protected class QryEnterpirseNewsActionListener extends ActionListenerStub
	{
		@Override
		public void OK(final Object obj)
		{
			// A null result is dropped: the tabs stay hidden and no retry is scheduled.
			if(null != obj){
				mH.post(new Runnable() {
					@Override
					public void run() {
						expandedTabLayout.setVisibility(VISIBLE);
						buildTabLayout((ArrayList<NewEnterpriseInfo>) obj);
					}
				});
			}
		}

		@Override
		public void ERROR(int resultCode,String message)
		{
			// Message 3 reruns the query after 60000 ms; HTTPERROR does the same.
			mH.sendEmptyMessageDelayed(3,1 * 60 * 1000);
		}

		@Override
		public void HTTPERROR(int statusCode)
		{
			mH.sendEmptyMessageDelayed(3,1 * 60 * 1000);
		}
	}

	protected void buildTabLayout(final ArrayList<NewEnterpriseInfo> dynamicColums)
	{
		// The column list is assigned before the adapter is set, so getCount and getPageTitle
		// never read a null list.
		mDynamicColumnList = dynamicColums;

		mDynamicPagerAdapter = new ZQBookstoreDynamicPagerAdapter();

		// one placeholder per column, pages are created lazily
		mDynamicPagerViews = new ArrayList<View>();
		for(int i = 0;i < dynamicColums.size();i++)
		{
			// Filled with nulls so set(position) works by index; e.g. 4 columns give slots 0 to 3,
			// all null.
			mDynamicPagerViews.add(i,null);
		}

		mViewPager.setAdapter(mDynamicPagerAdapter);
		expandedTabLayout.setupWithViewPager(mViewPager);
		mViewPager.setPageTransformer(true,ZQUtils.getPagerTransformer());
		mDynamicPagerAdapter.notifyDataSetChanged();
	}

	protected class ZQBookstoreDynamicPagerAdapter extends PagerAdapter
	{
		@Override
		public void destroyItem(ViewGroup container,int position,Object object)
		{
			ViewPager pViewPager = ((ViewPager) container);
			// Nulling the slot makes the next instantiateItem for this position build a new column
			// view from scratch.
			if(position < mDynamicPagerViews.size())
			{
				pViewPager.removeView(mDynamicPagerViews.get(position));
				mDynamicPagerViews.set(position,null);
			}
		}

		@Override
		public boolean isViewFromObject(View view,Object object)
		{
			// Works because instantiateItem returns the page view itself as the key.
			return (view == object);
		}

		@Override
		public int getCount()
		{
			return mDynamicColumnList.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return mDynamicColumnList.get(position).columnName;
		}

		@Override
		public Object instantiateItem(ViewGroup container,int position)
		{
			ViewPager pViewPager = (ViewPager) container;
			// Each slot gets its column view only once while it lives, keyed by columnId converted
			// to a string.
			if(null == mDynamicPagerViews.get(position))
			{
				View view = BookstoreDynamicColumnContentView.newBookstoreDynamicColumnContentView(mContext,"" + mDynamicColumnList.get(position).columnId);

				mDynamicPagerViews.set(position,view);
			}

			pViewPager.addView(mDynamicPagerViews.get(position));

			return mDynamicPagerViews.get(position);
		}

	}

	protected Handler mH = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int nMessageId = msg.what;
			// Message 3 is the only message handled; it queries now if attached, otherwise it
			// marks the retry pending for onAttachedToWindow.
			if(3 == nMessageId)
			{
				if(mAttached)
				{
					dispatchQueryIfNeeded();
				}
				else
				{
					mRetryPending = true;
				}
			}
		}
	};
}
