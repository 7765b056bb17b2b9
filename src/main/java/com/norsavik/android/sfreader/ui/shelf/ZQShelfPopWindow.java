/*
 * Shows a three-row dropdown menu of shelf actions anchored below a view, tracked through static
 * fields so only the latest window is held. Row 0 pushes event 24, row 1 pops event 26, and row 2
 * opens a BookDownloadPOP over the given list and closes the menu. The list adapter inflates its
 * rows from the static context, so show sets mContext before the list is drawn. The dismiss
 * listener clears both statics only when the closing window is still the current one.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

import java.util.List;

import logic.hzdracom.reader.bean.BookInfoBean;

public class ZQShelfPopWindow {
	/**
	 * Read by ListViewAdapter.getView to inflate rows, and set back to null when the current
	 * window is dismissed.
	 */
	static Context mContext;
	
	static PopupWindow mWindow = null;
	/**
	 * Does nothing when no window is currently tracked.
	 */
	public static void dismiss() {
		if (mWindow!=null) {
			mWindow.dismiss();
		}
	}
	public static void show(View parent, final Context context, final List<BookInfoBean> shelfBookList) {
		mContext = context;
		View popView = View.inflate(context, R.layout.zq_shelf_popwin_layout, null);
		ListView list = (ListView) popView.findViewById(R.id.popwinList);
		list.setAdapter(new ListViewAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the adapter's row order: 0 is edit, 1 is wifi, 2 is download.
				if (0==position) { // Edit 
					ZQBinder.BinderData binderData = new ZQBinder.BinderData();
					binderData.setInt(24);
					ZQBinder.dispatchPushEvent(context, 24, binderData, 0);	
				} else if (1 == position) {
					// wifi
					ZQBinder.dispatchPopEvent(context, 26, null, 0);
				} else if (2 == position) {
					// download
					new BookDownloadPOP(mContext, shelfBookList);
					mWindow.dismiss();
				}
			}
		});
		
		// A fixed 120dp by 120dp window, converted to pixels for the current screen.
		final PopupWindow window = new PopupWindow(ZQUtils.dp2px(120), ZQUtils.dp2px(120));
		mWindow = window;
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// A newer show call may have replaced mWindow before this older window's dismiss
				// arrives; the identity check keeps that newer window and its context tracked.
				if (mWindow == window) {
					mWindow = null;
					mContext = null;
				}
			}
		});
		mWindow.setContentView(popView);
		mWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zq_shelf_pop_bk));
		mWindow.setOutsideTouchable(true);
		// Outside-touchable plus focusable lets a tap outside the menu or the back key close it.
		mWindow.setFocusable(true);
		// Shifted 45dp to the left of the anchor and 12dp below it.
		mWindow.showAsDropDown(parent, -ZQUtils.dp2px(45), ZQUtils.dp2px(12));
	}
	/**
	 * Always three rows; getItem returns null because each row is built from its position alone.
	 */
	protected static class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 3;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (null==rowView) {
				rowView = View.inflate(mContext, R.layout.zq_shelf_popwin_listitem, null);
			}
			TextView titleView = (TextView) rowView.findViewById(R.id.winItemText);
			ImageView iconView = (ImageView) rowView.findViewById(R.id.winItemImage);
			
			if(0==position){
				titleView.setText(R.string.zq_shelf_function_shelf);
				iconView.setImageResource(R.drawable.zq_shelf_pop_delete);
			}else if(1==position){
				titleView.setText(R.string.zq_shelf_function_wifi);
				iconView.setImageResource(R.drawable.zq_shelf_pop_wifi);
			}else if(2==position){
				titleView.setText(R.string.zq_shelf_function_download);
				iconView.setImageResource(R.drawable.zq_shelf_pop_download);
			}
			return rowView;
		}
	}
	
}
