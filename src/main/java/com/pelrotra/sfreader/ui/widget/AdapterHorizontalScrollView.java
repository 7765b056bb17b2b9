/*
 * Lays out every item of a ListAdapter in one horizontal row inside a scroll view, and rebuilds
 * all item views whenever the adapter reports a change. Only onChanged is overridden, so an
 * invalidation leaves the current views in place.
 */
package com.pelrotra.sfreader.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 把适配器的各项横向排成一行的滚动视图
 */
public class AdapterHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout mContainer;

	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public AdapterHorizontalScrollView(Context context) {
		super(context);
	}

	public AdapterHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Context context, ListAdapter adapter) {
		// Unregistering the previous adapter stops its later changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// The inner container is created once; removeAllViews first clears any child from the
		// layout, because a scroll view holds only one child.
		if (mContainer == null) {
			mContainer = new LinearLayout(context);
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
			removeAllViews();
			addView(mContainer);
		}
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		fillViews();
	}

	/**
	 * Views are not recycled: each call asks the adapter for fresh views with a null convert view,
	 * so setAdapter must have run first.
	 */
	private void fillViews() {
		mContainer.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mContainer.addView(mAdapter.getView(i, null, mContainer));
		}
	}
}
