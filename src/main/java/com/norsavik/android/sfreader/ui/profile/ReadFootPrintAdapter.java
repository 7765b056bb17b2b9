/*
 * Outer list for the reading history, with at most one row per column plus an optional load-more
 * footer. The recent column is shown as a vertical list and the earlier column as a three-wide
 * grid. Each of these inner lists uses a single inner adapter that is created here, and the
 * activity registers its open-book listener on both.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.R;

import java.util.ArrayList;
import java.util.List;

import logic.bean.ReadBookColumnInfo;

public class ReadFootPrintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	// 上拉加载更多
	private static final int LOAD_MORE = 1001;
	//近一个月的阅读列表
	private static final int RECENT_MONTH = 1002;
	//历史阅读列表
	private static final int MORE_EARLY = 1003;

	private Context mContext;

	/**
	 * Replaced wholesale by setColumns; position 0 is always treated as the recent column.
	 */
	private List<ReadBookColumnInfo> mColumns;

	//当前是否允许加载更多
	private boolean mIsLoadEnable = false;

	/**
	 * One shared instance per section, so the listeners registered through setRecentReadListener
	 * and setMoreEarlyListener apply whichever holder shows the section.
	 */
	private RecentReadAdapter mRecentReadAdapter;
	private MoreEarlyAdapter mMoreEarlyAdapter;

	public ReadFootPrintAdapter(Context context)
	{
		mContext = context;
		mColumns = new ArrayList<>();
		mRecentReadAdapter = new RecentReadAdapter(context);
		mMoreEarlyAdapter = new MoreEarlyAdapter(context);
	}

	public void setLoadEnable(boolean loadEnable)
	{
		mIsLoadEnable = loadEnable;
	}

	public void setColumns(List<ReadBookColumnInfo> columns)
	{
		mColumns = columns;
		notifyDataSetChanged();
	}

	public void setRecentReadListener(OnOpenBookListener listener){
		mRecentReadAdapter.setOnListener(listener);
	}

	public void setMoreEarlyListener(OnOpenBookListener listener){
		mMoreEarlyAdapter.setOnListener(listener);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;
		if (viewType == RECENT_MONTH)
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_read_footprint_recent_month, parent, false);
			holder = new ColumnViewHolder1(view);
		} else if (viewType == MORE_EARLY)
		{
			View view2 = LayoutInflater.from(mContext).inflate(R.layout.recycler_read_footprint_more_early, parent, false);
			holder = new ColumnViewHolder2(view2);
		} else if (viewType == LOAD_MORE)
		{
			View loadMoreView = LayoutInflater.from(mContext).inflate(R.layout.refresh_loadmore_layout, parent, false);
			holder = new LoadMoreViewHolder(loadMoreView);
		}
		// Stays null only for a view type other than the three that getItemViewType returns.
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof LoadMoreViewHolder)
		{
			// 加载更多项无需绑定数据
		} else if (holder instanceof ColumnViewHolder)
		{
			ColumnViewHolder holder1 = (ColumnViewHolder) holder;
			ReadBookColumnInfo readBookColumnInfo = mColumns.get(position);
			// The section header is hidden when the column has no books, so an empty section takes
			// no visible space apart from its inner list.
			if (readBookColumnInfo.getReadBookInfos().size() > 0)
			{
				holder1.headLayout.setVisibility(View.VISIBLE);
			}else
			{
				holder1.headLayout.setVisibility(View.GONE);
			}
			holder1.loadData(readBookColumnInfo);
		}
	}

	@Override
	public int getItemCount()
	{
		// The footer is counted only when paging is enabled and there is at least one column; for
		// example, two columns plus the footer give three items.
		int count = mColumns.size();
		if (mIsLoadEnable && count != 0)
		{
			count++;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		// With two columns and the footer, position 0 is the recent column, 1 is the earlier
		// column and 2 is the footer; with the footer off, every position after 0 is the earlier
		// column.
		return position == 0? RECENT_MONTH:position == getItemCount() - 1 && mIsLoadEnable ?
			LOAD_MORE : MORE_EARLY ;
	}

	private class ColumnViewHolder1 extends ColumnViewHolder
	{
		public ColumnViewHolder1(View itemView)
		{
			super(itemView);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setAdapter(mRecentReadAdapter);
		}

		@Override
		void loadData(ReadBookColumnInfo readBookColumnInfo)
		{
			mRecentReadAdapter.setData(readBookColumnInfo.getReadBookInfos());
		}
	}

	private class ColumnViewHolder2 extends ColumnViewHolder
	{
		public ColumnViewHolder2(View itemView)
		{
			super(itemView);
			// Three-column vertical grid for the earlier section.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
			gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(gridLayoutManager);
			recyclerView.setAdapter(mMoreEarlyAdapter);
		}

		@Override
		void loadData(ReadBookColumnInfo readBookColumnInfo)
		{
			mMoreEarlyAdapter.setData(readBookColumnInfo.getReadBookInfos());
		}
	}

	/**
	 * Looks up the header and the inner RecyclerView from the column layout; subclasses choose the
	 * layout manager and the inner adapter.
	 */
	private abstract class ColumnViewHolder extends RecyclerView.ViewHolder
	{

		View headLayout;
		RecyclerView recyclerView;
		public ColumnViewHolder(View itemView)
		{
			super(itemView);
			headLayout = (View) itemView.findViewById(R.id.head_layout);
			recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
		}

		abstract void loadData(ReadBookColumnInfo readBookColumnInfo);
	}

	private class LoadMoreViewHolder extends RecyclerView.ViewHolder
	{
		public LoadMoreViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
