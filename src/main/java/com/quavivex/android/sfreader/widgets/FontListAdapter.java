/*
 * Feeds a list of font records into rows built in code. Each row has a name that fills the
 * remaining width, a size label and a state label. getView recycles rows, reads the three
 * TextViews by child index and picks the state text from the record's download state. Only the
 * not-downloaded state gets a click handler, which asks FontManager to download the font.
 * updateList swaps in new data and the night flag, then redraws.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotra.sfreader.font.FontDB;
import com.pelrotra.sfreader.font.FontManager;

import java.util.List;

/**
 * 字体列表：名称、大小和状态（下载/下载中/使用/使用中）；点“下载”开始下载
 */
public class FontListAdapter extends BaseAdapter {

	private final Context mContext;
	private List<FontDB.FontRecord> mList;
	private final String mSizeFormat;
	private final String mSystemDefaultName;
	private boolean mNight;

	public FontListAdapter(Context context, List<FontDB.FontRecord> list, String sizeFormat, String systemDefaultName, boolean night) {
		mContext = context;
		mList = list;
		mSizeFormat = sizeFormat;
		mSystemDefaultName = systemDefaultName;
		mNight = night;
	}

	public void updateList(List<FontDB.FontRecord> list, boolean night) {
		mList = list;
		mNight = night;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView assume the index is valid for the
		// current list.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private TextView newText(LinearLayout row, float weight) {
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(15);
		// A weight above zero sets the width to 0 so the weight shares out the leftover space; a
		// weight of 0 keeps wrap-content.
		row.addView(tv, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are created only below, so a recycled convertView is this LinearLayout with its
		// three TextViews in fixed order.
		LinearLayout row = (LinearLayout) convertView;
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			newText(row, 1);
			newText(row, 0).setPadding(pad, 0, pad, 0);
			newText(row, 0);
		}
		final FontDB.FontRecord record = mList.get(position);
		TextView name = (TextView) row.getChildAt(0);
		TextView size = (TextView) row.getChildAt(1);
		TextView state = (TextView) row.getChildAt(2);
		int textColor = mNight ? 0xFF808080 : 0xFF333333;
		name.setText(record.name);
		name.setTextColor(textColor);
		size.setTextColor(0xFF999999);
		boolean isDefault = mSystemDefaultName != null && mSystemDefaultName.equals(record.name);
		// Converts bytes to megabytes through mSizeFormat: 2,621,440 bytes gives 2.5. The system
		// default font shows no size.
		size.setText(isDefault ? "" : String.format(mSizeFormat, record.size / 1024f / 1024f));
		// Cleared first because a recycled row may still carry another record's download listener.
		state.setOnClickListener(null);
		state.setClickable(false);
		if (record.state == FontDB.STATE_DOWNLOADED) {
			String target = FontManager.getTargetFont();
			// When no font path has been chosen, the system default entry counts as in use.
			boolean using = target != null ? target.equals(record.path) : isDefault;
			state.setText(using ? "使用中" : "使用");
			state.setTextColor(using ? 0xFF0078FE : textColor);
		} else if (record.state == FontDB.STATE_DOWNLOADING) {
			state.setText("下载中 " + record.progress + "%");
			state.setTextColor(0xFF999999);
		} else {
			state.setText("下载");
			state.setTextColor(0xFF0078FE);
			state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FontManager.getInstance().download(record);
				}
			});
		}
		row.setBackgroundColor(Color.TRANSPARENT);
		return row;
	}
}
