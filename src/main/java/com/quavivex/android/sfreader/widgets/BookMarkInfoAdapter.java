/*
 * Fills a list with one row per bookmark, showing the chapter name, a date formatted by
 * CommonUtil.getNowDay from showTime, and the bookmark text with its whitespace removed. Rows are
 * recycled: the views found in a new row are cached in a ViewHolder stored as the row's tag and
 * read back when Android passes the row in again.
 */
package com.quavivex.android.sfreader.widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.util.CommonUtil;

import java.util.List;

public class BookMarkInfoAdapter extends BaseAdapter{

	/**
	 * Reassigned on every getView call, so it holds only the holder of the row most recently
	 * bound.
	 */
	ViewHolder holder = null;

	private List<Bookmark> list;
	
	public BookMarkInfoAdapter(Activity context,List<Bookmark> list) {
		
		this.list = list;
	}
	
	@Override
	public int getCount() {
		
		// A null list is treated as empty.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null instead of throwing when the list is null or the position is past its end.
		return list != null && list.size() > position ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated and its views are looked up once, while a recycled row reuses
		// the holder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.adapter_page_bookmarkinfo, null);
			
			holder.bookMarkTitle = (TextView) convertView
					.findViewById(R.id.bookMarkTitle);
			holder.bookMark_date = (TextView) convertView
					.findViewById(R.id.bookMark_date);
			holder.bookMark_context = (TextView) convertView
					.findViewById(R.id.bookMark_context);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (list != null && holder != null) {
			if (holder.bookMarkTitle != null)
				holder.bookMarkTitle.setText(list.get(position).chapterName);
			if (holder.bookMark_date != null) {
				String strCommentTime = list.get(position).showTime;
				holder.bookMark_date.setText(CommonUtil
						.getNowDay(strCommentTime));
			}
			if (holder.bookMark_context != null) {
				String bookmarkName = list.get(position).bookmarkName;
				// The length is measured before whitespace is stripped; for example, "Call me
				// Ishmael." (16 chars) shows "CallmeIshmael....", while a 9-character name is
				// shown stripped with no dots.
				if(list.get(position).bookmarkName.length()>=10){
					holder.bookMark_context.setText(list.get(position).bookmarkName.replaceAll("\\s", "") + "...");
				}else {
					holder.bookMark_context.setText(list.get(position).bookmarkName.replaceAll("\\s", ""));
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's three text views so that binding a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView bookMarkTitle;
		private TextView bookMark_date;
		private TextView bookMark_context;
	}

}
