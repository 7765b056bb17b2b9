/*
 * A single-line, centred keyword tag, at most 10 ems wide and ellipsized in the middle. Each new
 * tag takes the next text colour and background from two parallel palettes. The palettes are
 * indexed by a static counter that all instances share, so successive tags differ even across
 * screens. `setData` sets the text, and a click sends message 38 with that text to the supplied
 * handler.
 */
package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;

public class ZQBookInfoTagView extends TextView
{
	public ZQBookInfoTagView(Context context)
	{
		super(context);

		setMaxEms(10);
		setSingleLine(true);

		setTextSize(TEXTVIEW_FONT_SIZE);
		setGravity(Gravity.CENTER);

		// Cycle through the tag colour and background palette
		if(S_selector >= BKS_SELECT.length)
		{
			S_selector = 0;
		}
		setTextColor(COLORS_SELECT[S_selector]);
		setBackgroundResource(BKS_SELECT[S_selector++]);
		setEllipsize(TextUtils.TruncateAt.MIDDLE);
		setPadding(TEXT_LEFT_PAD, TEXT_TOP_PAD, TEXT_RIGHT_PAD, TEXT_BOTTOM_PAD);
	}


	public void setData(String string,final Handler h)
	{
		setText(string);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			      // The message's `obj` is the tag text, so the receiving handler knows which tag
			      // was tapped.
			      Message m = h.obtainMessage(38, string);
			      h.sendMessage(m);
			}
		});
	}


	/**
	 * Static, so the palette position carries over between every tag created in the process.
	 */
	private static int S_selector = 0;
	private static final int TEXT_LEFT_PAD = ZQUtils.dp2px(12);
	private static final int TEXT_RIGHT_PAD = ZQUtils.dp2px(12);
	private static final int TEXT_TOP_PAD = ZQUtils.dp2px(5);
	private static final int TEXT_BOTTOM_PAD = ZQUtils.dp2px(5);
	/**
	 * Passed to `setTextSize(float)`, which reads the value in scaled pixels.
	 */
	private static final int TEXTVIEW_FONT_SIZE = 14;
	private static final int BKS_SELECT[] = {
			R.drawable.zq_book_info_tag_bk_0,
			R.drawable.zq_book_info_tag_bk_1,
			R.drawable.zq_book_info_tag_bk_2,
			R.drawable.zq_book_info_tag_bk_3,
			R.drawable.zq_book_info_tag_bk_4,
			R.drawable.zq_book_info_tag_bk_5,
			R.drawable.zq_book_info_tag_bk_6,
			R.drawable.zq_book_info_tag_bk_7,
			R.drawable.zq_book_info_tag_bk_8,
			R.drawable.zq_book_info_tag_bk_9
	};
	/**
	 * Each colour pairs with the background at the same index in `BKS_SELECT`.
	 */
	private static final int COLORS_SELECT[] = {
			0Xffffa200,//0
			0Xff23c7b2,//1
			0Xffa4dd40,//2
			0Xff6d93d7,//3
			0Xffab6566,//4
			0Xff2723c7,//5
			0Xffc540dd,//6
			0Xff42a0db,//7
			0Xffdd4047,//8
			0Xff23c73a,//9
	};
}
