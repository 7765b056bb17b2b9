/*
 * A single-line tag label whose index sets its role. Index 0 shows the catalog-total string, -1 is
 * the "more" tag with accent colour, right alignment and a trailing drawable, and other indices
 * show the text passed to setData. setData installs a click listener that posts message 36 with
 * the index in arg1 to the given handler. Selection is shown by swapping the background between a
 * focus drawable and a flat colour.
 */
package com.norsavik.android.sfreader.ui.city;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;

public class ZQCityClassifyInfoTagView extends TextView {
	private static final int TEXTVIEW_FONT_SIZE = 16;
	private static final int TEXT_LEFT_PAD = ZQUtils.dp2px(8);
	private static final int TEXT_RIGHT_PAD = ZQUtils.dp2px(8);
	private static final int TEXT_TOP_PAD = ZQUtils.dp2px(4);
	private static final int TEXT_BOTTOM_PAD = ZQUtils.dp2px(4);

	private int mClassifyInfoTagIndex = 0;

	public ZQCityClassifyInfoTagView(Context c, int index) {
		super(c);
		// With single-line mode and middle ellipsizing below, names wider than 10 ems are
		// shortened in the middle.
		setMaxEms(10);
		setSingleLine(true);
		setTextSize(TEXTVIEW_FONT_SIZE);
		{
			setTextColor(0xff999999);
		}
		mClassifyInfoTagIndex = index;
		// Index -1 is the "more" tag that opens the popup
		if(-1 == index){
			setTextColor(0xff65c9e4);
			setGravity(Gravity.RIGHT);
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zq_city_classify_info_more_bg, 0);
		}else{
			setGravity(Gravity.CENTER);
		}
		if(index == 0){
			{
				setText(R.string.tab_item_catalog_total);
			}
		}
		{
			setEllipsize(TextUtils.TruncateAt.MIDDLE);
		}
		setPadding(TEXT_LEFT_PAD, TEXT_TOP_PAD, TEXT_RIGHT_PAD, TEXT_BOTTOM_PAD);
	}

	public void setData(String text, final Handler handler) {
		// Empty text keeps the current label, which preserves the catalog-total string on index 0.
		if(!text.isEmpty()){
			setText(text);
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "more" tag never takes the selected background; its click only asks the
				// handler to open the popup.
				if(-1 != mClassifyInfoTagIndex){
					setSelectState();
				}
				Message msg = handler.obtainMessage(36, mClassifyInfoTagIndex, 0);
				handler.sendMessage(msg);
			}
		});
	}

	public void setSelectState(){
		setBackgroundResource(R.drawable.zq_city_classify_info_tag_focus);
	}

	public void clearSelectState(){
		setBackgroundColor(0xfff7f7f7);
	}
}
