/*
 * Recycles row views for an ArrayAdapter. A new row is inflated from the given layout, and the
 * holder that view2Holder builds for it is stored as the view's tag. A recycled row reuses that
 * holder, and bindView fills it with the row's item.
 */
package com.pelrotra.sfreader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 以 ViewHolder 复用行视图的 ArrayAdapter：行布局由 resource 给出
 */
public abstract class BaseListArrayAdapter<T> extends ArrayAdapter<T> {

	private final int mResource;

	public BaseListArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false applies the parent's layout params
			// without adding the row, which the list does itself.
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
			holder = view2Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is updated before binding, so code holding the holder reads the row's
		// current position rather than the one it had before recycling.
		holder.position = position;
		bindView(holder, getItem(position));
		return convertView;
	}

	protected abstract ViewHolder view2Holder(View view);

	protected abstract void bindView(ViewHolder holder, T item);
}
