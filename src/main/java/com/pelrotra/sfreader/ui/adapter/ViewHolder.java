/*
 * Base row holder whose package-private position is set by BaseListArrayAdapter on each bind; -1
 * means not yet bound.
 */
package com.pelrotra.sfreader.ui.adapter;

import android.view.View;

/**
 * 列表行的视图持有者，getCurrentPosition 为当前绑定的位置
 */
public class ViewHolder {

	int position = -1;

	public int getCurrentPosition() {
		return position;
	}

	public View get(View view, int id) {
		return view.findViewById(id);
	}
}
