/*
 * Shows a small 90dp-wide popup under a long-pressed row with two fixed choices, delete and delete
 * all. Picking one dispatches the given push event to the context with the row index, or with -1
 * for delete all. The popup closes after either choice.
 */
package com.norsavik.android.sfreader.account.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

public class ZQUserMessagePopWindow {
	
    /**
     * Both offsets are computed once, when the class loads. X_OFFSET is half the width left over
     * by the 90dp popup. On a 1080px screen at density 3, 90dp is 270px, so (1080 - 270) / 2 =
     * 405px, which centers the popup when the anchor starts at the left edge. Y_OFFSET lifts the
     * popup 30dp.
     */
    static int Y_OFFSET = -ZQUtils.dp2px(30);
	static int X_OFFSET = (ZQUtils.getScreenWidth() - ZQUtils.dp2px(90)) / 2;;
	
	public static void show(final View parent,final Context context,final int event, final int index) {
		View content = View.inflate(context, R.layout.zq_user_message_popwin_layout, null);
        ListView list = (ListView) content.findViewById(R.id.popwinList);
        list.setAdapter(new ListViewAdapter(context));
        
        final PopupWindow win = new PopupWindow(
        		ZQUtils.dp2px(90), ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setContentView(content);
        win.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zq_shelf_pop_bk));
        win.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the window or the back key dismiss
        // it.
        win.setFocusable(true);       
        win.showAsDropDown(parent, X_OFFSET, Y_OFFSET);        

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterParent, View itemView,
					int position, long id) {
				// Row 0 sends this row's index and row 1 sends -1, which the list treats as delete
				// all. Every click dismisses the window.
				if( 0==position ) { //delete
					ZQBinder.dispatchPushEvent(context, event, 
							new ZQBinder.BinderData().setInt(index), 0);
				} else if(1==position) { //delete all
					ZQBinder.dispatchPushEvent(context, event,
							new ZQBinder.BinderData().setInt(-1), 0);
				}
				win.dismiss();
			}
        });
	}
	

	protected static class ListViewAdapter extends BaseAdapter {
		
		Context mContext;
		
		ListViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// getView labels the rows by position, so this count and the click handler's positions
			// must stay in step.
			return 2;//delete, delete all
		}

		@Override
		public Object getItem(int postion) {
			return null;
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View contentView, ViewGroup viewParent) {
			View rView = contentView;
			if( null==rView ){
				rView = View.inflate(mContext, R.layout.zq_message_popwin_listitem, null);
			}
			
			TextView tv = (TextView)rView.findViewById(R.id.winItemText);
			if( 0==postion ) {
				tv.setText(R.string.zq_user_message_pop_delete);
			} else if(1==postion) {
				tv.setText(R.string.zq_user_message_pop_deleteall);
			}
			
			return rView;
		}
	}
}
