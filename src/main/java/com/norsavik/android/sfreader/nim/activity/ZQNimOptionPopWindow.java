/*
 * Shows a single shared drop-down menu with three fixed options under an anchor view. The
 * PopupWindow and the Context are static and built on the first show call. Later calls only toggle
 * that same window, so the menu's click handling keeps the Context given first. Picking a row
 * sends a numbered event through ZQBinder and then dismisses the menu.
 */
package com.norsavik.android.sfreader.nim.activity;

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

public class ZQNimOptionPopWindow {

    /**
     * Used by the adapter to inflate rows; it is set only once, on the first show.
     */
    static Context mContext;
    static PopupWindow mWindow = null;

    public static void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    /**
     * A call made while the menu is showing closes it, so the same anchor can both open and close
     * the menu.
     */
    public static void show(View parent, final Context c) {
        if (mWindow != null) {
            if (mWindow.isShowing()) {
                mWindow.dismiss();
            } else {
                mWindow.showAsDropDown(parent, 0, 0);
            }
        } else {
            mContext = c;
            View v = View.inflate(c, R.layout.zq_shelf_popwin_layout, null);
            ListView lv = (ListView) v.findViewById(R.id.popwinList);
            ListViewAdapter adp = new ListViewAdapter();
            lv.setAdapter(adp);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Row 0 (add-friend label) sends 62, row 1 (create-team) sends 63 and row 2
                    // (search-team) sends 64, matching the labels set in getView.
                    if (position == 0) {
                        ZQBinder.dispatchPopEvent(c, 62, null,0l);
                    } else if (1 == position) {
                        ZQBinder.dispatchPopEvent(c, 63, null,0l);
                    } else if (2 == position) {
                        ZQBinder.dispatchPopEvent(c, 64, null,0l);
                    }

                    ZQNimOptionPopWindow.dismiss();
                }
            });

            // 160 dp wide. With a background drawable, outside touches and focus enabled, a tap
            // outside the menu or a back press closes it.
            mWindow = new PopupWindow(ZQUtils.dp2px(160), ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setContentView(v);
            mWindow.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.zq_nim_pop_bg));
            mWindow.setOutsideTouchable(true);
            mWindow.setFocusable(true);
            mWindow.showAsDropDown(parent, 0, 0);
        }
    }

    protected static class ListViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Always three rows. getItem returns null, so rows are told apart only by position.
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
            View rView = null;

            // A recycled row is reused, and both its text and its icon are rewritten below, so
            // nothing from its earlier position remains.
            if (convertView == null) {
                rView = View.inflate(mContext, R.layout.zq_shelf_popwin_listitem, null);
            } else {
                rView = convertView;
            }

            TextView tv = (TextView) rView.findViewById(R.id.winItemText);
            ImageView iv = (ImageView) rView.findViewById(R.id.winItemImage);

            if (position == 0) {
                tv.setText(R.string.nim_option_add_friend);
                iv.setImageResource(R.drawable.zq_nim_option_add_friend);
            } else if (1 == position) {
                tv.setText(R.string.nim_option_create_team);
                iv.setImageResource(R.drawable.zq_nim_option_create_team);
            } else if (2 == position) {
                tv.setText(R.string.nim_option_search_team);
                iv.setImageResource(R.drawable.zq_nim_option_search_team);
            }

            return rView;
        }

    }
}
