/*
 * A vertical layout of consume records built in code. Each AddConsumeRecord call appends a month
 * title and one row per item, so several calls stack the months in call order.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivex.android.sfreader.data.ConsumeRecordItem;
import com.quavivex.android.util.PriceUtil;

import java.util.ArrayList;

/**
 * 一个月的消费记录：月份标题和每笔消费（名称、时间、金额）
 */
public class RecordLayout extends LinearLayout {

	public RecordLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	private int dp(float v) {
		// Converts dp to pixels, rounded: at density 1.5, dp(6) is 9 and dp(16) is 24.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 立即按 items 建好各行（调用方随后会清空这个列表）
	 */
	public void AddConsumeRecord(ArrayList<ConsumeRecordItem> items, String date) {
		TextView title = new TextView(getContext());
		title.setText(date);
		title.setTextSize(16);
		title.setTextColor(0xFF333333);
		title.setPadding(dp(16), dp(10), dp(16), dp(6));
		addView(title);
		for (ConsumeRecordItem item : items) {
			LinearLayout row = new LinearLayout(getContext());
			row.setPadding(dp(16), dp(6), dp(16), dp(6));
			TextView name = new TextView(getContext());
			// Fallback label when the item has no content name: with no catalog id it is shown as
			// a book, with one as a monthly package.
			String label = TextUtils.isEmpty(item.contentName) ? (TextUtils.isEmpty(item.catalogID) ? "图书" : "包月") : item.contentName;
			name.setText(label + "\n" + item.time);
			name.setTextColor(0xFF666666);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView price = new TextView(getContext());
			// The read-point amount is appended only when it is positive.
			price.setText(PriceUtil.formatPrice(item.price) + (item.readPoint > 0 ? "  " + item.readPoint + "阅读点" : ""));
			price.setTextColor(0xFFFF3333);
			row.addView(price);
			addView(row);
		}
	}
}
