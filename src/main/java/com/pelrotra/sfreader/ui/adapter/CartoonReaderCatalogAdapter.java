/*
 * Shows the issues of a comic series as grid cells built in code. Each cell is a vertical
 * LinearLayout holding a 90×120 dp cover and a one-line ellipsized title. Cells are reused when a
 * convert view is given, so binding relies on child 0 being the cover and child 1 the title. The
 * issue whose contentID equals the id passed at construction gets an orange title; the others are
 * dark gray.
 */
package com.pelrotra.sfreader.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.main.ZQUtils;
import com.quavivex.android.sfreader.data.ContentInfo;

import java.util.ArrayList;

/**
 * 漫画系列各期的宫格：封面和名称，正在读的一期以橙色标出
 */
public class CartoonReaderCatalogAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final ArrayList<ContentInfo> mList;
	private final String mCurrentContentId;

	public CartoonReaderCatalogAdapter(Activity activity, ArrayList<ContentInfo> list, String currentContentId) {
		mActivity = activity;
		mList = list;
		mCurrentContentId = currentContentId;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view was built by this method.
		LinearLayout item = (LinearLayout) convertView;
		// dp values are multiplied by the screen density; e.g. at density 2.0 the cover is 180×240
		// pixels and the padding 8 pixels.
		float density = mActivity.getResources().getDisplayMetrics().density;
		if (item == null) {
			item = new LinearLayout(mActivity);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding((int) (4 * density), (int) (4 * density), (int) (4 * density), (int) (4 * density));
			ImageView cover = new ImageView(mActivity);
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(cover, new LinearLayout.LayoutParams((int) (90 * density), (int) (120 * density)));
			TextView name = new TextView(mActivity);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setGravity(Gravity.CENTER);
			item.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ContentInfo info = mList.get(position);
		ImageView cover = (ImageView) item.getChildAt(0);
		// The default cover is set on every bind, so a reused cell whose issue has no logo URL
		// does not keep the previous issue's image.
		cover.setImageBitmap(ZQUtils.getDefaultBookCover());
		if (!TextUtils.isEmpty(info.logoUrl)) {
			ZQUtils.displayImageAsync(info.logoUrl, cover, false);
		}
		TextView name = (TextView) item.getChildAt(1);
		name.setText(info.contentName);
		// TextUtils.equals treats two nulls as equal, so with a null current id any issue with a
		// null contentID is highlighted.
		name.setTextColor(TextUtils.equals(info.contentID, mCurrentContentId) ? 0xFFFF9900 : Color.DKGRAY);
		return item;
	}
}
